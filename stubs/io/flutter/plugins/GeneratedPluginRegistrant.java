/*
 * Stand-in for the Flutter embedding: the generated plug-in registrant. This app's plug-ins are
 * its own helpers, which MainActivity attaches itself, so there is none to register.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine engine) {
    }
}
