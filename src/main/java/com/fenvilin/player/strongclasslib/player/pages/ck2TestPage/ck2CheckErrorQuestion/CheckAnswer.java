/*
 * Plain holder for one item's left text, right text and answer index.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2CheckErrorQuestion;

public class CheckAnswer {
    /**
     * 左右答案及顺序
     */
    String leftAnswer;
    String rightAnswer;
    int answerIndex;
}
