/*
 * Stand-in for the ML Kit runtime (not served by any registry here): the
 * model name of a language tag: the tag in lower case, with the region dropped.
 */
package l3;

import java.util.Locale;

public final class d {
  public static String b(String language) {
    String tag = language.toLowerCase(Locale.ROOT);
    int cut = tag.indexOf('-');
    return cut < 0 ? tag : tag.substring(0, cut);
  }
}
