/*
 * Gson model of an evaluation: an overall score plus per-character scores read from details.
 */
package com.fenvilin.player.strongclasslib.player.pages.ck2TestPage.ck2OralQuestion.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EvalResult {
    @SerializedName(value = "overall")
    public float overall;
    @SerializedName(value = "details")
    public List<WordDetail> details;

}
