/*
 * Records one pairing: myNo is a left item's source index and otherNo that of its joined image,
 * with -1 meaning unset.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2ImagePairQuestion;

class PairAnswer {
    private int myNo = -1;
    private int otherNo = -1;

    public int getMyNo() {
        return myNo;
    }

    public void setMyNo(int myNo) {
        this.myNo = myNo;
    }

    public int getOtherNo() {
        return otherNo;
    }

    public void setOtherNo(int otherNo) {
        this.otherNo = otherNo;
    }
}
