/*
 * Set view over a backing map whose behavior switches on kind: kind 0 is the entry set of a
 * LinkedEntryMap, kind 1 its key set, and any other kind the entry set of a y0_2 map. Each
 * operation reads or changes the backing map directly, so removing through the view removes the
 * mapping. Only kind 2 accepts add; the others fall back to AbstractSet.add, which throws
 * UnsupportedOperationException.
 */
package app.runtime;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class MapEntrySetView extends AbstractSet {
    public final AbstractMap map;
    public final int kind;

    public MapEntrySetView(AbstractMap map, int kind) {
        this.kind = kind;
        this.map = map;
    }

    /**
     * Kind 2 inserts only when contains finds no equal entry, passing the key and the value to g;
     * the key is cast to Comparable, so keys must implement it.
     */
    @Override
    public boolean add(Object o) {
        if(this.kind != 2) {
            return super.add(o);
        }

        Map.Entry entry = (Map.Entry)o;
        if(!this.contains(entry)) {
            ((androidx.datastore.preferences.protobuf.y0_2)this.map).g(((Comparable)entry.getKey()), entry.getValue());
            return true;
        }

        return false;
    }

    @Override
    public final void clear() {
        // Kinds 0 and 1 both clear the LinkedEntryMap; every other kind clears the y0_2 map.
        int ind = this.kind;
        if(ind != 0) {
            if(ind != 1) {
                ((androidx.datastore.preferences.protobuf.y0_2)this.map).clear();
                return;
            }

            ((LinkedEntryMap)this.map).clear();
            return;
        }

        ((LinkedEntryMap)this.map).clear();
    }

    @Override
    public final boolean contains(Object o) {
        int ind = this.kind;
        if(ind != 0) {
            if(ind != 1) {
                // The y0_2 kinds cast o to Map.Entry without a check, so a non-entry throws
                // ClassCastException where kind 0 returns false; values match by reference first,
                // then by stored.equals.
                Map.Entry entry = ((Map.Entry)o);
                Object stored = ((androidx.datastore.preferences.protobuf.y0_2)this.map).get(entry.getKey());
                Object value = entry.getValue();
                if(stored == value) {
                    return true;
                }

                if(stored != null) {
                    if(stored.equals(value)) {
                        return true;
                    }

                    return false;
                }

                return false;
            }

            return ((LinkedEntryMap)this.map).containsKey(o);
        }

        if(!(o instanceof Map.Entry)) {
            return false;
        }

        LinkedEntryMap linkedMap = (LinkedEntryMap)this.map;
        Map.Entry entry = (Map.Entry)o;
        Object key = entry.getKey();
        EntryNode node;
        // A null key, or one that find rejects with ClassCastException, counts as absent;
        // otherwise the entry matches only if the node's value equals its value under
        // Objects.equals, where two nulls are equal.
        if(key != null) {
            try {
                node = linkedMap.find(key, false);
            }
            catch(ClassCastException ignored) {
                node = null;
            }
        }
        else {
            node = null;
        }

        return node != null && Objects.equals(node.value, entry.getValue());
    }

    @Override
    public Iterator iterator() {
        int ind = this.kind;
        // Through the LinkedEntryIterator kind argument, kind 0 iterates nodes as entries and kind
        // 1 iterates keys.
        if(ind != 0) {
            if(ind != 1) {
                return new androidx.datastore.preferences.protobuf.a1_2(((androidx.datastore.preferences.protobuf.y0_2)this.map));
            }

            return new LinkedEntryIterator(((LinkedEntryMap)this.map), 1);
        }

        return new LinkedEntryIterator(((LinkedEntryMap)this.map), 0);
    }

    @Override
    public final boolean remove(Object o) {
        int ind = this.kind;
        if(ind != 0) {
            if(ind != 1) {
                // Removal by key happens only after contains confirms that both key and value
                // match.
                if(this.contains(((Map.Entry)o))) {
                    ((androidx.datastore.preferences.protobuf.y0_2)this.map).remove(((Map.Entry)o).getKey());
                    return true;
                }

                return false;
            }

            LinkedEntryMap linkedMap = (LinkedEntryMap)this.map;
            EntryNode node = null;
            // Kind 1 removes by key; a null or rejected key returns false and leaves the map
            // unchanged.
            if(o != null) {
                try {
                    node = linkedMap.find(o, false);
                }
                catch(ClassCastException ignored) {
                }
            }

            if(node != null) {
                linkedMap.removeInternal(node, true);
            }

            return node != null;
        }

        LinkedEntryMap linkedMap = (LinkedEntryMap)this.map;
        if(!(o instanceof Map.Entry)) {
            return false;
        }

        Map.Entry entry = (Map.Entry)o;
        Object key = entry.getKey();
        EntryNode node;
        if(key != null) {
            try {
                node = linkedMap.find(key, false);
            }
            catch(ClassCastException ignored) {
                node = null;
            }
        }
        else {
            node = null;
        }

        // Kind 0 removes only when the value also matches, so an entry with a stale value leaves
        // the mapping in place.
        if(node != null && Objects.equals(node.value, entry.getValue())) {
            linkedMap.removeInternal(node, true);
            return true;
        }

        return false;
    }

    @Override
    public final int size() {
        int ind = this.kind;
        if(ind != 0) {
            if(ind != 1) {
                return ((androidx.datastore.preferences.protobuf.y0_2)this.map).size();
            }

            return ((LinkedEntryMap)this.map).size;
        }

        return ((LinkedEntryMap)this.map).size;
    }
}
