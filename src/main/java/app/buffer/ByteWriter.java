/*
 * Takes bytes one at a time, as ObjectHolder writes length prefixes.
 */
package app.buffer;

public interface ByteWriter {
    void writeByte(int value);
}
