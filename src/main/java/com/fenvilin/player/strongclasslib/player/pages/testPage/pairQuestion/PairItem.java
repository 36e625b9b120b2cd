/*
 * Holds a column entry's text and its pair's index from before shuffling.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.pairQuestion;

class PairItem {
    String text;
    int index;
}
