/*
 * Builds an Intent whose action is the normalH5Package string and puts a report page address in
 * the "enterUrl" extra. The address joins hwId and csId with a hyphen, so 12 and 7 make the page
 * name end in "12-7.htm".
 */
package com.fenvilin.player.strongclasslib.intent;

import android.content.Intent;
import android.os.Bundle;

public class ReportIntents {

    public static String normalH5Package = "com.fenvilin.leke.normalh5";

    public static Intent buildStudentReportIntent(long hwId, long csId) {
        String url = "https://diag.school.example/auth/hd/analysisiReport/homework/studentHwReport/" + hwId + "-" + csId + ".htm";
        Bundle extra = new Bundle();
        extra.putString("enterUrl", url);
        Intent intent = new Intent(normalH5Package);
        intent.putExtras(extra);
        return intent;
    }
}
