/*
 * Pulls protobuf fields from a stream in order and tracks the absolute byte offset in position, so
 * callers pass message ends as absolute offsets. Every read goes through checkLimits. It fails
 * with "too_large" once the offset would pass 33554432 bytes (32 MiB), and with "expired" after
 * its nanoTime deadline. Bytes are only consumed forward.
 */
package app.diagnostics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads protobuf wire-format data with a size cap and a nanoTime deadline. */
public final class WireReader {
  public final InputStream input; public final long deadline;
  public long position; public final byte[] buffer = new byte[8192];

  public WireReader(InputStream input, long deadline) {
    this.input = input; this.deadline = deadline;
  }

  public void checkLimits(long size) throws ReadException {
    // Written as a subtraction from the cap so a huge size cannot overflow; a negative size from
    // bad offset arithmetic is rejected too.
    if (size < 0 || size > 33554432L - position)
      throw new ReadException("too_large");
    if (System.nanoTime() > deadline) throw new ReadException("expired");
  }

  public long readVarint(long end) throws IOException {
    long value = 0;
    // Reads at most ten bytes. The tenth byte may carry only the top bit, so any value above 1 at
    // shift 63 overflows. For example, bytes 0x96 0x01 give 22 | (1 << 7) = 150.
    for (int shift = 0; shift < 70; shift += 7) {
      if (position >= end) throw new IOException("truncated varint");
      int b = readByte(false);
      if (shift == 63 && b > 1) throw new IOException("varint overflow");
      value |= (long) (b & 127) << shift;
      if ((b & 128) == 0) return value;
    }
    throw new IOException("bad varint");
  }

  /**
   * Returns the absolute offset where a length-delimited payload ends and rejects payloads that
   * run past the enclosing end.
   */
  public long readLengthEnd(long end) throws IOException {
    long length = readVarint(end);
    checkLimits(length);
    if (length > end - position) throw new IOException("message boundary");
    return position + length;
  }

  public int readByte(boolean eofAllowed) throws IOException {
    checkLimits(1);
    int b = input.read();
    if (b < 0) {
      if (eofAllowed) return -1;
      throw new IOException("truncated");
    }
    position++;
    return b;
  }

  public void skipBytes(long end) throws IOException {
    checkLimits(end - position);
    while (position < end) {
      checkLimits(end - position);
      // Reads in chunks no larger than the buffer. A read returning 0 falls back to readByte, so
      // the loop always makes progress.
      long target = position + Math.min(buffer.length, end - position);
      int n = input.read(buffer, 0, (int) (target - position));
      if (n < 0) throw new IOException("truncated skipped field");
      if (n == 0) readByte(false);
      else position += n;
    }
  }

  public void skipField(long end, int tag) throws IOException {
    // The low three bits are the wire type. Group types 3 and 4 and any unknown type are rejected.
    switch (tag & 7) {
      case 0 -> readVarint(end);
      case 1 -> {
        if (8 > end - position) throw new IOException("fixed64");
        skipBytes(position + 8);
      }
      case 2 -> skipBytes(readLengthEnd(end));
      case 5 -> {
        if (4 > end - position) throw new IOException("fixed32");
        skipBytes(position + 4);
      }
      default -> throw new IOException("unsupported wire type");
    }
  }

  public String readString(long end, int maxBytes) throws IOException {
    long stringEnd = readLengthEnd(end);
    int length = (int) (stringEnd - position);
    // Oversized strings are consumed and returned as "", so parsing continues past them.
    if (length > maxBytes) {
      skipBytes(stringEnd);
      return "";
    }
    byte[] data = new byte[length];
    for (int offset = 0; offset < length;) {
      int remaining = length - offset;
      checkLimits(remaining);
      int n = input.read(data, offset, remaining);
      if (n < 0) throw new IOException("truncated string");
      if (n == 0)
        data[offset++] = (byte) readByte(false);
      else {
        offset += n;
        position += n;
      }
    }
    return new String(data, StandardCharsets.UTF_8);
  }

  public int readTag(long end, boolean eofAllowed) throws IOException {
    // Returns 0 at a clean end, either on reaching end or on an allowed EOF. A tag spans at most
    // five bytes, and field number 0 is invalid. For example, byte 0x0A is field 1 with wire type
    // 2.
    if (position == end) return 0;
    if (position > end) throw new IOException("message boundary");
    int b = readByte(eofAllowed);
    if (b < 0) return 0;
    long tag = b & 127;
    for (int shift = 7; (b & 128) != 0; shift += 7) {
      if (shift == 35 || position >= end) throw new IOException("bad tag");
      b = readByte(false);
      tag |= (long) (b & 127) << shift;
    }
    if (tag == 0 || tag > 0xffffffffL || (int) (tag >>> 3) == 0)
      throw new IOException("bad tag");
    return (int) tag;
  }
}
