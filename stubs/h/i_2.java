/*
 * Stand-in for an outside library that no registry here serves (androidx appcompat): a menu presenter with its own menu h and the next callback j.
 */
package h;

public class i_2 {
    public g.j_2 h;
    public g.p_2 j;
}
