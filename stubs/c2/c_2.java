/*
 * Stand-in for the Google Play services base runtime (not served under this name here): the
 * connection details that a response carries; only named here.
 */
package c2;

public abstract class c_2 extends d2.a_2 {
}
