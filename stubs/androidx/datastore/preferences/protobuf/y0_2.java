/*
 * Stand-in for the androidx datastore protobuf runtime's sorted map (not served by any registry
 * here): g puts, and the entry set is a MapEntrySetView of kind 2.
 */
package androidx.datastore.preferences.protobuf;

import app.runtime.MapEntrySetView;

import java.util.AbstractMap;
import java.util.Set;
import java.util.TreeMap;

public final class y0_2 extends AbstractMap {
  final TreeMap entries = new TreeMap();

  public Object g(Comparable key, Object value) { return entries.put(key, value); }

  @Override
  public Object get(Object key) { return entries.get(key); }

  @Override
  public Object remove(Object key) { return entries.remove(key); }

  @Override
  public void clear() { entries.clear(); }

  @Override
  public int size() { return entries.size(); }

  @Override
  public Set entrySet() { return new MapEntrySetView(this, 2); }
}
