package com.fenvilin.player.strongclasslib.intent;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class TodoIntents {

    public static String todoPackage = "com.fenvilin.leke.todo";

    /**
     * createdTime is the current time in milliseconds, so each call builds a distinct URI. relKeys
     * carries one key; for example, hwId 7 gives "HomeworkId_7".
     */
    public static Intent buildHomeworkIntent(long hwId) {
        Uri uri = Uri.parse("http://homework.school.example/auth/student/homework/redirectDoWork.htm").buildUpon()
                .appendQueryParameter("createdTime", String.valueOf(System.currentTimeMillis()))
                .appendQueryParameter("type", String.valueOf(5)).build();
        Intent intent = new Intent(todoPackage, uri);
        String relKey = "HomeworkId_" + hwId;
        ArrayList<String> relKeys = new ArrayList<>();
        relKeys.add(relKey);
        intent.putStringArrayListExtra("relKeys", relKeys);

        return intent;
    }
}
