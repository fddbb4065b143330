/*
 * The host that a kind-24 ObjectHolder is built for.
 */
package app.host;

public interface Host {
}
