/*
 * Stand-in for the ML Kit / data transport runtime (not served by any registry here): the
 * error codes of the translate model metadata.
 */
package app.runtime;

public enum lf {
  METADATA_FILE_UNAVAILABLE, METADATA_JSON_INVALID, METADATA_ENTRY_NOT_FOUND, METADATA_HASH_NOT_FOUND
}
