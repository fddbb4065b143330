/*
 * Walks the entries of a LinkedEntryMap in linked order, starting after the map's header sentinel
 * and stopping when it comes back to it. Kind 1 yields keys, and any other kind yields the
 * EntryNode itself. It snapshots modCount and fails with ConcurrentModificationException if the
 * map changes by any route other than this iterator's remove, which resyncs the snapshot.
 */
package app.runtime;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LinkedEntryIterator implements Iterator {
    public EntryNode lastReturned;
    public EntryNode nextEntry;
    public final LinkedEntryMap map;
    public int expectedModCount;
    public final int kind;

    /**
     * Exhaustion is checked before modification, so an exhausted iterator throws
     * NoSuchElementException even after a concurrent change.
     */
    public final EntryNode nextNode() {
        EntryNode entry = this.nextEntry;
        if (entry == this.map.header) {
            throw new NoSuchElementException();
        }
        else {
            if (this.map.modCount != this.expectedModCount) {
                throw new ConcurrentModificationException();
            }
            else {
                this.nextEntry = entry.next;
                this.lastReturned = entry;
                return entry;
            }
        }
    }

    public LinkedEntryIterator(LinkedEntryMap map, int kind) {
        this.kind = kind;
        this.map = map;
        this.nextEntry = map.header.next;
        this.lastReturned = null;
        this.expectedModCount = map.modCount;
    }

    @Override
    public final boolean hasNext() {
        if(this.nextEntry != this.map.header) {
            return true;
        }

        return false;
    }

    public final Object nextValue() {
        return this.nextNode();
    }

    @Override
    public Object next() {
        if(kind == 1) {
            return this.nextNode().key;
        }
        return this.nextValue();
    }

    /**
     * Allowed once per next call: lastReturned is cleared, so a second remove without next throws
     * IllegalStateException.
     */
    @Override
    public final void remove() {
        EntryNode entry = this.lastReturned;
        if(entry == null) {
            throw new IllegalStateException();
        }
        else {
            LinkedEntryMap linkedMap = this.map;
            linkedMap.removeInternal(entry, true);
            this.lastReturned = null;
            this.expectedModCount = linkedMap.modCount;
            return;
        }
    }
}
