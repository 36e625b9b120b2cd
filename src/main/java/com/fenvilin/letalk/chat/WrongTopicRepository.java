/*
 * Talks to the wrong-topic service for a child: it fetches the subject and time filters, a page of
 * wrong topics, a batch delete, and a check on whether one topic was deleted. Each request is
 * asynchronous through HttpManager2 and reports only by posting a WrongTopicEvent on the default
 * EventBus, so screens must be registered subscribers to see any result. Failures post
 * EVENT_ERRORT, except deletion, which posts EVENT_WRONG_DELETE_FAIL. The singleton also holds the
 * wrong topic currently selected and a cache of filter responses per student, which
 * requestChildCourseList fills.
 */
package com.fenvilin.letalk.chat;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.wrongtopic.WrongListInfo;
import com.fenvilin.letalk.http.rsp.wrongtopic.WrongFilterResponse;
import com.fenvilin.letalk.http.rsp.wrongtopic.WrongListResponse;
import com.fenvilin.letalk.imservice.event.WrongTopicEvent;
import com.fenvilin.letalk.imservice.event.WrongTopicEvent.WrongTopicAction;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.entity.ChildInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题列表的数据操作
 */
public class WrongTopicRepository {

    private static WrongTopicRepository instance;

    /**
     * The selected item is shared through the singleton between whichever callers set and read it.
     */
    private WrongListInfo currentWrongInfo;

    /**
     * Keyed by student id and written only after a successful filter response; nothing here clears
     * it.
     */
    private LongSparseArray<WrongFilterResponse> childCourseCache = new LongSparseArray<>();

    private WrongTopicRepository() {

    }

    /**
     * Creates the single instance on first use, with a second null check inside the lock.
     */
    public static WrongTopicRepository getInstance(){
        if(instance == null){
            synchronized (WrongTopicRepository.class){
                if(instance == null){
                    instance = new WrongTopicRepository();
                }
            }
        }
        return instance;
    }

    public WrongListInfo getCurrentWrongInfo() {
        return currentWrongInfo;
    }

    public void setCurrentWrongInfo(WrongListInfo info) {
        this.currentWrongInfo = info;
    }

    public WrongFilterResponse getCachedChildCourse(long studentId) {
        // Returns null when the cache is empty or holds no entry for this student.
        return childCourseCache.size() == 0 ? null : childCourseCache.get(studentId);
    }

    public void requestChildCourseList(final ChildInfo childInfo) {
        // A null child logs and returns without posting any event, so listeners receive nothing.
        if (childInfo == null) {
            Debugger.d("WrongTopicRepository", "getChildCourseList info is null");
            return;
        }
        // 参数
        Map<String, String> params = new HashMap<>();
        // A GET request carrying the login token as ticket, the service and method names, and the
        // student id as a string.
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("_s", "wrongtopic");
        params.put("_m", "querySubjectsAndTimes");
        params.put("studentId", "" + childInfo.getStudentId());
        // 网络请求
        try {
            HttpManager2.getInstance().getWithParams(
                    "https://api.service.example/api/w/invoke.htm",
                    params,
                    new HttpManager2.KeyedItem(16408L, null),
                    new HttpManager2.SimpleCallback() {
                        @Override
                        public void onResponseText(HttpManager2.KeyedItem item, String result) {
                            // An empty response is only logged; no event is posted, so listeners
                            // are not told of the failure.
                            if (TextUtils.isEmpty(result)) {
                                Debugger.d("WrongTopicRepository", "get getChildCourseList fail json is null");
                            } else {
                                // 结果
                                WrongFilterResponse response = JsonParser.parseResult(result, WrongFilterResponse.class);
                                // 发送消息
                                EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_GET_ALL_CHOOSE, response, childInfo));
                                // Replaces any earlier entry for the same student; this happens
                                // after the event has been posted.
                                childCourseCache.put(childInfo.getStudentId(), response);
                            }

                        }

                        @Override
                        public void onResponse(HttpManager2.KeyedItem item) {
                            // 消息发送
                            EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_ERRORT));
                            Debugger.d("WrongTopicRepository", "get getChildCourseList onFailure");
                        }
                    });
        } catch (Exception e) {
            // 消息发送
            EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_ERRORT));
            Debugger.d("WrongTopicRepository", "get getChildCourseList fail e:" + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public void requestWrongTopicList(long studentId, int subjectId, long startTime, long endTime, final String orders) {
        Debugger.d("WrongTopicRepository", "req getWrongTopTicList start childId:" + studentId
                + ":subjectId:" + subjectId + ":startTime:" + startTime + ";endTime:" + endTime + ":orders:" + orders);
        // 参数
        Map<String, Object> params = new HashMap<>();
        params.put("studentId", studentId);
        params.put("pageSize", 21);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("orders", orders);
        // A subjectId of -1 sends null for subjectId; any other value, such as 3, is sent as is.
        if (subjectId == -1) {
            params.put("subjectId", null);
        } else {
            params.put("subjectId", subjectId);
        }

        // 请求
        HttpManager2.getInstance().postJson(
                "https://api.service.example/api/w/invoke.htm",
                "wrongtopic",
                "wrongtopicsPage",
                params,
                new HttpManager2.KeyedItem(16409L, null),
                new HttpManager2.SimpleCallback() {
                    @Override
                    public void onResponseText(HttpManager2.KeyedItem item, String result) {
                        // 结果
                        List<WrongListInfo> wrongList = JsonParser.parseResult(result, WrongListResponse.class).getWrongList();
                        // 发送消息
                        EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_GET_WRONG_LIST_DATA, wrongList, orders));
                    }

                    @Override
                    public void onResponse(HttpManager2.KeyedItem item) {
                        // 发送消息
                        EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_ERRORT));
                    }
                });
    }

    @SuppressWarnings("unchecked")
    public void deleteWrongTopics(long childId, final List<WrongListInfo> infos) {
        // A null or empty list returns at once, with no request and no event.
        if (infos == null || infos.size() == 0) {
            return;
        }
        // The ids are joined with commas and no trailing comma: ids 11, 12 and 13 become
        // "11,12,13".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < infos.size(); i++) {
            buffer.append(infos.get(i).getInfo().wrongId);
            if (i != infos.size() - 1) {
                buffer.append(",");
            }
        }
        Debugger.d("WrongTopicRepository", "req deleteWrong start childId:" + childId + ":infos size:"
                + infos.size() + ";buffer:" + buffer.toString());

        // 参数
        Map<String, Object> params = new HashMap<>();
        params.put("studentId", childId);
        params.put("wrongIds", buffer.toString());
        // 请求
        HttpManager2.getInstance().postJson(
                "https://api.service.example/api/w/invoke.htm",
                "wrongtopic",
                "wrongtopicsBatch",
                params,
                new HttpManager2.KeyedItem(16416L, null),
                new HttpManager2.SimpleCallback() {
                    @Override
                    public void onResponseText(HttpManager2.KeyedItem item, String result) {
                        Debugger.d("WrongTopicRepository", "click delete wrong success");
                        // 发送消息
                        EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_WRONG_DELETE, infos));
                    }

                    @Override
                    public void onResponse(HttpManager2.KeyedItem item) {
                        Debugger.d("WrongTopicRepository", "delete wrong fail");
                        // 发送消息
                        EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_WRONG_DELETE_FAIL));
                    }
                });
    }

    /**
     * info must not be null, since its wrongId is read while the parameters are built.
     */
    public void checkWrongDeleted(final WrongListInfo info, long childId) {
        // 参数
        Map<String, String> params = new HashMap<>();
        params.put("ticket", IMLoginManager.getInstance().getToken());
        params.put("_s", "wrongtopic");
        params.put("_m", "wrongtopicsExist");
        params.put("wrongId", info.getInfo().wrongId);
        params.put("studentId", "" + childId);
        // 请求
        try {
            // A GET to the wrongtopicsExist method; the reply is read below as JSON with success,
            // code and data fields.
            HttpManager2.getInstance().getWithParams(
                    "https://api.service.example/api/w/invoke.htm",
                    params,
                    new HttpManager2.KeyedItem(16417L, null),
                    new HttpManager2.SimpleCallback() {
                        @Override
                        public void onResponseText(HttpManager2.KeyedItem item, String result) {
                            if (TextUtils.isEmpty(result)) {
                                Debugger.d("WrongTopicRepository", "get checkWrongIsDelete fail json is null");
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    boolean success = jsonObject.optBoolean("success");
                                    int code = jsonObject.optInt("code");
                                    // Only success=true together with code 200 is accepted;
                                    // anything else, including missing fields, posts the error
                                    // event.
                                    if (success && code == 200) {
                                        // The boolean data field is passed on as is; if it is
                                        // missing, optBoolean gives false.
                                        boolean isDelete = jsonObject.optBoolean("data");  // 是否删除
                                        // 发送消息
                                        EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_WRONG_IS_DELETE, isDelete, info));
                                    } else {
                                        // 发送消息
                                        EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_ERRORT));
                                    }
                                } catch (JSONException e) {
                                    Debugger.d("WrongTopicRepository", "e:" + e.getMessage());
                                    // 发送消息
                                    EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_ERRORT));
                                }
                            }

                        }

                        @Override
                        public void onResponse(HttpManager2.KeyedItem item) {
                            // 发送消息
                            EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_ERRORT));
                            Debugger.d("WrongTopicRepository", "get checkWrongIsDelete onFailure");
                        }
                    });
        } catch (Exception e) {
            // 发送消息
            EventBus.getDefault().post(new WrongTopicEvent(WrongTopicAction.EVENT_ERRORT));
            Debugger.d("WrongTopicRepository", "get checkWrongIsDelete fail e:" + e.getMessage());
        }
    }
}
