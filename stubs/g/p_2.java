/*
 * Stand-in for an outside library that no registry here serves (androidx appcompat): the callback told when a menu closes or opens a sub-menu.
 */
package g;

public interface p_2 {
    void b(j_2 menu, boolean closeAll);

    boolean g(j_2 menu);
}
