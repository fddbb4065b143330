/*
 * Stand-in for the Flutter embedding: a platform view, a native view that the Dart side embeds.
 */
package io.flutter.plugin.platform;

public interface h_2 {
}
