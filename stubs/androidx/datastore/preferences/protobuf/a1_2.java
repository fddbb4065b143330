/*
 * Stand-in for the androidx datastore protobuf runtime's sorted-map entry iterator (not served by
 * any registry here): walks a y0_2's entries in key order.
 */
package androidx.datastore.preferences.protobuf;

import java.util.Iterator;

public final class a1_2 implements Iterator {
  private final Iterator it;

  public a1_2(y0_2 map) { this.it = map.entries.entrySet().iterator(); }

  @Override
  public boolean hasNext() { return it.hasNext(); }

  @Override
  public Object next() { return it.next(); }
}
