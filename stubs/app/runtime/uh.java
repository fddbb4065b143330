/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here); members
 * follow in the offline-translation work.
 */
package app.runtime;

public final class uh {
}
