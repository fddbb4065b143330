/*
 * Stand-in for the Flutter embedding: what a plug-in is given when it is attached; engine is the
 * engine itself, whose messenger carries the plug-in's channels.
 */
package plugin;

public class PluginBinding {
    public final t3.c_2 engine;

    protected PluginBinding() {
        this.engine = (t3.c_2) this;
    }
}
