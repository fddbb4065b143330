/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here); members
 * follow in the offline-translation work.
 */
package m2;

public final class tf {
}
