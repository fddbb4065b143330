/*
 * Stand-in for the Flutter embedding: the activity that hosts a Flutter engine. onCreate creates
 * the engine, attaches its platform views to this activity and hands it to n, as the embedding
 * does once the engine is ready; g tells whether the engine came from the host, in which case
 * the host has already registered its plug-ins.
 */
package s3;

import android.app.Activity;
import android.os.Bundle;

public class c_2 extends Activity {
    public final Delegate g = new Delegate();
    public t3.c_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new t3.c_2();
        engine.r.attach(this, engine.messenger);
        n(engine);
    }

    public void n(t3.c_2 flutterEngine) {
    }

    /** The activity's link to its engine. */
    public static final class Delegate {
        public boolean g;
    }
}
