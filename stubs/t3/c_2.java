/*
 * Stand-in for the Flutter embedding: the engine. b runs the Dart side and holds its messenger,
 * which messenger names too; r holds the platform views' registry in r.f. The engine is also the
 * binding that plug-ins are given.
 */
package t3;

public final class c_2 extends app.embedding.PluginBinding {
    public final u3.b_2 b = new u3.b_2();
    public final app.runtime.kc messenger = b.j;
    public final Platform r = new Platform();

    /** Holds the platform views' registry. */
    public static final class Platform {
        public final io.flutter.plugin.platform.p_2 f = new io.flutter.plugin.platform.p_2();
    }
}
