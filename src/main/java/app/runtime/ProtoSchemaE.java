/*
 * Shared singleton ProtoMerger. Its static initializer passes one f_2.o of MessageType and
 * ThumbnailDelivery(1) straight to f_2.u, with no f_2.s level; throwUnsupported always throws
 * f_2.h(target).
 */
package app.runtime;

import androidx.datastore.preferences.protobuf.f_2;

import app.proto.ProtoMerger;

public final class ProtoSchemaE implements ProtoMerger {
    public static final ProtoSchemaE INSTANCE;
    static {
        INSTANCE = new ProtoSchemaE();
        f_2.u(f_2.o(MessageType.class, new ThumbnailDelivery(1)));
    }

    @Override
    public final void throwUnsupported(Object target, Object source) {
        throw f_2.h(target);
    }
}
