/*
 * Single shared ProtoMerger. At class load, it nests four f_2.o calls over MessageType around
 * ThumbnailDelivery(1), with f_2.s levels 2 to 4, and passes them to f_2.u; throwUnsupported
 * always throws f_2.h(target).
 */
package app.runtime;

import androidx.datastore.preferences.protobuf.f_2;

import app.proto.ProtoMerger;

public final class ProtoSchemaD implements ProtoMerger {
    public static final ProtoSchemaD INSTANCE;
    static {
        INSTANCE = new ProtoSchemaD();
        f_2.u(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class,
                f_2.s(f_2.o(MessageType.class, new ThumbnailDelivery(1)), 2)), 3)), 4)));
    }

    @Override
    public final void throwUnsupported(Object target, Object source) {
        throw f_2.h(target);
    }
}
