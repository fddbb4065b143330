/*
 * Stand-in for the Flutter embedding: the plug-in binding under a third name; see
 * plugin.PluginBinding.
 */
package app.embedding;

public class PluginBinding extends app.plugin.PluginBinding {
}
