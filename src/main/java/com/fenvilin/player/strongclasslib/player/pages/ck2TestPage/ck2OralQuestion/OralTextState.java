/*
 * Holds a highest score, which starts at the most negative finite float, and its styled text.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion;

import android.text.SpannableString;

/**
 * 记录 maxScore spannableText等
 */
public class OralTextState {
    float maxScore = -3.4028235E+38F;
    SpannableString spannableText = null;

}
