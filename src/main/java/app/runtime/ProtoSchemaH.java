/*
 * Single shared ProtoMerger instance. At class load, it nests five f_2.o calls on MessageType
 * around ThumbnailDelivery(1), with f_2.s levels 2 to 5, and hands the result to f_2.u;
 * throwUnsupported always throws f_2.h(target).
 */
package app.runtime;

import androidx.datastore.preferences.protobuf.f_2;

import app.proto.ProtoMerger;

public final class ProtoSchemaH implements ProtoMerger {
    public static final ProtoSchemaH INSTANCE;
    static {
        INSTANCE = new ProtoSchemaH();
        f_2.u(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class,
                f_2.s(f_2.o(MessageType.class, f_2.s(f_2.o(MessageType.class, new ThumbnailDelivery(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void throwUnsupported(Object target, Object source) {
        throw f_2.h(target);
    }
}
