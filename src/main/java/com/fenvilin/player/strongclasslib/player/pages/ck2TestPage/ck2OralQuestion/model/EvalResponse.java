/*
 * Gson model for a response whose JSON object holds the evaluation under the result field.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.model;

import com.google.gson.annotations.SerializedName;

public class EvalResponse {

    @SerializedName(value = "result")
    public EvalResult result;

}
