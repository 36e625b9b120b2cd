/*
 * Wraps the OA form endpoints behind a lazily created singleton whose request methods report
 * results through the default EventBus instead of return values. Each method builds a query map,
 * and for writes a JSON body from a second map, obtains an HttpApi from the Retrofit instance held
 * by HttpManager2, and enqueues the call. The callback reads the whole body, parses it with
 * JsonParser into a typed response, and posts a FormEvent whose action is a SUCCESS value carrying
 * the payload or a FAIL value that may carry the server message and code. reqFormSearch differs:
 * it blocks on execute() and feeds an RxJava Emitter. Since EventBus delivers a plain post only to
 * subscribers registered at that moment, a screen must register before it starts a request.
 */
package com.fenvilin.letalk.chat;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.ApproveRecord;
import com.fenvilin.letalk.http.entity.oa.form.ApprovalStep;
import com.fenvilin.letalk.http.entity.oa.form.ApproveRequest;
import com.fenvilin.letalk.http.rsp.attendance.ApprovalFormDetailResponse;
import com.fenvilin.letalk.http.rsp.attendance.ContentResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormDetailResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormItemPageResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormPagedListResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormRecordListResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormSummaryListResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormTemplateResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormValueListResponse;
import com.fenvilin.letalk.http.rsp.attendance.IgnoredBodyResponse;
import com.fenvilin.letalk.http.rsp.attendance.IntResponse;
import com.fenvilin.letalk.imservice.event.FormEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;

import de.greenrobot.event.EventBus;

import io.reactivex.Emitter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no per-request state: every method builds new parameter maps and a new HttpApi from
 * retrofit.create, so overlapping calls share nothing here except the two holder fields, which no
 * request method reads or writes.
 */
public class OaFormRepository {
    private final static String TAG = "OaFormRepository";

    /**
     * volatile guarantees that a thread seeing a non-null reference also sees the fully
     * constructed object; the unlocked first null check in getInstance depends on that, since
     * without it a reader could observe a partly built instance.
     */
    private static volatile OaFormRepository instance;
    /**
     * Plain holder exposed through getFormList and setFormList; the request methods never fill it,
     * because list results travel inside FormEvent objects, so it holds only what a caller stores.
     */
    private List<ApproveRecord> formList = new ArrayList<>();
    /**
     * Starts as an empty FormTemplateResponse, so getFormTemplate returns non-null until
     * setFormTemplate is given null; reqFormTemplateById posts its result in an event and leaves
     * this field untouched.
     */
    private FormTemplateResponse formTemplate = new FormTemplateResponse();

    private OaFormRepository() {
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * lock is taken only while it is still null.
     */
    public static OaFormRepository getInstance() {
        if (null == instance) {
            synchronized (OaFormRepository.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // the second to enter must reuse the instance the first created rather than
                // replace it.
                if (null == instance) {
                    instance = new OaFormRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes are seen by every
     * other user of the singleton.
     */
    public List<ApproveRecord> getFormList() {
        return formList;
    }

    /**
     * Stores the reference as given, including null; later getFormList calls return this same
     * object.
     */
    public void setFormList(List<ApproveRecord> formList) {
        this.formList = formList;
    }

    public FormTemplateResponse getFormTemplate() {
        return formTemplate;
    }

    /**
     * Replaces the holder reference as given; passing null makes getFormTemplate return null from
     * then on.
     */
    public void setFormTemplate(FormTemplateResponse formTemplate) {
        this.formTemplate = formTemplate;
    }


    /**
     * Fetches the user's form list asynchronously and returns at once; the outcome arrives later
     * as a GET_FORM_LIST_SUCCESS or GET_FORM_LIST_FAIL event posted from inside the Retrofit
     * callback.
     */
    public void reqFormList(long organizatId, long departId, long userId) {
        Debugger.d(TAG, "reqFormList start");
        // Query parameters: the three ids plus _s, _m and device, which are fixed strings here; _m
        // matches the last path segment of the URL used below.
        Map<String,Object> params = new HashMap<>();
        params.put("orgId",organizatId);
        params.put("dptId",departId);
        params.put("lekeUserId",userId);
        params.put("_s","oa");
        params.put("_m","getUserFormList");
        params.put("device","android");
        // The token is read from IMLoginManager when the request is built, so a call made before
        // login or after logout carries whatever token that manager holds at that moment.
        params.put("ticket", IMLoginManager.getInstance().getToken());

        // A new HttpApi implementation is created from the shared Retrofit instance on every call;
        // nothing is cached in this class.
        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        Call<ResponseBody> call = api.getWithParams("https://oa.example/oaapi/userapply/getUserFormList.htm",params);
        // enqueue hands the request to OkHttp's dispatcher and returns before any response exists;
        // I/O errors and cancellation are delivered to onFailure rather than thrown here.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Debugger.d(TAG, "reqFormList code:" + (response == null ? "null" : response.code()));
                // Only this list call checks for a null response. A non-2xx status posts the fail
                // event, here as in the other asynchronous calls that have one.
                if (response != null && response.isSuccessful()) {
                    FormEvent event;
                    try {
                        // bytes() reads the entire body into memory and closes it, so the body
                        // cannot be read a second time; the text is decoded with the platform
                        // default charset rather than one taken from the response headers.
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        // A null parse result and a result with success false both fall to the
                        // FAIL branch below.
                        FormValueListResponse  fListRsp  = JsonParser.parseResult(jsonString, FormValueListResponse.class);
                        if (fListRsp != null && fListRsp.success) {
                            // The success event carries fListRsp.getItems() directly; nothing is
                            // copied into the formList field.
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_LIST_SUCCESS, fListRsp.getItems());
                        }else {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_LIST_FAIL);
                            // message and code are copied only when a parsed response exists; when
                            // parsing gave null the FAIL event leaves title and index unset.
                            if (fListRsp != null) {
                                event.setTitle(fListRsp.message);
                                // Worked example: a body parsed as success false, message "denied"
                                // and code "403" gives a FAIL event with title "denied" and index
                                // 403. A null or non-decimal code makes parseInt throw
                                // NumberFormatException.
                                event.setIndex(Integer.parseInt(fListRsp.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        Debugger.e(TAG, "reqFormList e:" + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.GET_FORM_LIST_FAIL);
                    }
                    // Single post for every 2xx outcome; event is assigned on each path through
                    // the try and catch, which is why it is declared before the try.
                    EventBus.getDefault().post(event);
                } else {
                    // Non-2xx status codes post a bare FAIL event without reading the error body,
                    // so no message or code reaches subscribers.
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_FORM_LIST_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached for I/O failures and cancellation; t is only logged, and subscribers get
                // the same bare FAIL event as for a non-2xx status.
                Debugger.e(TAG, "reqFormList, Throwable is  " + t);
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_FORM_LIST_FAIL));
            }
        });
    }

    /**
     * Fetches the number of forms waiting for this user. Unlike the list calls it posts only on
     * success: a non-2xx status, an unsuccessful or unparsable body, or a network failure posts
     * nothing, so a subscriber waiting on this count hears no event at all.
     */
    public void reqWillHandleFormCount(long companyId, long departId, long userId){
        Debugger.d(TAG, "reqWillHandleFormCount start");
        Map<String,Object> params = new HashMap<>();
        params.put("orgId",companyId);
        params.put("dptId",departId);
        params.put("lekeUserId",userId);
        params.put("_s","oa");
        params.put("_m","getUserTodoTotalNum");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());


        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        Call<ResponseBody> call = api.getWithParams("https://oa.example/oaapi/userapply/getUserTodoTotalNum.htm",params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // No else branch here: a non-2xx response is dropped without any event.
                if (response.isSuccessful()){
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        Debugger.d(TAG, "reqWillHandleFormCount jsonString:" + jsonString);
                        IntResponse result = JsonParser.parseResult(jsonString, IntResponse.class);
                        // When result is null or success is false, no event is built or posted.
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_WILL_HANDLE_COUNT_SUCCESS);
                            // Whatever getValue returns is forwarded through setHandleCount
                            // without range checks, so zero or a negative value reaches
                            // subscribers unchanged.
                            event.setHandleCount(result.getValue());
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "reqWillHandleFormCount e:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure is logged only; no event is posted.
                Debugger.e(TAG, "reqWillHandleFormCount, Throwable is  " + t);
            }
        });
    }

    /**
     * Fetches one page of forms the user has submitted. type is not sent to the server; it is
     * copied onto every posted event as the approve status, and that value is what separates this
     * list's events from the two other paged lists, which post the same GET_FORM_SEND_LIST
     * actions.
     */
    public void reqMySendFormList(long organizatId, long departId, long userId, int page, int type) {
        Debugger.d(TAG, "reqMySendFormList start;pageIndex:" + page);
        Map<String,Object> params = new HashMap<>();
        params.put("orgId",organizatId);
        params.put("dptId",departId);
        params.put("lekeUserId",userId);
        // pageIndex is forwarded unchanged and pageSize is fixed at 30, the same in all three
        // paged list calls, so caller-side paging must use that size.
        params.put("pageIndex",page);
        params.put("pageSize",30);
        params.put("_s","oa");
        params.put("_m","getMyApplyFormList");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        Call<ResponseBody> call = api.getWithParams("https://oa.example/oaapi/userapply/getMyApplyFormList.htm",params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "reqMySendFormList code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        // Parsed as FormPagedListResponse, while the to-do and completed lists use
                        // FormItemPageResponse; both are read through getItems and getCurPage.
                        FormPagedListResponse result = JsonParser.parseResult(jsonString, FormPagedListResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_SUCCESS);
                            event.setItems(result.getItems());
                            // setMaxCount receives the value returned by getCurPage, as in the
                            // other two paged lists.
                            event.setMaxCount(result.getCurPage());
                        } else {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        Debugger.e(TAG, "reqMySendFormList e:" + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                    }

                    // Set after the try so that success, server-side failure and parse failure all
                    // carry the caller's type.
                    event.setApproveStatus(type);
                    EventBus.getDefault().post(event);
                } else {
                    // The non-2xx path builds its own FAIL event because the one above is scoped
                    // to the other branch; it too carries type.
                    FormEvent event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                    event.setApproveStatus(type);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "reqMySendFormList, Throwable is  " + t);
                // Failure events also carry type, so a subscriber filtering on approve status sees
                // the failure for its own list.
                FormEvent event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                event.setApproveStatus(type);
                EventBus.getDefault().post(event);
            }
        });

    }

    /**
     * Fetches one page of forms awaiting this user's action. It posts the same GET_FORM_SEND_LIST
     * actions as reqMySendFormList, so the type copied into the approve status is what tells the
     * two results apart.
     */
    public void reqWillConfirmFormList(long organizatId, long departId, long userId, int page, int type) {
        Debugger.d(TAG, "reqWillConfirmFormList start");
        Map<String,Object> params = new HashMap<>();
        params.put("orgId",organizatId);
        params.put("dptId",departId);
        params.put("lekeUserId",userId);
        params.put("pageIndex",page);
        params.put("pageSize",30);
        params.put("_s","oa");
        // Only _m and the URL differ from the other paged lists; the remaining query keys are
        // identical.
        params.put("_m","getMyTodoFormList");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        Call<ResponseBody> call = api.getWithParams("https://oa.example/oaapi/userapply/getMyTodoFormList.htm",params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "reqWillConfirmFormList code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        // FormItemPageResponse is shared with reqAlreadyFormList.
                        FormItemPageResponse result = JsonParser.parseResult(jsonString, FormItemPageResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_SUCCESS);
                            event.setItems(result.getItems());
                            event.setMaxCount(result.getCurPage());
                        } else {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        Debugger.e(TAG, "reqWillConfirmFormList e:" + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                    }

                    // As in reqMySendFormList, type is attached on every outcome, including the
                    // parse-failure path.
                    event.setApproveStatus(type);
                    EventBus.getDefault().post(event);
                } else {
                    FormEvent event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                    event.setApproveStatus(type);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "reqMySendFormList, Throwable is  " + t);
                FormEvent event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                event.setApproveStatus(type);
                EventBus.getDefault().post(event);
            }
        });

    }

    /**
     * Fetches one page of completed forms. Request building, parsing and event handling match
     * reqWillConfirmFormList step for step; only _m and the URL differ, and type again travels
     * only inside the events.
     */
    public void reqAlreadyFormList(long organizatId, long departId, long userId, int page, int type) {
        Debugger.d(TAG, "reqAlreadyFormList start");

        Map<String,Object> params = new HashMap<>();
        params.put("orgId",organizatId);
        params.put("dptId",departId);
        params.put("lekeUserId",userId);
        params.put("pageIndex",page);
        params.put("pageSize",30);
        params.put("_s","oa");
        params.put("_m","getCompleteForm");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        Call<ResponseBody> call = api.getWithParams("https://oa.example/oaapi/userapply/getCompleteForm.htm",params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "reqAlreadyFormList code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        FormItemPageResponse result = JsonParser.parseResult(jsonString, FormItemPageResponse.class);
                        // Success requires both a parsed object and its success flag; an HTTP 200
                        // with success false still produces a FAIL event.
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_SUCCESS);
                            event.setItems(result.getItems());
                            event.setMaxCount(result.getCurPage());
                        } else {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        Debugger.e(TAG, "reqAlreadyFormList e:" + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                    }

                    event.setApproveStatus(type);
                    EventBus.getDefault().post(event);
                } else {
                    FormEvent event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                    event.setApproveStatus(type);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "reqAlreadyFormList, Throwable is  " + t);
                FormEvent event = new FormEvent(FormEvent.FormAction.GET_FORM_SEND_LIST_FAIL);
                event.setApproveStatus(type);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Fetches the approved nodes of the form identified by rowId. On success the whole parsed
     * response is handed to subscribers through setSummaryListResponse.
     */
    public void reqBackNodeList(long companyId, long rowId, long userId) {
        Debugger.d(TAG, "getBackNodeList start");
        // The query carries rowId where the list calls send the department id.
        Map<String,Object> params = new HashMap<>();
        params.put("orgId",companyId);
        params.put("rowId",rowId);
        params.put("lekeUserId",userId);
        params.put("_s","oa");
        params.put("_m","getApprovedNodeList");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());
        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        Call<ResponseBody> call = api.getWithParams("https://oa.example/oaapi/userapply/getApprovedNodeList.htm",params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status skips parsing and posts a bare GET_BACK_NODE_LIST_FAIL.
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "getBackNodeList code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        FormSummaryListResponse result = JsonParser.parseResult(jsonString, FormSummaryListResponse.class);

                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.GET_BACK_NODE_LIST_SUCCESS);
                            event.setSummaryListResponse(result);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.GET_BACK_NODE_LIST_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                // Same code handling as the list calls: a numeric code becomes the
                                // index, while a non-numeric one drops into the catch and the
                                // message is discarded.
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        Debugger.e(TAG, "getBackNodeList e:" + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.GET_BACK_NODE_LIST_FAIL);
                    }

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_BACK_NODE_LIST_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getBackNodeList, Throwable is  " + t);
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_BACK_NODE_LIST_FAIL));
            }
        });
    }

    /**
     * Runs a search synchronously and reports through obs instead of the EventBus. symbol becomes
     * _m and action is the full request URL, so one method serves several search endpoints chosen
     * by the caller. Any HTTP response ends in onComplete; any exception ends in onError.
     */
    public Call<ResponseBody> reqFormSearch(long organizatId, long departId, long userId, String key, String symbol, String action, Emitter<FormRecordListResponse> obs) {
        Debugger.d(TAG, "reqFormSearch start");
        Map<String,Object> params = new HashMap<>();
        params.put("orgId",organizatId);
        params.put("dptId",departId);
        params.put("lekeUserId",userId);
        params.put("searchKeyword",key);
        params.put("_s","oa");
        params.put("_m",symbol);
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        // Stays null if creating the call throws, in which case null is returned after onError.
        Call<ResponseBody> call = null;
        try {
            call = HttpManager2.getInstance().retrofit.create(HttpApi.class).getWithParams(action,params);
            // execute() runs the request synchronously and blocks the calling thread, so this
            // method must be called off the Android main thread. The emitter callbacks run on
            // that same thread before the method returns.
            Response<ResponseBody> response = call.execute();
            Debugger.d(TAG, "reqFormSearch code:" + response.code());
            // A non-2xx status emits no value, only onComplete, so subscribers see an empty stream
            // rather than an error.
            if (response.isSuccessful()) {
                String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                FormRecordListResponse result = JsonParser.parseResult(jsonString, FormRecordListResponse.class);
                // The parsed result is emitted without checking its success flag, unlike the
                // EventBus methods, so the consumer must inspect it.
                obs.onNext(result);
            }
            obs.onComplete();
        } catch (Exception e) {
            Debugger.d(TAG, "reqFormSearch e:" + e.getMessage());
            // Only the message survives: the new Throwable has neither the original exception type
            // nor a cause.
            obs.onError(new Throwable(e.getMessage()));
        }
        // The returned call has already run to completion, because execute() returned above.
        return call;
    }

    /**
     * Fetches a form template. Only the four id values are sent; this query has no _s, _m, device
     * or ticket entry.
     */
    public void reqFormTemplateById(long companyId, long tempId, long userId, long formId) {
        Debugger.d(TAG, "getFormTemplateById start");
        Map<String,Object> params = new HashMap<>();
        params.put("orgId",companyId);
        params.put("templateId",tempId);
        params.put("lekeUserId",userId);
        params.put("dptId",formId);

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        Call<ResponseBody> call = api.getWithParams("https://oa.example/oaapi/userapply/getFormTemplateById.htm",params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "getFormTemplateById code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        FormTemplateResponse result = JsonParser.parseResult(jsonString, FormTemplateResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_TEMP_LATE_BYID_SUCCESS);
                            // The whole parsed template goes into the event; the formTemplate
                            // field is not updated.
                            event.setTemplateResponse(result);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_TEMP_LATE_BYID_FATL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        Debugger.e(TAG, "getFormTemplateById e:" + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.GET_FORM_TEMP_LATE_BYID_FATL);
                    }

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_FORM_TEMP_LATE_BYID_FATL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getFormTemplateById, Throwable is  " + t);
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_FORM_TEMP_LATE_BYID_FATL));
            }
        });
    }

    /**
     * Approves a form. The query carries only the fixed _s, _m, device and ticket values, the form
     * data goes in a JSON body, and the acting user id comes from IMLoginManager rather than from
     * info. The outcome posts FORM_APPROVAL_SUCCESS or FORM_APPROVAL_FAIL.
     */
    public void submitFormPass(ApproveRequest info) {
        Debugger.d(TAG, "submitFormPass start");
        // A null info returns without any request or event, so a subscriber waiting for a
        // FORM_APPROVAL action receives nothing.
        if (info == null) {
            Debugger.e(TAG, "submitFormPass info is null");
            return;
        }

        Map<String,Object> params = new HashMap<>();
        params.put("_s","oa");
        params.put("_m","submitApprovePass");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        Map<String, Object> paramsPost = new HashMap<>();
        paramsPost.put("orgId", info.getOrgId());
        paramsPost.put("dptId", info.getDptId());
        // lekeUserId comes from getPeerId of the logged-in session; no user id is read from info.
        paramsPost.put("lekeUserId", IMLoginManager.getInstance().getPeerId());
        paramsPost.put("approveOption", info.getApproveOption());
        paramsPost.put("rowId", info.getRowId());
        // The approver list is put into the map as an object and serialized by JsonParser.toJson
        // along with the scalar fields, so its JSON shape follows ApprovalStep.
        paramsPost.put("selectApproveUserList", info.getSelectApproveUserList());

        String  param = JsonParser.toJson(paramsPost);
        // The media type declares utf-8, so OkHttp encodes the JSON string as UTF-8 bytes.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8")
                ,  param
        );

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        // postBody sends params as query values and body as the request body in one request; the
        // Call is enqueued directly without being kept.
        api.postBody("https://oa.example/oaapi/userapply/submitApprovePass.htm",params,body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "submitFormRefuse code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(),Charset.defaultCharset());
                        // Parsed as IgnoredBodyResponse: only success, message and code decide the
                        // event, and no payload is attached.
                        IgnoredBodyResponse result = JsonParser.parseResult(jsonString, IgnoredBodyResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.FORM_APPROVAL_SUCCESS);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (Exception e) {
                        Debugger.e(TAG, "submitFormPass, Throwable is  " + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL);
                    }
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "submitFormPass, Throwable is  " + t);
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL));
            }
        });
    }

    /**
     * Rejects a form. Built like submitFormPass but with a different _m and URL and without
     * selectApproveUserList in the body; it posts the same FORM_APPROVAL actions, so the action
     * alone does not show whether a pass or a reject finished.
     */
    public void submitFormRefuse(ApproveRequest info) {
        Debugger.d(TAG, "submitFormRefuse start");
        if (info == null) {
            Debugger.e(TAG, "submitFormRefuse info is null");
            return;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("_s","oa");
        params.put("_m","rejectSubmitForm");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        Map<String, Object> paramsPost = new HashMap<>();
        paramsPost.put("orgId", info.getOrgId());
        paramsPost.put("dptId", info.getDptId());
        paramsPost.put("lekeUserId", IMLoginManager.getInstance().getPeerId());
        paramsPost.put("approveOption", info.getApproveOption());
        // approveOption and rowId are passed through from info without checks.
        paramsPost.put("rowId", info.getRowId());

        String  param = JsonParser.toJson(paramsPost);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8")
                ,  param
        );
        HttpApi  api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        api.postBody("https://oa.example/oaapi/userapply/rejectSubmitForm.htm",params,body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "submitFormRefuse code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(),Charset.defaultCharset());
                        IgnoredBodyResponse result = JsonParser.parseResult(jsonString, IgnoredBodyResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.FORM_APPROVAL_SUCCESS);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (Exception e) {
                        Debugger.e(TAG, "submitFormRefuse, Throwable is  " + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL);
                    }
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "submitFormRefuse, Throwable is  " + t);
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL));
            }
        });
    }

    /**
     * Sends a form back. nodeIndex and userId are added to the body as nodeIndex and returnUserId;
     * it posts the same FORM_APPROVAL actions as the pass and reject calls.
     */
    public void submitFormBack(ApproveRequest info, long nodeIndex, long userId) {
        Debugger.d(TAG, "submitFormBack start");
        if (info == null) {
            Debugger.e(TAG, "submitFormBack info is null");
            return;
        }

        Map<String,Object> params = new HashMap<>();
        params.put("_s","oa");
        params.put("_m","returnSubmitForm");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        Map<String, Object> paramsPost = new HashMap<>();
        paramsPost.put("orgId", info.getOrgId());
        paramsPost.put("dptId", info.getDptId());
        paramsPost.put("lekeUserId", IMLoginManager.getInstance().getPeerId());
        paramsPost.put("approveOption", info.getApproveOption());
        paramsPost.put("rowId", info.getRowId());
        // These two arguments are the only body fields not taken from info or IMLoginManager.
        paramsPost.put("nodeIndex", nodeIndex);
        paramsPost.put("returnUserId", userId);

        String  param = JsonParser.toJson(paramsPost);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8")
                ,  param
        );

        HttpApi  api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        api.postBody("https://oa.example/oaapi/userapply/returnSubmitForm.htm",params,body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "submitFormBack code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(),Charset.defaultCharset());
                        IgnoredBodyResponse result = JsonParser.parseResult(jsonString, IgnoredBodyResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.FORM_APPROVAL_SUCCESS);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (Exception e) {
                        Debugger.e(TAG, "submitFormBack, Throwable is  " + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL);
                    }
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "submitFormBack, Throwable is  " + t);
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.FORM_APPROVAL_FAIL));
            }
        });
    }

    /**
     * Loads one submitted form by rowId for viewing. Only orgId and rowId are sent, with no
     * ticket. On success the parsed detail is attached through setApprovalDetailResponse.
     */
    public void getFormPreview(long organizatId, long rowId) {
        Debugger.d(TAG, "getFormPriview start");
        Map<String,Object> params = new HashMap<>();
        params.put("orgId",organizatId);
        params.put("rowId",rowId);

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        Call<ResponseBody> call = api.getWithParams("https://oa.example/oaapi/userapply/getUserApplyFormById.htm",params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "getFormPriview code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        ApprovalFormDetailResponse result = JsonParser.parseResult(jsonString, ApprovalFormDetailResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_PRIVIEW_SUCCESS);
                            event.setApprovalDetailResponse(result);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.GET_FORM_PRIVIEW_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        Debugger.e(TAG, "getFormPriview e:" + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.GET_FORM_PRIVIEW_FAIL);
                    }

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_FORM_PRIVIEW_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getFormPriview, Throwable is  " + t);
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_FORM_PRIVIEW_FAIL));
            }
        });
    }

    //申请表单失效
    public void invalidUserForm(long userId, long companyId,long rowId, String type){
        // Query values are fixed apart from the ticket; the identity of the form travels in the
        // JSON body below.
        Map<String,Object> params = new HashMap<>();
        params.put("_s","oa");
        params.put("_m","addGuideOpinions");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        Map<String,Object> paramsPost = new HashMap<>();
        paramsPost.put("lekeUserId", userId);
        paramsPost.put("orgId", companyId);
        paramsPost.put("rowId", rowId);
        paramsPost.put("templateId",type);

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        String  param = JsonParser.toJson(paramsPost);
        // postJson takes the query map and a JSON RequestBody built inline with the same utf-8
        // media type as the submit calls.
        Call<ResponseBody> call = api.postJson("https://oa.example/oaapi/userapply/invalidUserForm.htm",params,
                RequestBody.create( MediaType.parse("application/json; charset=utf-8"),param));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(),Charset.defaultCharset());
                        ContentResponse  result = JsonParser.parseResult(jsonString, ContentResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.INVALID_FORM_SUCCESS);
                            // The parsed ContentResponse is attached through setApprovalResponse,
                            // the same setter isCanApprove, addUserForm and updateUserForm use.
                            event.setApprovalResponse(result);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.INVALID_FORM_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        event = new FormEvent(FormEvent.FormAction.INVALID_FORM_FAIL);
                    }

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.INVALID_FORM_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.INVALID_FORM_FAIL));
            }
        });
    }

    //申请表单能否审批
    public void isCanApprove(long userId, long companyId,long rowId, int type){
        // Checks whether the form can be approved. The int type goes into the body under the key
        // type, and the result arrives as IS_CAN_APPROVE_SUCCESS with the parsed ContentResponse
        // or as IS_CAN_APPROVE_FAIL.
        Map<String,Object> params = new HashMap<>();
        params.put("_s","oa");
        params.put("_m","addGuideOpinions");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        Map<String,Object> paramsPost = new HashMap<>();
        paramsPost.put("lekeUserId", userId);
        paramsPost.put("orgId", companyId);
        paramsPost.put("rowId", rowId);
        paramsPost.put("type",type);

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        String  param = JsonParser.toJson(paramsPost);
        Call<ResponseBody> call = api.postJson("https://oa.example/oaapi/userapply/IsCanApprove.htm ",params,
                RequestBody.create( MediaType.parse("application/json; charset=utf-8"),param));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(),Charset.defaultCharset());
                        ContentResponse  result = JsonParser.parseResult(jsonString, ContentResponse.class);
                        // Success here means the server answered with success true; the actual
                        // answer is left for the subscriber to read from the attached response.
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.IS_CAN_APPROVE_SUCCESS);
                            event.setApprovalResponse(result);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.IS_CAN_APPROVE_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        event = new FormEvent(FormEvent.FormAction.IS_CAN_APPROVE_FAIL);
                    }

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.IS_CAN_APPROVE_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.IS_CAN_APPROVE_FAIL));
            }
        });
    }

    /**
     * Creates a new form from content the caller has already serialized. Unlike the other writes,
     * every id arrives as a String and goes into the body as given. The result posts
     * ADD_FORM_TEMP_SUCCESS with the parsed ContentResponse or ADD_FORM_TEMP_FATL.
     */
    public void addUserForm(String dptId, String formContent, String lekeUserId, String orgId,  String shortContent, List<ApprovalStep> selectApproveUserList, String templateId){
        Map<String,Object> params = new HashMap<>();
        params.put("_s","oa");
        params.put("_m","addGuideOpinions");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        Map<String,Object> paramsPost = new HashMap<>();
        paramsPost.put("dptId",dptId);
        // formContent and shortContent must not be null: toString() is called on both here, so a
        // null throws NullPointerException on the caller's thread before any request is made.
        paramsPost.put("formContent", formContent.toString());
        paramsPost.put("lekeUserId", lekeUserId);
        paramsPost.put("orgId", orgId);
        paramsPost.put("shortContent", shortContent.toString());
        // The approver list goes into the map unchanged and is serialized with the rest of the
        // body by JsonParser.toJson.
        paramsPost.put("selectApproveUserList", selectApproveUserList);
        paramsPost.put("templateId",templateId);

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        String param = JsonParser.toJson(paramsPost);
        Call<ResponseBody> call = api.postJson("https://oa.example/oaapi/userapply/addUserForm.htm",params,
                RequestBody.create( MediaType.parse("application/json; charset=utf-8"),param));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(),Charset.defaultCharset());
                        ContentResponse  result = JsonParser.parseResult(jsonString, ContentResponse.class);
                        if (result != null && result.success) {
                            // addUserForm and updateUserForm post the same two actions, so one
                            // subscriber branch handles both.
                            event = new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_SUCCESS);
                            event.setApprovalResponse(result);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_FATL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        event = new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_FATL);
                    }

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_FATL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_FATL));
            }
        });
    }

    /**
     * Updates an existing form. It matches addUserForm except that rowId replaces dptId in the
     * body, and it posts the same ADD_FORM_TEMP actions, so the action alone does not show whether
     * an add or an update finished.
     */
    public void updateUserForm(String rowId, String formContent, String lekeUserId, String orgId,  String shortContent, List<ApprovalStep> selectApproveUserList, String templateId){
        Map<String,Object> params = new HashMap<>();
        params.put("_s","oa");
        params.put("_m","addGuideOpinions");
        params.put("device","android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        Map<String,Object> paramsPost = new HashMap<>();
        paramsPost.put("rowId",rowId);
        // Same null rule as addUserForm: toString() on a null formContent or shortContent throws
        // before the request exists.
        paramsPost.put("formContent", formContent.toString());
        paramsPost.put("lekeUserId", lekeUserId);
        paramsPost.put("orgId", orgId);
        paramsPost.put("shortContent", shortContent.toString());
        paramsPost.put("selectApproveUserList", selectApproveUserList);
        paramsPost.put("templateId",templateId);

        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        String param = JsonParser.toJson(paramsPost);
        Call<ResponseBody> call = api.postJson("https://oa.example/oaapi/userapply/updateUserForm.htm ",params,
                RequestBody.create( MediaType.parse("application/json; charset=utf-8"),param));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(),Charset.defaultCharset());
                        ContentResponse  result = JsonParser.parseResult(jsonString, ContentResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_SUCCESS);
                            event.setApprovalResponse(result);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_FATL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        event = new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_FATL);
                    }

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_FATL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.ADD_FORM_TEMP_FATL));
            }
        });
    }


    /**
     * Loads a saved form for editing by rowId. Only orgId and rowId are sent. On success the
     * parsed detail is attached through setFormDetailResponse.
     */
    public void getEditFormInfo(long companyId, long rowId) {
        Debugger.d(TAG, "getFormTemplateById start");
        Map<String,Object> params = new HashMap<>();
        params.put("orgId",companyId);
        params.put("rowId",rowId);
        HttpApi api = HttpManager2.getInstance().retrofit.create(HttpApi.class);
        // Asynchronous like the others; the method returns before the detail arrives.
        Call<ResponseBody> call = api.getWithParams("https://oa.example/oaapi/userapply/getEditFormInfoById.htm",params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d(TAG, "getEditFormInfoById code:" + response.code());
                    FormEvent event;
                    try {
                        String jsonString = new String(response.body().bytes(), Charset.defaultCharset());
                        FormDetailResponse result = JsonParser.parseResult(jsonString, FormDetailResponse.class);
                        if (result != null && result.success) {
                            event = new FormEvent(FormEvent.FormAction.GET_EDIT_FORMINFO_SUCCESS);
                            // The editable detail travels only inside the event; this class keeps
                            // no copy, so a second call fetches it again.
                            event.setFormDetailResponse(result);
                        } else {
                            event = new FormEvent(FormEvent.FormAction.GET_EDIT_FORMINFO_FAIL);
                            if (result != null) {
                                event.setTitle(result.message);
                                event.setIndex(Integer.parseInt(result.code));
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        Debugger.e(TAG, "getEditFormInfoById e:" + e.getMessage());
                        event = new FormEvent(FormEvent.FormAction.GET_EDIT_FORMINFO_FAIL);
                    }

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_EDIT_FORMINFO_FAIL));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getEditFormInfoById, Throwable is  " + t);
                // Network failure or cancellation yields the same bare GET_EDIT_FORMINFO_FAIL as a
                // non-2xx status.
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.GET_EDIT_FORMINFO_FAIL));
            }
        });
    }
}
