/*
 * Stand-in for the Flutter embedding: the registry of platform view factories, viewFactories,
 * keyed by view type. create asks the factory of a view type for a new view, as the embedding
 * does when the Dart side embeds one.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class PlatformViewRegistryImpl {
    public final HashMap<String, Object> viewFactories = new HashMap<>();

    public PlatformView create(String viewType, Context context, int viewId, Object args) throws Throwable {
        Object factory = viewFactories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        Method method = factory.getClass().getMethod("createView", Context.class, int.class, Object.class);
        try {
            return (PlatformView) method.invoke(factory, context, viewId, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
