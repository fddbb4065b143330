/*
 * Values gathered while timing a call: the first size entries of items count, and frozen marks
 * the list as read.
 */
package app.runtime;

public final class ValueList {
    public Object[] items = new Object[0];
    public int size;
    public boolean frozen;
}
