package com.fenvilin.letalk.utils.pinyin;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a display name into upper-case pinyin for sorting and searching contacts. Each character
 * is one token: a Chinese character gives its pinyin, a letter or digit itself.
 */
public class PinyinHelper {

    private static Transliterator transliterator;

    public static class PinyinElement implements Serializable {
        /** Pinyin of the whole name; "#" leads it when the name does not start with a letter. */
        public String pinyin;
        /** The pinyin of each token, in order. */
        public List<String> tokenPinyinList = new ArrayList<>();
        /** The first letter of each token, joined. */
        public String tokenFirstChars = "";

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PinyinElement)) return false;
            PinyinElement that = (PinyinElement) o;
            return TextUtils.equals(pinyin, that.pinyin);
        }

        @Override
        public int hashCode() {
            return pinyin != null ? pinyin.hashCode() : 0;
        }
    }

    public static void setPinyin(String name, PinyinElement element) {
        if (element == null) {
            return;
        }
        element.tokenPinyinList.clear();
        StringBuilder all = new StringBuilder();
        StringBuilder firstChars = new StringBuilder();
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                String token = toPinyin(name.charAt(i));
                if (token.isEmpty()) {
                    continue;
                }
                element.tokenPinyinList.add(token);
                all.append(token);
                firstChars.append(token.charAt(0));
            }
        }
        String pinyin = all.toString();
        if (pinyin.isEmpty() || pinyin.charAt(0) < 'A' || pinyin.charAt(0) > 'Z') {
            pinyin = "#" + pinyin;
        }
        element.pinyin = pinyin;
        element.tokenFirstChars = firstChars.toString();
    }

    private static synchronized String toPinyin(char c) {
        if (c < 0x80) {
            return Character.isLetterOrDigit(c) ? String.valueOf(Character.toUpperCase(c)) : "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(String.valueOf(c)).trim().toUpperCase();
    }
}
