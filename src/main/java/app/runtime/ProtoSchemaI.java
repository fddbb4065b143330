/*
 * Shared singleton ProtoMerger. Its static initializer nests three f_2.o calls over MessageType
 * around ThumbnailDelivery(1), with f_2.s levels 2 and 3, for f_2.u; throwUnsupported always
 * throws f_2.h(target).
 */
package app.runtime;

import androidx.datastore.preferences.protobuf.f_2;

import app.proto.ProtoMerger;

public final class ProtoSchemaI implements ProtoMerger {
    public static final ProtoSchemaI INSTANCE;
    static {
        INSTANCE = new ProtoSchemaI();
        f_2.u(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class, new ThumbnailDelivery(1)), 2)), 3)));
    }

    @Override
    public final void throwUnsupported(Object target, Object source) {
        throw f_2.h(target);
    }
}
