/*
 * Stand-in for the Google Play services base runtime (not served under this name here): a
 * feature that a response lists; only named here.
 */
package z1;

public abstract class c_2 extends d2.a_2 {
}
