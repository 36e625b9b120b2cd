/*
 * Reads the fields of one online row, a string array with a fixed position for each field, through
 * a shared instance created on first use. Callers point it at a row with setStudent, read the
 * fields they need, then set it back to null. When the row is null, too short or not numeric, each
 * row getter falls back to a default instead of throwing.
 */
package com.meltavel.mobilemiddle.user;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineArrayUtils {

    private static OnlineArrayUtils sInstance;

    /**
     * Positions within a row. A field is read only if the row is longer than its index, so the
     * online flag needs at least 8 entries.
     */
    private int STUDENT_USER_ID_INDEX = 0;
    private int STUDENT_ACCREDIT_INDEX = 1;
    private int STUDENT_VIDEO_URL_INDEX = 2;
    private int STUDENT_AUDIO_URL_INDEX = 3;
    private int STUDENT_GIVE_LIKE_INDEX = 4;
    private int STUDENT_PEN_COLOR_INDEX = 5;
    private int STUDENT_USER_NAME_INDEX = 6;
    private int STUDENT_ONLINE_INDEX = 7;

    private OnlineArrayUtils() {

    }

    public static OnlineArrayUtils get() {
        if (sInstance == null) {
            sInstance = new OnlineArrayUtils();
        }
        return sInstance;
    }

    /**
     * The current row, shared by every caller of get(); all reads between two setStudent calls see
     * the same row.
     */
    private String[] student;

    public void setStudent(String[] student) {
        this.student = student;
    }

    /**
     * Returns -1 when the entry is missing or not a number.
     */
    public long getUserId() {
        long userId = -1;
        if (student != null && student.length > STUDENT_USER_ID_INDEX) {
            try {
                userId = Long.valueOf(student[STUDENT_USER_ID_INDEX]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    /**
     * Falls back to -1 when the entry is missing or unparsable, so callers must not treat -1 as a
     * real accredit value.
     */
    public int getAccredit() {
        int accredit = -1;
        if (student != null && student.length > STUDENT_ACCREDIT_INDEX) {
            try {
                accredit = Integer.valueOf(student[STUDENT_ACCREDIT_INDEX]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return accredit;
    }

    public String getVideoUrl() {
        return student != null && student.length > STUDENT_VIDEO_URL_INDEX ? student[STUDENT_VIDEO_URL_INDEX] : "";
    }

    public String getAudioUrl() {
        return student != null && student.length > STUDENT_AUDIO_URL_INDEX ? student[STUDENT_AUDIO_URL_INDEX] : "";
    }

    /**
     * Falls back to 0, and getPenColor does the same.
     */
    public int getGiveLikeCount() {
        int likeCount = 0;
        if (student != null && student.length > STUDENT_GIVE_LIKE_INDEX) {
            try {
                likeCount = Integer.valueOf(student[STUDENT_GIVE_LIKE_INDEX]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return likeCount;
    }

    public int getPenColor() {
        int penColor = 0;
        if (student != null && student.length > STUDENT_PEN_COLOR_INDEX) {
            try {
                penColor = Integer.valueOf(student[STUDENT_PEN_COLOR_INDEX]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return penColor;
    }

    public String getUserName() {
        return student != null && student.length > STUDENT_USER_NAME_INDEX ? student[STUDENT_USER_NAME_INDEX] : "";
    }

    /**
     * Any positive integer counts as online; 0, negatives and text give false.
     */
    public boolean isOnline() {
        boolean isOnline = false;
        if (student != null && student.length > STUDENT_ONLINE_INDEX) {
            try {
                isOnline = Integer.parseInt(student[STUDENT_ONLINE_INDEX]) > 0;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return isOnline;
    }

    /**
     * Returns true only when src parses as a JSON object whose fail member reads as true through
     * optBoolean; a parse error is logged and gives false.
     */
    public boolean isFailed(String src) {
        boolean fail = false;
        try {
            JSONObject object = new JSONObject(src);
            fail = object.optBoolean("fail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fail;
    }
}
