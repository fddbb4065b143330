/*
 * Gives the Context that a SchemaHelper opens its database in.
 */
package app.context;

public interface ContextProvider {
    Object get();
}
