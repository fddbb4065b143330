/*
 * Stand-in for the Flutter embedding: the activity's link to its engine; isFlutterEngineFromHost
 * tells whether the host supplied the engine.
 */
package io.flutter.embedding.android;

public final class FlutterActivityAndFragmentDelegate {
    public boolean isFlutterEngineFromHost;
}
