/*
 * Stand-in for the Flutter embedding: a plug-in; its FlutterPluginBinding is what it is given when
 * it is attached: engine is the engine itself, whose messenger carries the plug-in's channels.
 */
package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public interface FlutterPlugin {
    class FlutterPluginBinding {
        public final FlutterEngine engine;

        protected FlutterPluginBinding() {
            this.engine = (FlutterEngine) this;
        }
    }
}
