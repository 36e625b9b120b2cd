/*
 * Lists the current user's classes fetched from the server with content type 2, and forwards a
 * tapped class to an OnClassSelectedListener. initViews binds the list and shows an empty
 * placeholder, and onResume starts loadClasses while the list is still empty. The request runs on
 * an IO thread, and its outcome is rendered on the main thread by handleResponse or the error
 * view. classList is replaced only after a non-empty result, so a failed or empty load is retried
 * on the next resume, while a successful one is not repeated.
 */
package com.fenvilin.letalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ClassInfo2;
import com.fenvilin.letalk.http.response.ClassListResponse;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.adapter.ClassListAdapter;
import com.fenvilin.letalk.ui.widget.EmptyView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *自选班级
 */
public class ClassChooseFragment extends BaseFragment  implements ClassListAdapter.OnItemClickListener{

    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private ClassListAdapter adapter;
    /**
     * Set by the host through setListener; while it is null, taps on items are ignored.
     */
    private OnClassSelectedListener listener;

    /**
     * Handed to the adapter in initViews; handleResponse later points it at the server's list and
     * passes that list to the adapter through setData.
     */
    private List<ClassInfo2> classList = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //初始化view
        initViews(view);
    }



    private void initViews(View view) {
        //初始化空页面视图
        emptyView = (EmptyView)view.findViewById(R.id.emptyview);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The adapter starts with classList as it is now, which is empty unless an earlier load
        // succeeded before this view was created.
        adapter = new ClassListAdapter(getActivity(), classList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        //先显示空页面
        if (null == classList || classList.isEmpty()) {
            emptyView.setEmptyImage(R.drawable.ic_role_empty);
            emptyView.setEmptyTitle("暂无班级");
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * onResume时再加载数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // This emptiness check keeps a loaded list from being fetched again each time the page
        // resumes.
        if (null == classList || classList.isEmpty()) {
            loadClasses();
        }

    }


    private void loadClasses(){
        // The emitter calls onNext at most once per subscription, with a flag for HTTP success and
        // the parsed body; an exception from the network call or the JSON parse reaches the error
        // consumer instead.
        Observable.create(new ObservableOnSubscribe<Pair<Boolean, ClassListResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Boolean, ClassListResponse>> emitter) throws Exception {
                Map<String, Object> params = new HashMap<>();
                // Query parameters carry the login values from LoginManager and fixed service and
                // method names; the request's own arguments travel as JSON in the form field data.
                params.put("ticket", LoginManager.getInstance().getTicket());
                params.put("_s", "user");
                params.put("_m", "findClassByUser_new");
                params.put("type", "w");
                params.put("device", "android");
                params.put("vercode", LoginManager.getInstance().getVersionCode());

                //参数内容
                Map<String, Object> content = new HashMap<>();
                content.put("userId", LoginManager.getInstance().getUserId());
                content.put("type", 2);//2自选班级

                //转换json
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("data", JsonUtils.toJson(content));
                FormBody body = builder.build();

                ApiService apiService = ApiClient.getInstance().retrofit.create(ApiService.class);
                // execute() blocks, which works here only because subscribeOn moves this whole
                // block to the IO scheduler.
                Response<ResponseBody> response = apiService.post("https://api.classes.example/api/w/invoke.htm", params, body).execute();

                if (response.isSuccessful()) {
                    // A successful status can still parse to null; that case is sent with true,
                    // and handleResponse shows the empty state for it.
                    String content2 = new String(response.body().bytes(), Charset.defaultCharset());
                    ClassListResponse classListResponse = JsonUtils.fromJson(content2, ClassListResponse.class);
                    emitter.onNext(new Pair<Boolean, ClassListResponse>(true, classListResponse));
                } else {
                    emitter.onNext(new Pair<Boolean, ClassListResponse>(false, null));

                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Boolean, ClassListResponse>>() {
                    @Override
                    public void accept(Pair<Boolean, ClassListResponse> responsePair) throws Exception {
                        if (null != responsePair) {
                            if (responsePair.first) {
                                handleResponse(responsePair.second);
                            } else {
                                // A non-successful status arrives as false with no body and shows
                                // the same view as a thrown error.
                                showLoadError();
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showLoadError();
                    }
                });

    }

    /**
     * Only delegates, so server failures and exceptions both end in the network-error view.
     */
    private void showLoadError() {
        showNetworkError();
    }
    /**
     * 网络错误
     */
    private void showNetworkError() {

        emptyView.setEmptyImage(R.drawable.network_no);
        emptyView.setEmptyTitle(R.string.network_err_oh_dear);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

    }
    private void handleResponse(ClassListResponse classListResponse) {
        // Null and empty results both leave classList untouched, so the next onResume requests
        // again.
        if (classListResponse == null) {
            showEmptyState();
            return;
        }

        List<ClassInfo2> list = classListResponse.classes;
        if (null == list || list.isEmpty()) {
            showEmptyState();
            return;
        }

        classList = list;
        // Both visibilities switch here because the placeholder from initViews or an earlier error
        // view may still be showing.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setData(classList);

    }

    /**
     * 空view
     */
    private void showEmptyState(){
        emptyView.setEmptyImage(R.drawable.ic_role_empty);
        emptyView.setEmptyTitle(R.string.class_grade_empty);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }


    /**
     *选择班级
     * @param listener
     */
    public void setListener(OnClassSelectedListener listener){
        this.listener = listener;
    }
    /**
     * 选择班级
     * @param info
     */
    @Override
    public void onItemClick(ClassInfo2 info) {

        // A tap that arrives before setListener has been called is dropped.
        if (null != listener) {
            listener.onClassSelected(info);
        }

    }
    /**
     * Implemented by the host fragment, which receives the ClassInfo2 exactly as the adapter
     * reported it.
     */
    public interface OnClassSelectedListener{
        void onClassSelected(ClassInfo2 info);
    }
}
