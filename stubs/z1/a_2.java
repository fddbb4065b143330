/*
 * Stand-in for the Google Play services base runtime (not served under this name here): a
 * connection result with its status code; j is the success result.
 */
package z1;

public final class a_2 {
    public static final a_2 j = new a_2(0);

    public final int code;

    public a_2(int code) {
        this.code = code;
    }
}
