/*
 * Shows live camera video for school classes: on creation it prepares the player and a horizontal
 * class list, then asks the server for the class and camera list and plays the first camera of the
 * first class. The HTTP callback pushes the parsed reply through an RxJava Observable into
 * handleClassInfoResponse, which marks the first class checked, stores it in currentClass and
 * fills the adapter. currentClass and selectedIndex are shared by the switch button and the list's
 * click handler, and both paths end in playMonitoring. Lifecycle callbacks stop, resume and
 * release the player.
 */
package com.fenvilin.letalk.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.ezvizuikit.open.EZUIPlayer;
import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.CameraClazzInfo;
import com.fenvilin.letalk.http.entity.MonitoringInfo;
import com.fenvilin.letalk.http.response.EntityListResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.libs.utils.DensityUtils;

import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 实时监控
 */
public class MonitorActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MonitorActivity";

    /**
     * Set in initPlayer; the lifecycle methods and playMonitoring use it without a null check, so
     * initPlayer has to run in onCreate before anything else.
     */
    private EZUIPlayer player;

    /* 当前选中的班级 */
    private CameraClazzInfo currentClass;

    /* 班级列表适配器 */
    private ClassListAdapter classAdapter;

    /* 当前选中的监控索引 */
    private int selectedIndex;

    /**
     * Playback starts on the first camera (index 0) of a class.
     */
    public MonitorActivity() {
        this.selectedIndex = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitor_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
        setToolbarTitle(getString(R.string.common_real_time_monitor), false);

        // Order matters: the network handler plays video and calls classAdapter.setClasses, so
        // both the player and the adapter must exist before the request is made.
        initPlayer();
        initRecyclerView();
        loadClassMonitoringData();
    }

    /**
     * 初始化班级列表RecycleView
     */
    private void initRecyclerView() {
        RecyclerView classList = (RecyclerView) findViewById(R.id.recycle_class);
        LinearLayoutManager classListLayoutManager = new LinearLayoutManager(this);
        classListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classList.setLayoutManager(classListLayoutManager);
        // The adapter is created and attached only once and keeps its list across calls.
        if (classAdapter == null) {
            classAdapter = new ClassListAdapter();
            classList.setAdapter(classAdapter);
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        player = (EZUIPlayer) findViewById(R.id.player_ui);
        TextView btnChange = (TextView) findViewById(R.id.btn_change);
        btnChange.setOnClickListener(this);

        // A spinner centred in the player, which the player shows while a stream is loading.
        ProgressBar progressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(lp);
        player.setLoadingView(progressBar);
    }

    /**
     * 播放选中班级的当前摄像头视频
     *
     * @param classInfo 选中的班级数据
     * @param index     当前选中的监控索引
     */
    private void playMonitoring(final CameraClazzInfo classInfo, final int index) {

        // Rejects a missing class or an index past its camera list. For example, a class with one
        // camera gets index 1 from the switch button; the method logs and returns before
        // releasePlayer, so the current video keeps playing.
        if (classInfo == null || index >= classInfo.getCameraInfos().size()) {
            Debugger.d(TAG, "MonitoringClassInfo is null");
            return;
        }

        final MonitoringInfo url = classInfo.getCameraInfos().get(index);
        if (url == null) {
            Debugger.d(TAG, "MonitoringInfo is null");
            return;
        }

        // Each camera entry carries its own app key and access token, so the old stream is
        // released and the SDK is set up again with this camera's credentials before the new URL
        // is set.
        player.releasePlayer();
        EZUIKit.initWithAppKey(getApplication(), url.getAppKey());
        EZUIKit.setAccessToken(url.getAccessToken());
        player.setCallBack(new EZUIPlayer.EZUIPlayerCallBack() {
            @Override
            public void onPlaySuccess() {
                Debugger.d(TAG, "initWithMonitoring onPlaySuccess");
            }

            @Override
            public void onPlayFail(EZUIError ezuiError) {
                Debugger.d(TAG, "initWithMonitoring ezuiError:" + ezuiError.getErrorString());
            }

            @Override
            public void onVideoSizeChange(int i, int i1) {

            }

            @Override
            public void onPrepared() {
                Debugger.d(TAG, "initWithMonitoring onPrepared");
                // 视频准备完毕后自动播放
                player.startPlay();
            }

            @Override
            public void onPlayTime(Calendar calendar) {

            }

            @Override
            public void onPlayFinish() {
                Debugger.d(TAG, "initWithMonitoring onPlayFinish");
            }
        });
        player.setUrl(url.getUrl());
        player.startPlay();
        Debugger.d(TAG, "initWithMonitoring URL:" + url.getUrl());
    }

    @Override
    public void onClick(View v) {
        // The switch button only toggles between cameras 0 and 1 (0 → 1 → 0). It does nothing
        // until the class data has loaded and currentClass is set.
        switch (v.getId()) {
            case R.id.btn_change:
                if (currentClass != null) {
                    if (selectedIndex == 0) {
                        selectedIndex = 1;
                    } else {
                        selectedIndex = 0;
                    }
                    playMonitoring(currentClass, selectedIndex);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取班级监控列表数据, 完成后自动播放第一个班级的第一个摄像头视频
     */
    private void loadClassMonitoringData() {
        // Only onNext does real work; errors are just logged, so a failed load leaves an empty
        // list and no video.
        Observer<EntityListResponse> observer = new Observer<EntityListResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                /* 无操作 */
            }

            @Override
            public void onNext(EntityListResponse response) {
                handleClassInfoResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                Debugger.d(TAG, "getClassMonitoringData onError:"
                        + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };
        // The Observable has no scheduler, so subscribe runs at once on the calling thread and
        // only starts the request; the value reaches the observer later, on whatever thread the
        // Retrofit callback runs on.
        Observable.create(new ObservableOnSubscribe<EntityListResponse>() {
            @Override
            public void subscribe(ObservableEmitter<EntityListResponse> emitter) {
                requestClassInfo(emitter);
            }
        }).subscribe(observer);
    }

    private void handleClassInfoResponse(EntityListResponse response) {
        // A null reply or one with success false is only logged; nothing is played or listed.
        if (response != null && response.success) {
            List<CameraClazzInfo> monitoringList = response.getEntities();
            // An empty entity list is treated like a missing first class.
            CameraClazzInfo firstClassInfo = monitoringList.isEmpty() ? null : monitoringList.get(0);
            if (firstClassInfo == null) {
                Debugger.d(TAG, "reqClassMonitoringData classInfo is null");

            } else {
                // The first class is marked checked before setClasses, so its row binds with the
                // divider shown. selectedIndex is still 0 on first load, because the switch button
                // does nothing while currentClass is null.
                firstClassInfo.setChecked(true);
                currentClass = firstClassInfo;
                playMonitoring(currentClass, selectedIndex);
                classAdapter.setClasses(monitoringList);
            }

        } else {
            Debugger.d(TAG, "reqClassMonitoringData fail");
        }
    }

    /**
     * 向服务器请求班级监控信息
     */
    private void requestClassInfo(final ObservableEmitter<EntityListResponse> emitter) {
        // Query parameters: a fixed platform value, the app version code and the login token, both
        // taken from IMLoginManager.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("device", "android");
        param.put("vercode", IMLoginManager.getInstance().getVersionCode());
        param.put("ticket", IMLoginManager.getInstance().getToken());
        // A new HttpApi proxy is created from the shared Retrofit instance on every request.
        HttpApi httpMethods = HttpManager2.getInstance().apiRetrofit
                .create(HttpApi.class);

        httpMethods.getWithParams("https://im.school.example/api/w/getClassInfo.htm", param)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           Response<ResponseBody> response) {
                        // Only 2xx responses are parsed; any other status emits nothing, so the
                        // observer gets neither onNext nor onError.
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "getClassMonitoringData success");
                            try {
                                // The body is read fully as bytes and decoded with the platform
                                // default charset before JSON parsing; any read or parse exception
                                // is wrapped and sent to onError.
                                EntityListResponse httpResp = JsonParser.parseResult(
                                        new String(response.body().bytes(), Charset
                                                .defaultCharset()),
                                        EntityListResponse.class);
                                emitter.onNext(httpResp);

                            } catch (Exception ex) {
                                Debugger.e(TAG, "getClassMonitoringData, Exception = "
                                        + ex);
                                emitter.onError(new Throwable(ex));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "getClassMonitoringData, onFailure, Throwable is  "
                                + t);
                        // Transport failures, such as no connection or a timeout, reach the
                        // observer as onError.
                        emitter.onError(t);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections count as handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    // 播放器与 Activity 生命周期同步
    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the stream that onStop stopped; onDestroy releases it for good.
        player.resumePlay();
    }

    // 播放器与 Activity 生命周期同步
    @Override
    protected void onStop() {
        super.onStop();
        player.stopPlay();
    }

    // 播放器与 Activity 生命周期同步
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.releasePlayer();
    }

    /**
     * 班级列表适配器
     */
    private class ClassListAdapter extends RecyclerView.Adapter {

        /**
         * The adapter's own copy; setClasses replaces its contents, so later changes to the
         * caller's list do not show up here.
         */
        private List<CameraClazzInfo> classes = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                     int position) {
            bindItem((ClassViewHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        /**
         * The entries are copied in, but they are the same objects, so setChecked calls made later
         * through this list change the caller's objects too.
         */
        public void setClasses(List<CameraClazzInfo> list) {
            classes.clear();
            classes.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        public ClassViewHolder inflateItemView(@NonNull ViewGroup parent,
                                               int viewType) {
            // Inflated without attaching to parent, as RecyclerView requires; the ViewHolder then
            // sizes the item.
            return new ClassViewHolder(LayoutInflater.from(MonitorActivity.this).inflate(R.layout.monitor_item_layout, parent, false));
        }

        public void bindItem(@NonNull ClassViewHolder holder, final int position) {
            final CameraClazzInfo info = classes.get(position);

            // The checked class shows its divider and has its name view in the selected state; all
            // other rows hide the divider.
            if (info.isChecked()) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            holder.classNameView.setSelected(info.isChecked());
            holder.classNameView.setText(info.getClazzName());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Classes are matched by name, so tapping the current class does nothing. Any
                    // other tap resets to camera 0, makes the tapped class current, checks only
                    // the rows with the same name, rebinds every row and starts the new stream.
                    if (currentClass != null
                            && currentClass.getClazzName().equals(info.getClazzName())) {
                        Debugger.d(TAG, "click same item");

                    } else {
                        selectedIndex = 0;
                        currentClass = info;
                        for (CameraClazzInfo temp : classes) {
                            if (temp.getClazzName().equals(info.getClazzName())) {
                                temp.setChecked(true);

                            } else {
                                temp.setChecked(false);
                            }
                        }

                        notifyDataSetChanged();
                        playMonitoring(currentClass, selectedIndex);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }

        /**
         * 班级列表中一项的 ViewHolder
         */
        class ClassViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout container;

            private TextView classNameView;

            private View divider;

            private ClassViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView
                        .findViewById(R.id.monitor_layout);
                classNameView = (TextView) itemView.findViewById(R.id.class_name);
                divider = itemView.findViewById(R.id.view_class_line);
                // Each item is half the screen wide, so two classes fit on screen at once; the
                // cast requires the container's parent in the item layout to be a FrameLayout.
                int screenWidth = DensityUtils.getScreenWidth(MonitorActivity.this);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
                lp.width = screenWidth / 2;
                container.setLayoutParams(lp);
            }
        }
    }
}
