/*
 * Stand-in for the Flutter embedding: tells whether a view is one that the embedding must treat
 * specially.
 */
package d4;

public interface c_2 {
    boolean a(android.view.View view);
}
