/*
 * Holds one parsed entry: index is its source position, text its label or image path.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion;

class PairItem {
    int index;
    String text;
}
