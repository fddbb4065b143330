/*
 * Stand-in for the Flutter embedding: holds the platform views' registry and answers the
 * flutter/platform_views channel: create (id, viewType, params) asks the factory of the view type
 * for a view and adds it to the activity's content; dispose (id) takes it out again and disposes
 * it.
 */
package io.flutter.plugin.platform;

import android.app.Activity;
import android.view.ViewGroup;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class PlatformViewsController implements MethodChannel.MethodCallHandler {
    public final PlatformViewRegistryImpl registry = new PlatformViewRegistryImpl();
    private final HashMap<Integer, PlatformView> views = new HashMap<>();
    private Activity activity;

    public void attach(Activity activity, BinaryMessenger messenger) {
        this.activity = activity;
        new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Integer id = ((Number) call.argument("id")).intValue();
        if ("create".equals(call.method)) {
            PlatformView view;
            try {
                view = registry.create((String) call.argument("viewType"), activity, id, call.argument("params"));
            } catch (Throwable e) {
                result.error("error", e.getMessage(), null);
                return;
            }
            views.put(id, view);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView());
            result.success(null);
        } else if ("dispose".equals(call.method)) {
            PlatformView view = views.remove(id);
            if (view == null) {
                result.error("error", "Trying to dispose a platform view with unknown id: " + id, null);
                return;
            }
            ((ViewGroup) view.getView().getParent()).removeView(view.getView());
            view.dispose();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
