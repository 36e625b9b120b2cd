/*
 * Loads one list of classes from the server and shows it, or else an empty or no-network view. The
 * list kind comes from the class_type argument and is sent in the request. Loading starts in
 * onResume while nothing is loaded: fetchClasses runs the blocking HTTP call on an IO thread, and
 * showClasses updates the views on the main thread. onPause cancels a running load through the
 * stored subscription. Class clicks from the adapter are forwarded to a listener set through
 * onClassClick(ClassSelectListener).
 */
package com.fenvilin.letalk.ui.fragment.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.lesson.ClassInfo;
import com.fenvilin.letalk.http.rsp.lesson.ClassListResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.adapter.ClassListAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 班级界面
 */

public class ContactClassSubFragment extends BaseFragment implements ClassListAdapter.OnClassClickListener {

    private RecyclerView recyclerView;

    /**
     * Read from the class_type argument; it is -1 when the key is missing and 0 when there are no
     * arguments at all.
     */
    private int classType;

    /**
     * Set only by a non-empty result, so while it is null or empty each resume asks the server
     * again.
     */
    private List<ClassInfo> classList;

    private ClassSelectListener listener;

    private ClassListAdapter adapter;

    private LeTalkEmptyView emptyView;

    private Subscription subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            classType = args.getInt("class_type", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_contact_sub, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // classList is null on first creation; when the view is rebuilt the retained list is shown
        // straight away.
        adapter = new ClassListAdapter(getActivity(), classList);
        adapter.setOnClassClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (classList == null || classList.isEmpty()) {
            requestData(classType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running request is dropped here. The next resume requests again while no data is loaded.
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
    }

    // Loads the classes on an IO thread and shows them on the main thread
    private void requestData(final int type) {
        emptyView.showLoading();
        Debugger.d("ContactClassSubFragment", "requestData, type is " + type);
        Flowable.create(new FlowableOnSubscribe<List<ClassInfo>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ClassInfo>> e) throws Exception {
                // fetchClasses catches its own exceptions and returns null, so a failed call ends
                // here as an empty list and shows the empty or no-network view.
                List<ClassInfo> classes = fetchClasses(type);
                // RxJava does not accept null items
                e.onNext(classes != null ? classes : new ArrayList<ClassInfo>());
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Stored so onPause can cancel the load and keep the result from reaching
                        // views that are no longer shown.
                        subscription = s;
                        // Asks for all items at once; the flow emits just one list.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Object classes) {
                        onClassesReceived((List<ClassInfo>) classes);
                    }

                    public void onClassesReceived(List<ClassInfo> classData) {
                        showClasses(classData);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private List<ClassInfo> fetchClasses(int type) {
        // The query map carries the login token, the app version and fixed keys; the user id and
        // list type travel as a JSON string in the form field data, so for example type 2 gives a
        // type entry of 2.
        Map<String, Object> map = new HashMap<>();
        map.put("ticket", IMLoginManager.getInstance().getToken());
        map.put("_s", "user");
        map.put("_m", "findClassByUser_new");
        map.put("type", "w");
        map.put("device", "android");
        map.put("vercode", IMLoginManager.getInstance().getVersion2());
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("userId", IMLoginManager.getInstance().getPeerId());
        dataMap.put("type", type);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(dataMap));
        FormBody formBody = builder.build();
        try {
            // execute() blocks, which is why this runs only inside the IO-thread subscribe of
            // requestData.
            Response<ResponseBody> response = HttpManager2.getInstance().apiRetrofit.create
                    (HttpApi.class).postBody("https://api.chat-host.example/api/w/invoke.htm", map, formBody).execute();
            if (response.isSuccessful()) {
                // The body is decoded with the device's default charset before parsing.
                String result = new String(response.body().bytes(), Charset.defaultCharset());
                ClassListResponse rsp = JsonParser.parseResult(result, ClassListResponse.class);
                if (rsp != null) {
                    // Returns the parsed classes field; a non-2xx reply, a null parse result or
                    // any exception falls through to null.
                    return rsp.classes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showClasses(List<ClassInfo> classData) {
        // Null and empty are handled alike; the network check only picks which message explains
        // the empty list.
        if (classData == null || classData.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                showEmpty();
            } else {
                showNoNetwork();
            }
        } else {
            emptyView.hide();
            // Only here is classList set, which stops onResume from loading again.
            classList = classData;
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setLessons(classList);
        }
    }

    private void showNoNetwork() {
        emptyView.show(R.drawable.ic_no_network, R.string.network_unavailable);
        recyclerView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        emptyView.show(R.drawable.ic_empty_content, R.string.class_grade_empty);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Has the same name as the adapter callback below but takes the listener; ContactClassFragment
     * calls it for each tab right after creating it.
     */
    public void onClassClick(ClassSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClassClick(ClassInfo info) {
        // Without a registered listener the click is dropped.
        if (listener != null) {
            listener.onClassSelected(info);
        }
    }

    /**
     * Implemented by ContactClassFragment to open the member screen for the picked class.
     */
    public interface ClassSelectListener {

        void onClassSelected(ClassInfo classData);
    }
}
