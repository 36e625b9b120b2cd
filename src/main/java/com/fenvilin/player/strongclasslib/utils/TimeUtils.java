/*
 * Converts between mm:ss strings and seconds, turns numeric strings into opaque ARGB colors, maps
 * 1 to 26 onto letters, and formats byte counts with binary units.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.support.annotation.IntRange;

public class TimeUtils {
    /**
     * Reads only the first two fields as minutes and seconds: "3:07" gives 187, "1:02:03" gives
     * 62, and a string without a colon gives 0. Non-numeric fields throw NumberFormatException.
     */
    public static int parseDuration(String duration) {
        int result = 0;
        String[] pairs = duration.split(":");
        if (pairs.length >= 2) {
            result = (Integer.parseInt(pairs[0]) * 60) + Integer.parseInt(pairs[1]);
        }
        return result;
    }

    /**
     * Pads each part to two digits, so 125 gives "02:05". Minutes are not capped, so 6000 gives
     * "100:00".
     */
    public static String formatDuration(int total) {
        int minute = total / 60;
        int second = total % 60;
        return (minute < 10 ? "0" + minute : minute + "") + ":" + (second < 10 ? "0" + second : second + "");
    }

    public static int parseIntSafe(String str) {
        return parseColor(str, -1);
    }

    public static int parseColor(String str, int defaultVal) {
        int color;
        // Throws NumberFormatException on non-numeric input. Values at or below defaultVal give 0.
        // Otherwise a zero alpha byte is replaced by opaque, so "16711680" (0xFF0000) becomes
        // 0xFFFF0000.
        long rgb = Long.parseLong(str);
        if (rgb <= ((long) defaultVal)) {
            color = 0;
        } else {
            int alpha = (int) (-16777216 & rgb);
            if (alpha == 0) {
                alpha = -16777216;
            }
            color = alpha | ((int) (16777215 & rgb));
        }
        return color;
    }

    public static String indexToLetter(int index) {
        if (index < 1 || index > 26) {
            return "";
        }
        // Adding 64 maps 1 to 'A' and 26 to 'Z'.
        return charOf(index + 64);
    }

    public static String charOf(int charCode) {
        return new StringBuffer().append((char) charCode).toString();
    }

    public static String formatFileSize(long sizeBytes) {
        return formatFileSize(sizeBytes, 2);
    }

    public static String formatFileSize(long sizeBytes, @IntRange(from = 0, to = 5) int decimalDigits) {
        return formatFileSize(sizeBytes, decimalDigits, "B");
    }

    public static String formatFileSize(long sizeBytes, @IntRange(from = 0, to = 5) int decimalDigits, String unit) {
        if (sizeBytes >= 1073741824) {
            return String.format("%." + decimalDigits + "fG" + unit, new Object[]{Float.valueOf((((((float) sizeBytes) * 1.0f) / 1024.0f) / 1024.0f) / 1024.0f)});
        } else if (sizeBytes >= 1048576 && sizeBytes < 1073741824) {
            return String.format("%." + decimalDigits + "fM" + unit, new Object[]{Float.valueOf(((((float) sizeBytes) * 1.0f) / 1024.0f) / 1024.0f)});
        } else if (sizeBytes < 1024 || sizeBytes >= 1048576) {
            return sizeBytes + unit;
        } else {
            // 1536 bytes with two digits gives "1.50KB"; String.format uses the default locale, so
            // the decimal separator can differ.
            return String.format("%." + decimalDigits + "fK" + unit, new Object[]{Float.valueOf((((float) sizeBytes) * 1.0f) / 1024.0f)});
        }
    }
}
