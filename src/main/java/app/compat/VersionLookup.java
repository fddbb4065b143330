/*
 * The version telemetry reports for a component: its package's implementation version, or "dev".
 */
package app.compat;

public enum VersionLookup {
    INSTANCE;

    public String lookup(String key) {
        Package source = VersionLookup.class.getPackage();
        String version = source == null ? null : source.getImplementationVersion();
        return key + ":" + (version == null ? "dev" : version);
    }
}
