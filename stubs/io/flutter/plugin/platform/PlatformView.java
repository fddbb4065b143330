/*
 * Stand-in for the Flutter embedding: a platform view, a native view that the Dart side embeds.
 * The host puts getView in its window and calls dispose once the Dart side is done with the view.
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
