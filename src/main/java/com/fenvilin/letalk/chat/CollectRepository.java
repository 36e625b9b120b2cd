package com.fenvilin.letalk.chat;

import android.arch.lifecycle.k;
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

import h.ac;

import i.m;

import io.a.n;
import io.a.p;

import j.l;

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

    public ValueDisposableObserver<Void[], Pair<Integer, List<CollectEntity>>> fetchCollects(Context context,
                                                                                             Map<String,
                                                                                                     Object> variableMap,
                                                                                             k<Pair<Integer,
                                                                                                     List<CollectEntity>>> liveData,
                                                                                             boolean isCache) {

        WeakReference<k<Pair<Integer, List<CollectEntity>>>> weakReference = new WeakReference<>(liveData);
        ValueDisposableObserver<Void[], Pair<Integer, List<CollectEntity>>> observer = new
                ValueDisposableObserver<Void[], Pair<Integer, List<CollectEntity>>>(new Void[0]) {
                    @Override
                    public void onNext(Pair<Integer, List<CollectEntity>> data) {
                        k<Pair<Integer, List<CollectEntity>>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        k<Pair<Integer, List<CollectEntity>>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(new Pair<Integer, List<CollectEntity>>(1, null));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                };

        n.create(new ValueObserver<Map<String, Object>, Pair<Integer, List<CollectEntity>>>
                (variableMap) {
            @Override
            public void a(p<Pair<Integer, List<CollectEntity>>> emitter) throws Exception {

                Map<String, Object> param = new HashMap<>();
                param.put("ticket", IMLoginManager.getInstance().getTicket());
                param.put("_s", "notice");
                param.put("_m", "findStroeMessage");

                param.put("type", "w");

                param.put("device", "Android");
                param.put("vercode", IMLoginManager.getInstance().getVerCode());

                h.p.a_2 formBuilder = new h.p.a_2();
                formBuilder.a("data", JsonParser.toJson(value));
                h.p formBody = formBuilder.a();

                l response = HttpManager2.getInstance().apiRetrofit.a(HttpApi
                        .class).postBody("http://api.school.example/api/w/invoke.htm", param, formBody).a();
                if (response.c()) {
                    String collectJson = new String(((ac) response.d()).e(), Charset.defaultCharset());
                    CollectListResponse collectListResponse = JsonParser.parseResult(collectJson, CollectListResponse.class);
                    List<CollectEntity> result = collectListResponse.collectEntities;

                    if (isCache) {
                        File file = new File(context.getCacheDir(), "collect_" +
                                IMLoginManager.getInstance().getLoginId());
                        i.d_2 responseSink = null;
                        try {
                            responseSink = m.a(m.b(file));
                            i.d_2 bufferedSink = responseSink.b(JsonParser.toJson(result));
                            bufferedSink.flush();
                            bufferedSink.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (responseSink != null) {
                                try {
                                    responseSink.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    emitter.onNext(new Pair<Integer, List<CollectEntity>>(0, result));
                } else {
                    emitter.onNext(new Pair<Integer, List<CollectEntity>>(1, null));
                }
                emitter.onComplete();
            }
        }).subscribeOn(io.a.j.a_2.b())
                .observeOn(io.a.a.b.a_2.a())
                .subscribe(observer);

        return observer;
    }

    public ValueDisposableObserver<Void[], List<CollectEntity>> loadCachedCollects(Context context,
                                                                                   k<List<CollectEntity>>
                                                                                           liveData) {

        WeakReference<k<List<CollectEntity>>> weakReference = new WeakReference<>(liveData);
        ValueDisposableObserver<Void[], List<CollectEntity>> observer = new
                ValueDisposableObserver<Void[], List<CollectEntity>>(new Void[0]) {
                    @Override
                    public void onNext(List<CollectEntity> data) {
                        k<List<CollectEntity>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        k<List<CollectEntity>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(new ArrayList<CollectEntity>());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                };


        n.create(new ValueObserver<Context, List<CollectEntity>>(context) {
            @Override
            public void a(p<List<CollectEntity>> emitter) {

                File cacheDir = value.getCacheDir();
                File file = new File(cacheDir, "collect_" + IMLoginManager.getInstance().getLoginId());
                if (file.exists()) {
                    try {
                        i.e_2 responseSource = m.a(m.a(file));
                        String result = responseSource.q();
                        responseSource.close();
                        List<CollectEntity> collectEntities = JsonParser.parseListFromJson(result, CollectEntity.class);
                        if (collectEntities != null && !collectEntities.isEmpty()) {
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
        }).subscribeOn(io.a.j.a_2.b())
                .observeOn(io.a.a.b.a_2.a())
                .subscribe(observer);

        return observer;
    }

    public ValueDisposableObserver<Void[], Pair<Integer, CollectEntity>> deleteCollect
            (CollectEntity data, k<Pair<Integer, CollectEntity>> liveData) {

        WeakReference<k<Pair<Integer, CollectEntity>>> weakReference = new WeakReference<>(liveData);
        ValueDisposableObserver<Void[], Pair<Integer, CollectEntity>> observer = new
                ValueDisposableObserver<Void[], Pair<Integer, CollectEntity>>(new Void[0]) {
                    @Override
                    public void onNext(Pair<Integer, CollectEntity> data) {
                        k<Pair<Integer, CollectEntity>> liveData = weakReference.get();
                        if (liveData != null) {
                            liveData.setValue(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                };

        n.create(new ValueObserver<CollectEntity, Pair<Integer, CollectEntity>>(data) {
            @Override
            public void a(p<Pair<Integer, CollectEntity>> emitter) throws Exception {

                Map<String, Object> param = new HashMap<>();
                param.put("ticket", IMLoginManager.getInstance().getTicket());
                param.put("_s", "notice");
                param.put("_m", "deleteStroeMessage");

                param.put("type", "w");

                param.put("device", "Android");
                param.put("vercode", IMLoginManager.getInstance().getVerCode());

                h.p.a_2 formBuilder = new h.p.a_2();
                List<Object> ids = new ArrayList<>();
                ids.add(value.id);
                Map<String, Object> data = new HashMap<>();
                data.put("ids", ids);
                formBuilder.a("data", JsonParser.toJson(data));
                h.p formBody = formBuilder.a();

                l response = HttpManager2.getInstance().apiRetrofit.a(HttpApi
                        .class).postBody("http://api.school.example/api/w/invoke.htm", param, formBody).a();
                if (response.c()) {
                    emitter.onNext(new Pair<Integer, CollectEntity>(0, value));
                } else {
                    emitter.onNext(new Pair<Integer, CollectEntity>(1, value));
                }
            }
        }).subscribeOn(io.a.j.a_2.b())
                .observeOn(io.a.a.b.a_2.a())
                .subscribe(observer);

        return observer;
    }

    public void removeCachedCollect(Context context, CollectEntity data) {
        n.create(new ValueObserver<CollectEntity, Void>(data) {
            @Override
            public void a(p<Void> emitter) throws Exception {
                if (value != null) {
                    File cacheDir = context.getCacheDir();
                    File file = new File(cacheDir, "collect_" + IMLoginManager.getInstance().getLoginId());
                    if (file.exists()) {
                        i.e_2 responseSource = m.a(m.a(file));
                        String result = responseSource.q();
                        responseSource.close();

                        List<CollectEntity> collectEntities = JsonParser.parseListFromJson(result,
                                CollectEntity.class);
                        if (collectEntities != null && !collectEntities.isEmpty()) {
                            if (collectEntities.contains(value)) {
                                collectEntities.remove(value);

                                i.d_2 responseSink = m.a(m.b(file));
                                i.d_2 bufferedSink = responseSink.b(JsonParser.toJson(collectEntities));
                                bufferedSink.flush();
                                bufferedSink.close();
                            }
                        }
                    }
                }
            }
        }).subscribeOn(io.a.j.a_2.b())
                .subscribe();
    }

    public void release() {

    }
}
