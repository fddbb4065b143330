/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * tracker that the close guards of translators report to.
 */
package m2;

public final class tf {
}
