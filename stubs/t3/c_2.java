/*
 * Stand-in for the Flutter embedding: the engine. b runs the Dart side and holds its messenger,
 * which messenger names too; r holds the platform views' registry in r.f and, once attached to
 * the activity, shows the platform views that the Dart side asks for. The engine is also the
 * binding that plug-ins are given.
 */
package t3;

import android.app.Activity;
import android.view.ViewGroup;

import io.flutter.plugin.platform.h_2;

import java.util.HashMap;

public final class c_2 extends app.embedding.PluginBinding {
    public final u3.b_2 b = new u3.b_2();
    public final app.runtime.kc messenger = b.j;
    public final Platform r = new Platform();

    /**
     * Holds the platform views' registry and answers the flutter/platform_views channel: create
     * (id, viewType, params) asks the factory of the view type for a view and adds it to the
     * activity's content; dispose (id) takes it out again and disposes it.
     */
    public static final class Platform implements d4.m_2 {
        public final io.flutter.plugin.platform.p_2 f = new io.flutter.plugin.platform.p_2();
        private final HashMap<Integer, h_2> views = new HashMap<>();
        private Activity activity;

        public void attach(Activity activity, d4.f_2 messenger) {
            this.activity = activity;
            new d4.o_2(messenger, "flutter/platform_views").b(this);
        }

        @Override
        public void h(d4.l_2 call, c4.m_2 result) {
            Integer id = ((Number) call.a("id")).intValue();
            if ("create".equals(call.a)) {
                h_2 view;
                try {
                    view = f.create((String) call.a("viewType"), activity, id, call.a("params"));
                } catch (Throwable e) {
                    result.e("error", e.getMessage(), null);
                    return;
                }
                views.put(id, view);
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView());
                result.c(null);
            } else if ("dispose".equals(call.a)) {
                h_2 view = views.remove(id);
                if (view == null) {
                    result.e("error", "Trying to dispose a platform view with unknown id: " + id, null);
                    return;
                }
                ((ViewGroup) view.getView().getParent()).removeView(view.getView());
                view.dispose();
                result.c(null);
            } else {
                result.d();
            }
        }
    }
}
