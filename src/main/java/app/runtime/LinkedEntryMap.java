/*
 * Map of Comparable keys kept in insertion order on a ring of EntryNodes around the header
 * sentinel; modCount counts structural changes for LinkedEntryIterator.
 */
package app.runtime;

import java.util.AbstractMap;
import java.util.Set;

public final class LinkedEntryMap extends AbstractMap {
    public final EntryNode header = new EntryNode(null);
    public int modCount;
    public int size;

    /** Finds the node whose key compares equal, appending a new one when create is set. */
    public EntryNode find(Object key, boolean create) {
        Comparable k = (Comparable) key;
        for (EntryNode n = header.next; n != header; n = n.next) {
            if (k.compareTo(n.key) == 0) {
                return n;
            }
        }
        if (!create) {
            return null;
        }
        EntryNode node = new EntryNode(key);
        node.prev = header.prev;
        node.next = header;
        header.prev.next = node;
        header.prev = node;
        size++;
        modCount++;
        return node;
    }

    /** Drops the node; unlink takes it off the ring too. */
    public void removeInternal(EntryNode node, boolean unlink) {
        if (unlink) {
            node.prev.next = node.next;
            node.next.prev = node.prev;
        }
        size--;
        modCount++;
    }

    @Override
    public boolean containsKey(Object key) {
        try {
            return key != null && find(key, false) != null;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public void clear() {
        header.next = header;
        header.prev = header;
        size = 0;
        modCount++;
    }

    @Override
    public Set entrySet() {
        return new MapEntrySetView(this, 0);
    }
}
