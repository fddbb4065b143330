/*
 * Stand-in for the Flutter embedding: the plug-in binding under a second name; see
 * plugin.PluginBinding.
 */
package app.plugin;

public class PluginBinding extends plugin.PluginBinding {
}
