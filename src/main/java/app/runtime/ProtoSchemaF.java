/*
 * Shared singleton ProtoMerger. Its static initializer nests two f_2.o calls over MessageType
 * around ThumbnailDelivery(1), with a single f_2.s level 2, for f_2.u; throwUnsupported always
 * throws f_2.h(target).
 */
package app.runtime;

import androidx.datastore.preferences.protobuf.f_2;

import app.proto.ProtoMerger;

public final class ProtoSchemaF implements ProtoMerger {
    public static final ProtoSchemaF INSTANCE;
    static {
        INSTANCE = new ProtoSchemaF();
        f_2.u(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class, new ThumbnailDelivery(1)), 2)));
    }

    @Override
    public final void throwUnsupported(Object target, Object source) {
        throw f_2.h(target);
    }
}
