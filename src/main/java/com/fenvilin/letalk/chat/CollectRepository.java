/*
 * Loads, caches and deletes the user's collect items. fetchCollects posts a query to the server on
 * the RxJava io scheduler and can save the returned list as JSON in a per-user file in the app
 * cache directory. loadCachedCollects reads that file back, and removeCachedCollect rewrites it
 * without one entry. The file name is "collect_" plus the login id, so each account has its own
 * cache, and all three methods must build the name the same way. Results reach the caller through
 * a weakly held MutableLiveData on the Android main thread, with an Integer code where 0 means
 * success and 1 means failure.
 */
package com.fenvilin.letalk.chat;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.collect.BaseCollect;
import com.fenvilin.letalk.http.entity.setting.CollectEntity;
import com.fenvilin.letalk.http.response.CollectListResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;

import okhttp3.ResponseBody;

import okio.Okio;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏资料库
 */
public class CollectRepository {

    /**
     * Starts a server fetch and returns the subscribed observer at once. The result arrives later
     * on the main thread: (0, list) when the HTTP response succeeds, and (1, null) when the
     * response fails or anything throws. variableMap is serialized as the JSON form field data.
     * isCache decides whether the list is also written for loadCachedCollects.
     */
    public ValueDisposableObserver<Void[], Pair<Integer, List<CollectEntity>>> fetchCollects(Context context,
                                                                                             Map<String,
                                                                                                     Object> variableMap,
                                                                                             MutableLiveData<Pair<Integer,
                                                                                                     List<CollectEntity>>> liveData,
                                                                                             boolean isCache) {

        // The reference is weak so that a pending request does not keep the LiveData, or whatever
        // owns it, alive. Once it is collected, results are dropped without notice.
        WeakReference<MutableLiveData<Pair<Integer, List<CollectEntity>>>> weakReference = new WeakReference<>(liveData);
        ValueDisposableObserver<Void[], Pair<Integer, List<CollectEntity>>> observer = new
                ValueDisposableObserver<Void[], Pair<Integer, List<CollectEntity>>>(new Void[0]) {
                    @Override
                    public void onNext(Pair<Integer, List<CollectEntity>> data) {
                        MutableLiveData<Pair<Integer, List<CollectEntity>>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(data);
                        }
                    }

                    // Exceptions thrown in subscribe, such as network or body-reading failures,
                    // end here. They are reported with the same (1, null) shape as an unsuccessful
                    // HTTP status, so observers only need to check the code.
                    @Override
                    public void onError(Throwable e) {
                        MutableLiveData<Pair<Integer, List<CollectEntity>>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(new Pair<Integer, List<CollectEntity>>(1, null));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                };

        Observable.create(new ValueObserver<Map<String, Object>, Pair<Integer, List<CollectEntity>>>
                (variableMap) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, List<CollectEntity>>> emitter) throws Exception {

                // The query parameters carry session values from IMLoginManager plus fixed routing
                // fields. The caller's variables travel separately in the form body.
                Map<String, Object> param = new HashMap<>();
                param.put("ticket", IMLoginManager.getInstance().getTicket());
                param.put("_s", "notice");
                param.put("_m", "findStroeMessage");

                param.put("type", "w");

                param.put("device", "Android");
                param.put("vercode", IMLoginManager.getInstance().getVerCode());

                okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                // value is the variableMap handed to the ValueObserver constructor.
                formBuilder.add("data", JsonParser.toJson(value));
                okhttp3.FormBody formBody = formBuilder.build();

                // execute() blocks the thread until the response arrives. That is workable here
                // because subscribeOn(io) below runs this body off the main thread.
                Response response = HttpManager2.getInstance().apiRetrofit.create(HttpApi
                        .class).postBody("https://api.school.example/api/w/invoke.htm", param, formBody).execute();
                if (response.isSuccessful()) {
                    // Reads the whole body into memory and decodes it with the platform default
                    // charset, then takes collectEntities from the parsed response. A null body
                    // throws a NullPointerException, which also ends in onError.
                    String collectJson = new String(((ResponseBody) response.body()).bytes(), Charset.defaultCharset());
                    CollectListResponse collectListResponse = JsonParser.parseResult(collectJson, CollectListResponse.class);
                    List<CollectEntity> result = collectListResponse.collectEntities;

                    if (isCache) {
                        // loadCachedCollects and removeCachedCollect build this same file name.
                        // Changing it here alone would leave the other two reading a different
                        // file.
                        File file = new File(context.getCacheDir(), "collect_" +
                                IMLoginManager.getInstance().getLoginId());
                        okio.BufferedSink responseSink = null;
                        try {
                            responseSink = Okio.buffer(Okio.sink(file));
                            okio.BufferedSink bufferedSink = responseSink.writeUtf8(JsonParser.toJson(result));
                            bufferedSink.flush();
                            bufferedSink.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            // The sink is closed again on every path. This matters when writeUtf8
                            // or flush throws before the close inside the try.
                            if (responseSink != null) {
                                try {
                                    responseSink.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Reached after a caught FileNotFoundException as well, so a success code does
                    // not promise that the cache file was written.
                    emitter.onNext(new Pair<Integer, List<CollectEntity>>(0, result));
                } else {
                    emitter.onNext(new Pair<Integer, List<CollectEntity>>(1, null));
                }
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        // Returned so the caller keeps a handle to this subscription.
        return observer;
    }

    /**
     * Reads the cached list for the current login id and posts it to liveData on the main thread.
     * A missing file, null or empty parse result, read error or any error reaching onError all
     * yield an empty list. This method therefore never posts null.
     */
    public ValueDisposableObserver<Void[], List<CollectEntity>> loadCachedCollects(Context context,
                                                                                   MutableLiveData<List<CollectEntity>>
                                                                                           liveData) {

        WeakReference<MutableLiveData<List<CollectEntity>>> weakReference = new WeakReference<>(liveData);
        ValueDisposableObserver<Void[], List<CollectEntity>> observer = new
                ValueDisposableObserver<Void[], List<CollectEntity>>(new Void[0]) {
                    @Override
                    public void onNext(List<CollectEntity> data) {
                        MutableLiveData<List<CollectEntity>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MutableLiveData<List<CollectEntity>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(new ArrayList<CollectEntity>());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                };


        // The Context is passed in as value and is used only for its cache directory.
        Observable.create(new ValueObserver<Context, List<CollectEntity>>(context) {
            @Override
            public void subscribe(ObservableEmitter<List<CollectEntity>> emitter) {

                File cacheDir = value.getCacheDir();
                File file = new File(cacheDir, "collect_" + IMLoginManager.getInstance().getLoginId());
                if (file.exists()) {
                    try {
                        okio.BufferedSource responseSource = Okio.buffer(Okio.source(file));
                        String result = responseSource.readUtf8();
                        responseSource.close();
                        List<CollectEntity> collectEntities = JsonParser.parseListFromJson(result, CollectEntity.class);
                        if (collectEntities != null && !collectEntities.isEmpty()) {
                            // After parsing, collect is rebuilt from content and type. Entries
                            // with empty content stay in the list but keep whatever collect the
                            // parser gave them.
                            for (CollectEntity entity : collectEntities) {
                                if (TextUtils.isEmpty(entity.content)) {
                                    continue;
                                }
                                entity.collect = BaseCollect
                                        .create(entity.content, entity.type);
                            }
                            emitter.onNext(collectEntities);
                        } else {
                            emitter.onNext(new ArrayList<CollectEntity>());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        emitter.onNext(new ArrayList<CollectEntity>());
                    }
                } else {
                    emitter.onNext(new ArrayList<CollectEntity>());
                }
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * Asks the server to delete one entry by its id. It reports (0, data) on HTTP success and (1,
     * data) otherwise, so each answer carries the entity it is about. The local cache file is not
     * changed here.
     */
    public ValueDisposableObserver<Void[], Pair<Integer, CollectEntity>> deleteCollect
            (CollectEntity data, MutableLiveData<Pair<Integer, CollectEntity>> liveData) {

        WeakReference<MutableLiveData<Pair<Integer, CollectEntity>>> weakReference = new WeakReference<>(liveData);
        ValueDisposableObserver<Void[], Pair<Integer, CollectEntity>> observer = new
                ValueDisposableObserver<Void[], Pair<Integer, CollectEntity>>(new Void[0]) {
                    @Override
                    public void onNext(Pair<Integer, CollectEntity> data) {
                        MutableLiveData<Pair<Integer, CollectEntity>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MutableLiveData<Pair<Integer, CollectEntity>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(new Pair<Integer, CollectEntity>(1, data));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                };

        Observable.create(new ValueObserver<CollectEntity, Pair<Integer, CollectEntity>>(data) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, CollectEntity>> emitter) throws Exception {

                Map<String, Object> param = new HashMap<>();
                param.put("ticket", IMLoginManager.getInstance().getTicket());
                param.put("_s", "notice");
                param.put("_m", "deleteStroeMessage");

                param.put("type", "w");

                param.put("device", "Android");
                param.put("vercode", IMLoginManager.getInstance().getVerCode());

                okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                // The body sent is {"ids":[id]}, a list holding exactly one id.
                List<Object> ids = new ArrayList<>();
                ids.add(value.id);
                // This local map shadows the outer data parameter only inside subscribe. The
                // onError above still sees the CollectEntity.
                Map<String, Object> data = new HashMap<>();
                data.put("ids", ids);
                formBuilder.add("data", JsonParser.toJson(data));
                okhttp3.FormBody formBody = formBuilder.build();

                Response response = HttpManager2.getInstance().apiRetrofit.create(HttpApi
                        .class).postBody("https://api.school.example/api/w/invoke.htm", param, formBody).execute();
                // Only the HTTP status decides the code; the response body is never read.
                if (response.isSuccessful()) {
                    emitter.onNext(new Pair<Integer, CollectEntity>(0, value));
                } else {
                    emitter.onNext(new Pair<Integer, CollectEntity>(1, value));
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * Removes one entry from the cache file in the background and returns at once, with no result
     * delivered. Errors are only printed. A null entity does nothing, and the file is rewritten
     * only when the entry is found.
     */
    public void removeCachedCollect(Context context, CollectEntity data) {
        Observable.create(new ValueObserver<CollectEntity, Void>(data) {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                if (value != null) {
                    File cacheDir = context.getCacheDir();
                    File file = new File(cacheDir, "collect_" + IMLoginManager.getInstance().getLoginId());
                    if (file.exists()) {
                        okio.BufferedSource responseSource = Okio.buffer(Okio.source(file));
                        String result = responseSource.readUtf8();
                        responseSource.close();

                        List<CollectEntity> collectEntities = JsonParser.parseListFromJson(result,
                                CollectEntity.class);
                        if (collectEntities != null && !collectEntities.isEmpty()) {
                            // contains and remove depend on CollectEntity's equals, because the
                            // parsed objects are new instances, not the data passed in.
                            if (collectEntities.contains(value)) {
                                collectEntities.remove(value);

                                // Okio.sink on a File opens it without append, so the whole
                                // remaining list is written over the old contents.
                                okio.BufferedSink responseSink = Okio.buffer(Okio.sink(file));
                                okio.BufferedSink bufferedSink = responseSink.writeUtf8(JsonParser.toJson(collectEntities));
                                bufferedSink.flush();
                                bufferedSink.close();
                            }
                        }
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Void>() {
                    // subscribe never calls onNext, so this consumer is never invoked. Only the
                    // error consumer does any work.
                    @Override
                    public void accept(Void v) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Has no body: the repository has no fields, and each request's subscription is the observer
     * returned to its caller.
     */
    public void release() {

    }
}
