/*
 * An item's display text and its position among the XML keys, which serves as its number.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2TextPairQuestion;

class PairItem {
    String text;
    int index;
}
