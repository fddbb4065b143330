/*
 * The innermost field of a ProtoSchema, by its field number.
 */
package app.runtime;

public final class ThumbnailDelivery {
    public final int fieldNumber;

    public ThumbnailDelivery(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }
}
