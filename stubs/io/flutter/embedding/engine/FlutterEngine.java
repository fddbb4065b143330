/*
 * Stand-in for the Flutter embedding: the engine. dartExecutor runs the Dart side and holds its
 * messenger, which messenger names too; platformViewsController holds the platform views'
 * registry and, once attached to the activity, shows the platform views that the Dart side asks
 * for. The engine is also the binding that plug-ins are given.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformViewsController;

public final class FlutterEngine extends FlutterPlugin.FlutterPluginBinding {
    public final DartExecutor dartExecutor = new DartExecutor();
    public final DartMessenger messenger = dartExecutor.dartMessenger;
    public final PlatformViewsController platformViewsController = new PlatformViewsController();
}
