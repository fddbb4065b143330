/*
 * Stand-in for an outside library that no registry here serves (androidx appcompat): told of a view's visibility and mode changes.
 */
package h;

public interface d0_2 {
    void e(int value);

    void h(int value);
}
