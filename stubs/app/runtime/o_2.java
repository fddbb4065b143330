/*
 * Stand-in for a runtime file attribute (not served by any registry here): a named attribute
 * with its value.
 */
package app.runtime;

import java.nio.file.attribute.FileAttribute;

public final class o_2 implements FileAttribute<Object> {
  private final String name;
  private final Object value;

  public o_2(String name, Object value) { this.name = name; this.value = value; }

  @Override public String name() { return name; }

  @Override public Object value() { return value; }
}
