/*
 * Turns the course-list response given to courseListCallback into CourseInfo objects in the shared
 * courseList, then reports the outcome to subclasses through onLoadSucceeded or onLoadFailed,
 * which are empty here. The callback never calls those hooks directly. It posts an empty message
 * to handler, and handleMessage then calls the hook on the handler's looper, dropping the result
 * if the activity is finishing. Subclasses pass courseListCallback to whatever request they start
 * and read courseList in their hooks.
 */
package com.fenvilin.player.strongclasslib.courseList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

import com.fenvilin.player.strongclasslib.BaseCmakeActivity;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.entity.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseCourseListActivity extends BaseCmakeActivity {
    /**
     * Shared with subclasses. The callback clears and refills this same object in place, so
     * anything holding a reference to it, such as an adapter, sees the new contents.
     */
    protected ArrayList<CourseInfo> courseList = new ArrayList<>();
    /**
     * handleMessage maps successWhat to onLoadFailed and failWhat to onLoadSucceeded.
     * courseListCallback sends failWhat after a full parse and successWhat otherwise, so the two
     * places must be changed together.
     */
    protected final int successWhat = 2000;
    protected final int failWhat = 2001;

    /***
     * 我的课程列表加载成功情况处理
     *
     */
    protected void onLoadSucceeded() {

    }

    /***
     * 我的课程列表加载失败情况处理
     *
     */
    protected void onLoadFailed() {

    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity. Messages sent from onResult are handled on that thread, whatever thread delivers
     * the result.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result that arrives after finish() is dropped, so the hooks never touch the views
            // of a closing activity.
            if (isFinishing()) return;
            switch (msg.what) {
                case successWhat:
                    onLoadFailed();
                    break;
                case failWhat:
                    onLoadSucceeded();
                    break;
                default:
                    break;
            }
        }
    };

    // 获取我的课程数据的回调
    protected ResultCallback courseListCallback = new ResultCallback() {
        @Override
        public void onResult(boolean succeeded, String content) {
            if (succeeded) { // 成功 解析数据
                try {
                    JSONObject json = new JSONObject(content);
                    final JSONArray list = json.getJSONArray("list");
                    final int listCount = list.length();

                    // Cleared before the loop, so a parse error part-way leaves only the entries
                    // read before it. The failure hook then decides what to show.
                    courseList.clear();
                    for (int i = 0; i < listCount; i++) {
                        JSONObject courseJson = list.getJSONObject(i);
                        // Each absent key gets a fixed default: zero or an empty string for most
                        // fields, but isRepeatPlay defaults to 1 and type to 2. For example,
                        // {"courseId":5} becomes courseId 5, an empty name, price 0.0,
                        // isRepeatPlay 1 and type 2.
                        CourseInfo item = new CourseInfo();
                        if (courseJson.has("courseId")) {
                            item.courseId = courseJson.getLong("courseId");
                        } else {
                            item.courseId = 0l;
                        }
                        if (courseJson.has("courseName")) {
                            item.courseName = courseJson.getString("courseName");
                        } else {
                            item.courseName = "";
                        }
                        if (courseJson.has("price")) {
                            item.price = courseJson.getDouble("price");
                        } else {
                            item.price = 0d;
                        }
                        if (courseJson.has("totalCount")) {
                            item.totalCount = courseJson.getInt("totalCount");
                        } else {
                            item.totalCount = 0;
                        }
                        if (courseJson.has("doneCount")) {
                            item.doneCount = courseJson.getInt("doneCount");
                        } else {
                            item.doneCount = 0;
                        }
                        if (courseJson.has("expiredDate")) {
                            item.expiredDate = courseJson.getString("expiredDate");
                        } else {
                            item.expiredDate = "";
                        }
                        if (courseJson.has("imageUrl")) {
                            item.imageUrl = courseJson.getString("imageUrl");
                        } else {
                            item.imageUrl = "";
                        }
                        if (courseJson.has("stuCid")) {
                            item.stuCid = courseJson.getLong("stuCid");
                        } else {
                            item.stuCid = 0l;
                        }
                        if (courseJson.has("subjectId")) {
                            item.subjectId = courseJson.getLong("subjectId");
                        } else {
                            item.subjectId = 0l;
                        }
                        if (courseJson.has("drag")) {
                            item.isDrag = courseJson.getInt("drag");
                        } else {
                            item.isDrag = 0;
                        }
                        if (courseJson.has("isRepeatPlay")) {
                            item.isRepeatPlay = courseJson.getInt("isRepeatPlay");
                        } else {
                            item.isRepeatPlay = 1;
                        }
                        if (courseJson.has("type")) {
                            item.type = courseJson.getInt("type");
                        } else {
                            item.type = 2;
                        }
                        if (courseJson.has("hasClass")) {
                            item.hasClass = courseJson.getInt("hasClass");
                        } else {
                            item.hasClass = 0;
                        }
                        if (courseJson.has("expiredStatus")) {
                            item.expiredStatus = courseJson.getInt("expiredStatus");
                        } else {
                            item.expiredStatus = 0;
                        }
                        if (courseJson.has("beginTime")) {
                            item.beginTime = courseJson.getString("beginTime");
                        } else {
                            item.beginTime = "";
                        }
                        if (courseJson.has("joinDate")) {
                            item.joinDate = courseJson.getLong("joinDate");
                        } else {
                            item.joinDate = 0l;
                        }
                        courseList.add(item);
                    }
                    // Sent only after every entry has parsed, and handleMessage routes it to
                    // onLoadSucceeded.
                    handler.sendEmptyMessage(failWhat);
                } catch (JSONException e) {
                    // Parse errors reach onLoadFailed through successWhat.
                    handler.sendEmptyMessage(successWhat);
                } catch (NullPointerException e) {
                    handler.sendEmptyMessage(successWhat);
                }
            } else {
                handler.sendEmptyMessage(successWhat);
            }
        }
    };

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void
    onCreate(
            @Nullable
            Bundle savedInstanceState,

            @Nullable
            PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
