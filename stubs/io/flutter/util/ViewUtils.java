/*
 * Stand-in for the Flutter embedding: a ViewVisitor tells whether a view is one that the embedding
 * must treat specially.
 */
package io.flutter.util;

public final class ViewUtils {
    public interface ViewVisitor {
        boolean run(android.view.View view);
    }
}
