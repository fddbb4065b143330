/*
 * Stand-in for an outside library that no registry here serves (androidx appcompat): a sub-menu whose parent menu is v.
 */
package g;

public class u_2 extends j_2 {
    public j_2 v;

    public u_2(j_2 parent) {
        this.v = parent;
    }
}
