/*
 * Stand-in for the Flutter embedding: the activity that hosts a Flutter engine. onCreate creates
 * the engine, attaches its platform views to this activity and hands it to
 * configureFlutterEngine, as the embedding does once the engine is ready; the delegate tells
 * whether the engine came from the host, in which case the host has already registered its
 * plug-ins.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    public final FlutterActivityAndFragmentDelegate delegate = new FlutterActivityAndFragmentDelegate();
    public FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine();
        engine.platformViewsController.attach(this, engine.messenger);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
