/*
 * Stand-in for an outside library that no registry here serves (ML Kit internals): gives a file attribute.
 */
package p2;

import java.io.IOException;
import java.nio.file.attribute.FileAttribute;

public interface p_2 {
    FileAttribute<?> a() throws IOException;
}
