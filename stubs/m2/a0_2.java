/*
 * Stand-in for the Flutter embedding: the generated plug-in registrant. This app's plug-ins are
 * its own helpers, which MainActivity attaches itself, so there is none to register.
 */
package m2;

public final class a0_2 {
    public static void a(t3.c_2 engine) {
    }
}
