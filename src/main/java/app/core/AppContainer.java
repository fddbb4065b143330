/*
 * The process-wide holder of shared objects; mainHandler posts work to the main looper, and get
 * gives the one component of a class, made on first use with its no-argument constructor.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class AppContainer {
    private static AppContainer instance;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, Object> components = new HashMap<>();

    public static synchronized AppContainer getInstance() {
        if (instance == null) {
            instance = new AppContainer();
        }
        return instance;
    }

    public synchronized Object get(Class<?> type) {
        Object component = components.get(type);
        if (component == null) {
            try {
                component = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No component " + type.getName(), e);
            }
            components.put(type, component);
        }
        return component;
    }
}
