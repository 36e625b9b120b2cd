/*
 * Gson model of one scored unit taken from the JSON char field; its begin and end indexes stay 0
 * when the JSON leaves them out.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.model;

import com.google.gson.annotations.SerializedName;

public class WordDetail {
    @SerializedName(value = "char")
    public String text;
    @SerializedName(value = "beginindex")
    public int beginIndex = 0;
    @SerializedName(value = "endindex")
    public int endIndex = 0;
    @SerializedName(value = "score")
    public float score;
}
