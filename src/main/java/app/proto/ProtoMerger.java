/*
 * A protobuf schema's merge hook; the schemas in app.runtime refuse merging by throwing.
 */
package app.proto;

public interface ProtoMerger {
    void throwUnsupported(Object target, Object source);
}
