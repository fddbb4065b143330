/*
 * Stand-in for the Google Play services base runtime (not served under this name here): a client
 * whose listener, i, is told each connection result with a.
 */
package com.google.android.gms.common.internal;

public final class a_2 {
    public final Listener i;

    public a_2(Listener listener) {
        this.i = listener;
    }

    public interface Listener {
        void a(z1.a_2 result);
    }
}
