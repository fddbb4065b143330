/*
 * One mapping of a LinkedEntryMap, linked to its neighbours in insertion order.
 */
package app.runtime;

import java.util.Map;

public final class EntryNode implements Map.Entry {
    public final Object key;
    public Object value;
    public EntryNode next;
    public EntryNode prev;

    /**
     * A new node points to itself both ways, making a one-node ring; the header sentinel starts
     * this way, so an empty map's header.next and header.prev are the header.
     */
    EntryNode(Object key) {
        this.key = key;
        this.next = this;
        this.prev = this;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * As Map.Entry requires, returns the value that was replaced.
     */
    @Override
    public Object setValue(Object value) {
        Object old = this.value;
        this.value = value;
        return old;
    }
}
