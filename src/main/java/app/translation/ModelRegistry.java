/*
 * The registry of installed models that a TaskFactory is built with; packs are looked up in the
 * cache folder instead.
 */
package app.translation;

public final class ModelRegistry {
}
