package me.core.app.im.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin of Chinese names, for sorting and searching contacts.
 */
public class PingYinUtil {
    private static Transliterator hanToLatin;

    private static synchronized String latin(String text) {
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return hanToLatin.transliterate(text);
    }

    public static boolean containsChinese(String text) {
        return text != null && text.matches(".*[\\u4e00-\\u9fa5].*");
    }

    /** The whole pinyin, syllables joined: "张三" gives "zhangsan". */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        return containsChinese(text) ? latin(text).replace(" ", "") : text;
    }

    /** Each Chinese character by its first pinyin letter, other characters as they are. */
    public static String converterToFirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            String p = containsChinese(c) ? latin(c).trim() : c;
            sb.append(p.isEmpty() ? c : p.substring(0, 1));
        }
        return sb.toString().toLowerCase(Locale.US);
    }
}
