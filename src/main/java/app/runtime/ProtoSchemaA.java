/*
 * Shared singleton ProtoMerger. Its static initializer feeds ThumbnailDelivery(1) through four
 * nested f_2.o calls over MessageType, with f_2.s levels 2 to 4, into f_2.u; throwUnsupported
 * always throws f_2.h(target).
 */
package app.runtime;

import androidx.datastore.preferences.protobuf.f_2;

import app.proto.ProtoMerger;

public final class ProtoSchemaA implements ProtoMerger {
    public static final ProtoSchemaA INSTANCE;
    static {
        INSTANCE = new ProtoSchemaA();
        f_2.u(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class,
                f_2.s(f_2.o(MessageType.class, new ThumbnailDelivery(1)), 2)), 3)), 4)));
    }

    @Override
    public final void throwUnsupported(Object target, Object source) {
        throw f_2.h(target);
    }
}
