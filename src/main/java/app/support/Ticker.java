/*
 * Uptime clock handed to the event store and the translator client.
 */
package app.support;

public final class Ticker {
}
