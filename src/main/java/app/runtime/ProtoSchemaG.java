/*
 * Shared singleton ProtoMerger. Its static initializer feeds ThumbnailDelivery(1) through five
 * nested f_2.o calls over MessageType, with f_2.s levels 2 to 5, into f_2.u; throwUnsupported
 * always throws f_2.h(target), whatever the source.
 */
package app.runtime;

import androidx.datastore.preferences.protobuf.f_2;

import app.proto.ProtoMerger;

public final class ProtoSchemaG implements ProtoMerger {
    public static final ProtoSchemaG INSTANCE;
    static {
        INSTANCE = new ProtoSchemaG();
        f_2.u(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class,
                f_2.s(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class, new ThumbnailDelivery(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void throwUnsupported(Object target, Object source) {
        throw f_2.h(target);
    }
}
