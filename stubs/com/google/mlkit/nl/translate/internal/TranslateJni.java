/*
 * Stand-in for ML Kit's on-device translator (not served by any registry here): translates word by
 * word from a small word table of its language pair; b counts the translators using it.
 */
package com.google.mlkit.nl.translate.internal;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateJni {
    private static final Map<String, String[]> TABLES = new HashMap<>();
    private static final Pattern WORD = Pattern.compile("[A-Za-z']+");

    static {
        TABLES.put("en>zh", new String[] {
            "hello", "你好", "world", "世界", "movie", "电影", "video", "视频", "story", "故事",
            "love", "爱", "family", "家庭", "friend", "朋友", "city", "城市", "night", "夜晚",
            "man", "男人", "woman", "女人", "the", "", "a", "一个", "and", "和", "of", "的",
            "is", "是", "in", "在", "his", "他的", "her", "她的", "young", "年轻的", "old", "老的",
        });
    }

    public final Object b = new AtomicInteger();
    private final Map<String, String> words = new HashMap<>();

    public TranslateJni(String source, String target) {
        String[] table = TABLES.get(source + ">" + target);
        if (table == null) {
            throw new IllegalArgumentException("No model for " + source + ">" + target);
        }
        for (int i = 0; i < table.length; i += 2) {
            words.put(table[i], table[i + 1]);
        }
    }

    /** Words not in the table stay as they are; spaces between translated words are dropped. */
    public String a(String text) {
        StringBuilder out = new StringBuilder();
        Matcher m = WORD.matcher(text);
        int end = 0;
        while (m.find()) {
            out.append(text, end, m.start());
            String word = words.get(m.group().toLowerCase(Locale.ROOT));
            out.append(word != null ? word : m.group());
            end = m.end();
        }
        out.append(text.substring(end));
        return out.toString().replaceAll(" {2,}", " ")
                .replaceAll("(?<=[\\u4e00-\\u9fff]) +(?=[\\u4e00-\\u9fff])", "").trim();
    }
}
