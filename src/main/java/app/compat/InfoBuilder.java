/*
 * Builds the info of a telemetry event: kind names the component, info what it reports.
 */
package app.compat;

public final class InfoBuilder {
    public final int kind;
    public final boolean optional;
    public Object info;

    public InfoBuilder(int kind, boolean optional) {
        this.kind = kind;
        this.optional = optional;
    }
}
