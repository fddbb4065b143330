/*
 * The message type that the ProtoSchema classes name as each nesting level's field type.
 */
package app.runtime;

public final class MessageType {
}
