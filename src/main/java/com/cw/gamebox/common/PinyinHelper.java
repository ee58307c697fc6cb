/*
 * Converts Chinese characters to lowercase, toneless Latin pinyin with one shared ICU
 * Transliterator. The instance is built lazily behind a synchronized getter.
 */
package com.cw.gamebox.common;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（不带声调的小写拉丁字母），非汉字原样保留。
 */
public class PinyinHelper {
    private static PinyinHelper instance;
    private final Transliterator transliterator;

    private PinyinHelper() {
        // A compound transform: Han to Latin, then accents folded to ASCII, then lowercase.
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String toPinyin(String text) {
        return transliterator.transliterate(text);
    }
}
