/*
 * Options passed along with an image to decode.
 */
package app.image;

public final class DecodeOptions {
}
