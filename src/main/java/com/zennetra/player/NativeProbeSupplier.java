/*
 * Defers the native data-space check for one token and transfer until probeHdrSupport calls
 * getAsInt.
 */
package com.zennetra.player;

import java.util.function.IntSupplier;

public final class NativeProbeSupplier implements IntSupplier {
    public final long token;
    public final String transfer;

    public NativeProbeSupplier(long token, String transfer) {
        this.token = token;
        this.transfer = transfer;
    }

    @Override // java.util.function.IntSupplier
    public final int getAsInt() {
        // The value from NativeHdrBridge.checkTransferDataSpace is returned unchanged.
        return NativeHdrBridge.checkTransferDataSpace(this.token, this.transfer);
    }
}
