/*
 * Stores one saved link between matching items: the left item's number and the right item's
 * number, each -1 until set.
 */
package com.fenvilin.player.strongclasslib.player.pages.testPage.pairQuestion;

class PairAnswer {
    private int myNo = -1;
    private int otherNo = -1;

    public int getMyNo() {
        return myNo;
    }

    public void setMyNo(int no) {
        myNo = no;
    }

    public int getOtherNo() {
        return otherNo;
    }

    public void setOtherNo(int no1) {
        otherNo = no1;
    }
}
