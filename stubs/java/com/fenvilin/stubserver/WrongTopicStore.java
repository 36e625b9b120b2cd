// Stand-in server data (the app's servers cannot be had): the wrong-question book the stub API server holds for each student.
package com.fenvilin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class WrongTopicStore {

    /** One wrong answer of a student, with its question. */
    public static class Wrong {
        final String wrongId;
        final long studentId;
        final int subjectId;
        final String subjectName;
        final String questionTypeName;
        final long createdOn;
        final String stem;
        final String keyPoint;

        public Wrong(String wrongId, long studentId, int subjectId, String subjectName, String questionTypeName, long createdOn, String stem,
                     String keyPoint) {
            this.wrongId = wrongId;
            this.studentId = studentId;
            this.subjectId = subjectId;
            this.subjectName = subjectName;
            this.questionTypeName = questionTypeName;
            this.createdOn = createdOn;
            this.stem = stem;
            this.keyPoint = keyPoint;
        }
    }

    private final List<Wrong> wrongs = new CopyOnWriteArrayList<>();

    public WrongTopicStore() {
        // the sample student (UserStore "student", id 10002)
        add(new Wrong("w1", 10002, 2, "数学", "选择题", 1767225600000L, "1 + 1 = ?", "10以内的加法"));
        add(new Wrong("w2", 10002, 1, "语文", "填空题", 1735689600000L, "床前明月光，疑是____。", "古诗默写"));
    }

    public void add(Wrong wrong) {
        wrongs.add(wrong);
    }

    /** {@code querySubjectsAndTimes}: the subjects and the years (start/end of each) of the student's wrong answers. */
    JsonObject subjectsAndTimes(long studentId) {
        Map<Integer, String> subjects = new LinkedHashMap<>();
        Map<Integer, long[]> years = new LinkedHashMap<>();
        for (Wrong wrong : wrongs) {
            if (wrong.studentId != studentId) {
                continue;
            }
            subjects.put(wrong.subjectId, wrong.subjectName);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            calendar.setTimeInMillis(wrong.createdOn);
            int year = calendar.get(Calendar.YEAR);
            calendar.clear();
            calendar.set(year, Calendar.JANUARY, 1);
            long start = calendar.getTimeInMillis();
            calendar.set(year + 1, Calendar.JANUARY, 1);
            years.put(year, new long[]{start, calendar.getTimeInMillis() - 1});
        }
        JsonArray subjectList = new JsonArray();
        for (Map.Entry<Integer, String> subject : subjects.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("subjectId", subject.getKey());
            item.addProperty("subjectName", subject.getValue());
            subjectList.add(item);
        }
        JsonArray yearList = new JsonArray();
        for (Map.Entry<Integer, long[]> year : years.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("key", String.valueOf(year.getKey()));
            item.addProperty("startTime", year.getValue()[0]);
            item.addProperty("endTime", year.getValue()[1]);
            yearList.add(item);
        }
        JsonObject datas = new JsonObject();
        datas.add("subjects", subjectList);
        datas.add("years", yearList);
        return datas;
    }

    /**
     * {@code wrongtopicsPage}: the student's wrong answers of the subject (null: all), oldest first, as the
     * list pages on: after startTime up to endTime (a bound of 0 or less is open), the first pageSize; with
     * orders "1" (the detail pager's earlier side) from startTime up to before endTime, the last pageSize.
     */
    JsonObject page(long studentId, Integer subjectId, long startTime, long endTime, String orders, int pageSize) {
        boolean before = "1".equals(orders);
        List<Wrong> found = new ArrayList<>();
        for (Wrong wrong : wrongs) {
            if (wrong.studentId == studentId && (subjectId == null || wrong.subjectId == subjectId)
                    && (startTime <= 0 || (before ? wrong.createdOn >= startTime : wrong.createdOn > startTime))
                    && (endTime <= 0 || (before ? wrong.createdOn < endTime : wrong.createdOn <= endTime))) {
                found.add(wrong);
            }
        }
        found.sort(Comparator.comparingLong(w -> w.createdOn));
        int count = Math.min(found.size(), Math.max(pageSize, 0));
        JsonArray data = new JsonArray();
        for (Wrong wrong : before ? found.subList(found.size() - count, found.size()) : found.subList(0, count)) {
            JsonObject info = new JsonObject();
            info.addProperty("wrongId", wrong.wrongId);
            info.addProperty("studentId", wrong.studentId);
            info.addProperty("subjectId", wrong.subjectId);
            info.addProperty("subjectName", wrong.subjectName);
            info.addProperty("questionTypeName", wrong.questionTypeName);
            info.addProperty("createdOn", wrong.createdOn);
            info.addProperty("modifiedOn", wrong.createdOn);
            info.addProperty("isGrasp", false);
            JsonObject resVo = new JsonObject();
            resVo.addProperty("screenQuestionId", wrong.wrongId);
            // the question's parts travel as JSON lists inside strings
            resVo.addProperty("questionStemContent", wrong.stem);
            resVo.addProperty("stemContent", "[]");
            JsonArray keyPoints = new JsonArray();
            keyPoints.add(wrong.keyPoint);
            resVo.addProperty("keyPoint", keyPoints.toString());
            resVo.addProperty("solution", "[]");
            JsonObject item = new JsonObject();
            item.add("wrong", info);
            item.add("wrongResVo", resVo);
            data.add(item);
        }
        JsonObject datas = new JsonObject();
        datas.add("data", data);
        datas.addProperty("totalCount", found.size());
        return datas;
    }

    /** {@code wrongtopicsExist}: whether the wrong answer is gone (true: deleted). */
    boolean deleted(long studentId, String wrongId) {
        for (Wrong wrong : wrongs) {
            if (wrong.studentId == studentId && wrong.wrongId.equals(wrongId)) {
                return false;
            }
        }
        return true;
    }

    /** {@code wrongtopicsBatch}: deletes the student's wrong answers of the ids (comma separated). */
    void delete(long studentId, String wrongIds) {
        List<String> ids = Arrays.asList(wrongIds.split(","));
        wrongs.removeIf(wrong -> wrong.studentId == studentId && ids.contains(wrong.wrongId));
    }
}
