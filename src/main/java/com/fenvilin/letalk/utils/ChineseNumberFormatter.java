/*
 * Turns a decimal amount string into Chinese uppercase currency wording. formatAmount strips
 * commas and minus signs, splits at the first point and normalizes the integer part. It then joins
 * formatIntegerPart and formatDecimalPart and adds 负 when the input had a minus. For example,
 * "1005.2" becomes 壹仟零伍元贰角, and a zero amount such as "0" becomes 零元.
 */
package com.fenvilin.letalk.utils;

public class ChineseNumberFormatter {
    // 中文数字字符描述
    private final static String[] DIGIT_CHARS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖",};

    // 中文数字单元字符描述
    private final static String[] UNIT_CHARS = {"元", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "兆", "拾", "佰"};

    // 中文小数描述
    private final static String[] DECIMAL_UNIT_CHARS = {"角", "分", "厘"};

    public static String formatAmount(String amount) {
        String inputString = amount.replaceAll(",", "").replaceAll("-", "");
        String intString;
        String pointString;
        if (inputString.indexOf(".") > 0) {
            intString = inputString.substring(0, inputString.indexOf("."));
            pointString = inputString.substring(inputString.indexOf(".") + 1);
        } else if (inputString.indexOf(".") == 0) {
            intString = "";
            pointString = inputString.substring(1);
        } else {
            intString = inputString;
            pointString = "";
        }

        // 去除整数首位的0
        try {
            if (!intString.equals("")) {
                // Parsing through Long drops leading zeros, e.g. "007" becomes "7". A plain zero
                // becomes empty, so only the decimal part or the 零元 fallback shows; on a parse
                // failure the string is kept as it was.
                intString = Long.toString(Long.parseLong(intString));
                if (intString.equals("0")) {
                    intString = "";
                }
            }
        } catch (Exception ex) {
        }

        // 超出处理能力时原样返回去除逗号和负号后的输入
        String res = inputString;
        // 超出数组范围
        if (intString.length() > UNIT_CHARS.length) {
            // For more than 20 integer digits the message is printed and the stripped input is
            // returned unchanged.
            System.out.println(inputString + ":超出处理能力");
        } else {
            int[] intDigits = toDigitArray(intString);
            boolean intIsEnd = hasWanSection(intString);
            int[] pointDigits = toDigitArray(pointString);
            res = formatIntegerPart(intDigits, intIsEnd) + formatDecimalPart(pointDigits);

            // The zero check comes before the minus check, so "-0" gives 零元 rather than 负零元.
            if (res.equals("") && !inputString.equals("")) {
                res = DIGIT_CHARS[0] + UNIT_CHARS[0];
            } else if (amount.contains("-")) {
                res = "负" + res;
            }
        }
        return res;
    }

    private static int[] toDigitArray(String str) {
        int[] digitArray = new int[str.length()];

        for (int i = 0; i < str.length(); i++) {
            // Every character must be a digit; anything else makes Integer.parseInt throw
            // NumberFormatException out of formatAmount.
            digitArray[i] = Integer.parseInt(str.substring(i, i + 1));
        }

        return digitArray;
    }

    private static String formatIntegerPart(int[] digits, boolean isEnd) {
        StringBuffer integerStr = new StringBuffer("");
        int len = digits.length;

        for (int i = 0; i < len; i++) {
            String unit = "";
            // A zero digit prints nothing except a unit at the 万, 亿 and 元 positions, plus one 零
            // when the next digit is non-zero. For 1005 the pieces are 壹仟, nothing, 零, 伍元.
            if (digits[i] == 0) {
                if (len - i == 13) // 万
                {
                    unit = UNIT_CHARS[4];
                } else if (len - i == 9) // 亿
                {
                    unit = UNIT_CHARS[8];
                } else if (len - i == 5 && isEnd) // 万
                {
                    unit = UNIT_CHARS[4];
                } else if (len - i == 1) // ...元
                {
                    unit = UNIT_CHARS[0];
                }
                if ((len - i) > 1
                        && digits[i + 1] != 0) // 下一位非零时补"零"
                {
                    unit += DIGIT_CHARS[0];
                }
            }
            // 非零N + 个十百千万...
            if (digits[i] != 0) {
                unit = DIGIT_CHARS[digits[i]] + UNIT_CHARS[len - i - 1];
            }
            integerStr.append(unit);
        }

        return integerStr.toString();
    }

    private static String formatDecimalPart(int[] digits) {
        StringBuffer decimalStr = new StringBuffer("");
        for (int i = 0; i < digits.length; i++) {
            // 最多处理到厘（小数点后第三位）
            if (i == 3)
                break;
            else {
                String unit = (digits[i] == 0) ? "" : DIGIT_CHARS[digits[i]] + DECIMAL_UNIT_CHARS[i];
                decimalStr.append(unit);
            }
        }

        return decimalStr.toString();
    }

    private static boolean hasWanSection(String int_ar) {
        boolean isEnd = false;
        int str_size = int_ar.length();
        if (str_size > 4) {

            // Takes the four digits just above the lowest four: "12" for "120000" and "0000" for
            // "100000000", so the latter gets no 万.
            String end = (str_size > 8) ? int_ar.substring(str_size - 8, str_size - 4) : int_ar.substring(0, str_size - 4);
            int end_int = Integer.parseInt(end);
            if (end_int > 0) {
                isEnd = true;
            }
        }

        return isEnd;
    }
}
