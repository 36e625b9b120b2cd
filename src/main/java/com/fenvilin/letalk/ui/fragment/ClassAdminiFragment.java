/*
 * Lists the classes the server returns for the logged-in user and passes a tapped class to a
 * registered listener. Whenever the fragment resumes with no classes, it calls method
 * "findClassByUser_new" with type 1, running the blocking request on the RxJava IO scheduler. The
 * result arrives on the main thread as a (succeeded, response) pair and is shown as the list, the
 * empty state or the network error view. Taps reach the listener only after setListener is called.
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

public class ClassAdminiFragment extends BaseFragment implements ClassListAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private ClassListAdapter adapter;
    /**
     * Starts empty and is handed to the adapter in initViews. A successful load replaces it with
     * the server list and passes that list to the adapter.
     */
    private List<ClassInfo2> classes = new ArrayList<>();

    public interface ClassSelectListener {
        void onClassSelected(ClassInfo2 classInfo2);
    }

    private ClassSelectListener listener;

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
        initViews(view);
    }

    private void initViews(View view) {
        emptyView = (EmptyView) view.findViewById(R.id.emptyview);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new ClassListAdapter(getActivity(), classes);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Before any load, the empty view shows a fixed "no classes" title. A later load result
        // replaces it.
        if (classes == null || classes.isEmpty()) {
            emptyView.setEmptyImage(R.drawable.ic_role_empty);
            emptyView.setEmptyTitle("暂无班级");
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading depends only on the list being empty. So every resume after a failure or an
        // empty result tries again, while a loaded list is not fetched again.
        if (classes == null || classes.isEmpty()) {
            loadClasses();
        }
    }

    private void loadClasses() {
        // Emits exactly one pair, true with the parsed body or false for a non-2xx status. Any
        // exception thrown inside subscribe, such as an IO or parse failure, reaches the error
        // consumer, which shows the load error.
        Observable.create(new ObservableOnSubscribe<Pair<Boolean, ClassListResponse>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Boolean, ClassListResponse>> emitter) throws Exception {
                Map<String, Object> headParam = new HashMap<>();
                headParam.put("ticket", LoginManager.getInstance().getTicket());
                headParam.put("_s", "user");
                headParam.put("_m", "findClassByUser_new");
                headParam.put("type", "w");
                headParam.put("device", "android");
                headParam.put("vercode", LoginManager.getInstance().getVersionCode());
                Map<String, Object> dataParam = new HashMap<>();
                dataParam.put("userId", LoginManager.getInstance().getUserId());
                dataParam.put("type", 1);
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("data", JsonUtils.toJson(dataParam));
                FormBody body = builder.build();
                Response<ResponseBody> response = ApiClient.getInstance().retrofit
                        .create(ApiService.class).invoke("https://api.school.example/api/w/invoke.htm", headParam, body).execute();
                if (response.isSuccessful()) {
                    ClassListResponse classListResponse = JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()), ClassListResponse.class);
                    emitter.onNext(new Pair<Boolean, ClassListResponse>(true, classListResponse));
                } else {
                    emitter.onNext(new Pair<Boolean, ClassListResponse>(false, null));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Boolean, ClassListResponse>>() {
                    @Override
                    public void accept(Pair<Boolean, ClassListResponse> values) throws Exception {
                        if (values != null) {
                            if (values.first) {
                                showClasses(values.second);
                            } else {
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
     * Load failures, whether from a non-2xx status or an exception, all use the network-error
     * visuals.
     */
    private void showLoadError() {
        showNetworkError();
    }

    private void showNetworkError() {
        emptyView.setEmptyImage(R.drawable.network_no);
        emptyView.setEmptyTitle(R.string.network_err_oh_dear);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * A null response or null or empty data shows the empty state. Otherwise the list replaces the
     * field and the adapter's data, and the list view is shown.
     */
    private void showClasses(ClassListResponse listResponse) {
        if (listResponse == null) {
            showEmptyState();
            return;
        }
        List<ClassInfo2> classInfo2List = listResponse.data;
        if (classInfo2List == null || classInfo2List.isEmpty()) {
            showEmptyState();
            return;
        }
        this.classes = classInfo2List;
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setData(classes);
    }

    private void showEmptyState() {
        emptyView.setEmptyImage(R.drawable.ic_role_empty);
        emptyView.setEmptyTitle(R.string.class_grade_empty);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void setListener(ClassSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(ClassInfo2 classInfo2) {
        if (listener != null) {
            listener.onClassSelected(classInfo2);
        }
    }
}
