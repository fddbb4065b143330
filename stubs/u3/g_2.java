/*
 * Stand-in for the Flutter embedding: the reply to a binary message; a null reply means that no
 * handler answered.
 */
package u3;

import java.nio.ByteBuffer;

public interface g_2 {
    void a(ByteBuffer reply);
}
