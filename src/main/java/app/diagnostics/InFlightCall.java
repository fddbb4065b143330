/*
 * A call that a kind-26 MultiTypeWrapper keeps in its in-flight deque until removeInFlight.
 */
package app.diagnostics;

public interface InFlightCall {}
