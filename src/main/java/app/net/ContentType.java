/*
 * A media type as sent in the Content-Type header.
 */
package app.net;

public final class ContentType {
    public final String text;

    public ContentType(String text) {
        this.text = text;
    }
}
