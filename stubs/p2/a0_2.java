/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the details of a
 * translator-create event.
 */
package p2;

public final class a0_2 {}
