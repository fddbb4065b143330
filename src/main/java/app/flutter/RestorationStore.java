/*
 * Holds the restoration data that the Dart side last confirmed; ReplyHandler kind 0 stores it in
 * data once the send succeeds.
 */
package app.flutter;

public final class RestorationStore {
    public byte[] data;
}
