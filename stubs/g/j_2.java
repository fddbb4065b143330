/*
 * Stand-in for an outside library that no registry here serves (the menu builder of androidx appcompat): a menu that can be closed.
 */
package g;

public class j_2 {
    public boolean closed;

    public j_2 j() {
        return this;
    }

    public void c(boolean closeAllMenus) {
        closed = true;
    }
}
