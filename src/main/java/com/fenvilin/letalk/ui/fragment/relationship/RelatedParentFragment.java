/*
 * Shows the parents linked to the logged-in account as view-pager pages, with no bind or unbind
 * actions. loadParents reads the per-login cache on an IO thread, fetches the list from the
 * server, rewrites the cache only when the fetch succeeds, and then hands the chosen result to
 * updateParentList on the main thread. The server result is preferred, and a non-empty cache is
 * used only when the fetch fails. Tapping the phone text opens a service dialog through
 * ChatUiHelper.
 */
package com.fenvilin.letalk.ui.fragment.relationship;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.relationship.RelatedParent;
import com.fenvilin.letalk.http.rsp.related.RelatedParentResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.adapter.RelatedViewPagerAdapter;
import com.fenvilin.letalk.ui.entity.EntityWrapper;
import com.fenvilin.letalk.ui.entity.relationship.RelationBinding;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.overscroll.OverScrollHelper;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.LeTalkViewPager;

import okhttp3.ResponseBody;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 绑定的家长信息, 不需要看看到绑定孩子动作
 */
public class RelatedParentFragment extends BaseFragment {
    private static final String TAG = "RelatedParentFragment";
    /**
     * Cache result, written on the IO thread before stage 0 is emitted and read on the main thread
     * in handleLoadState.
     */
    private EntityWrapper<List<RelatedParent>> localParents;
    /**
     * Server result, written on the IO thread before stage 1 is emitted.
     */
    private EntityWrapper<List<RelatedParent>> remoteParents;
    private RelativeLayout contentLayout;
    private LeTalkEmptyView emptyView;
    private RelatedViewPagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_related_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.my_info_parent));
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_layout);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);

        final TextView parentPhoneTv = (TextView) view.findViewById(R.id.tv_phone);
        parentPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUiHelper.showServiceDialog(getActivity());
            }
        });

        LeTalkViewPager viewPager = (LeTalkViewPager) view.findViewById(R.id.viewpager);
        // Relation type 2 marks parent pages, the same value toPagerItems sets. No rebind listener
        // is passed here.
        pagerAdapter = new RelatedViewPagerAdapter(getContext(), 2);
        viewPager.setAdapter(pagerAdapter);
        OverScrollHelper.applyOverScroll(viewPager);

        // Hides the content until the first result arrives, so updateParentList alone decides what
        // shows.
        resetViews();

        // This is the only load, and it always reads the cache first. No progress spinner is used
        // on this screen.
        loadParents(true);
    }

    private void loadParents(final boolean showLocal) {
        // Emits stage 0 after the cache read and stage 1 after the fetch, and only stage 1 reaches
        // the UI. Results travel through the two fields rather than the emitted value.
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                if (showLocal) {
                    localParents = readParentCache();
                    emitter.onNext(0);
                    Debugger.d(TAG, "subscribe, mLocalParentList is " + localParents);
                }

                remoteParents = fetchRemoteParents();
                writeParentCache(remoteParents);
                Debugger.d(TAG, "subscribe, mRemoteParentList is " + remoteParents);
                emitter.onNext(1);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Integer stage) {
                handleLoadState(stage);
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }

            // Example: if the fetch fails and the cache holds 1 parent, the cache is shown. If the
            // fetch fails and the cache is null or empty, the failed wrapper is shown so its error
            // message appears. If the fetch succeeds, the server list is used even when it is
            // empty.
            private void handleLoadState(Integer stage) {
                if (stage == 1) {
                    List<RelatedParent> cachedParents = localParents.getData();
                    if (remoteParents.isSuccess()) {
                        updateParentList(remoteParents);
                    } else {
                        if (cachedParents != null && !cachedParents.isEmpty()) {
                            updateParentList(localParents);
                        } else {
                            updateParentList(remoteParents);
                        }
                    }
                }
            }
        });

    }

    private void resetViews() {
        emptyView.reset();
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Always marks the wrapper successful. With no attached activity the data is left unset;
     * otherwise it is whatever readFileCacheToList returns for this login's key.
     */
    private EntityWrapper<List<RelatedParent>> readParentCache() {
        EntityWrapper<List<RelatedParent>> wrapper = new EntityWrapper<>();
        wrapper.setSuccess(true);
        Activity activity = getActivity();
        if (activity != null) {
            File cacheDir = activity.getCacheDir();
            List<RelatedParent> totalList = FileUtils2.readFileCacheToList(
                    "related_parent_" + IMLoginManager.getInstance().getLastLoginTime() + "_", cacheDir, RelatedParent.class);
            wrapper.setData(totalList);
        }

        return wrapper;
    }

    /**
     * Skips failed fetches so an error never replaces cached data. The key prefix, related_parent_
     * plus the last login time and an underscore, must match readParentCache.
     */
    private void writeParentCache(EntityWrapper<List<RelatedParent>> wrapper) {
        List<RelatedParent> parentList = wrapper.getData();
        if (!wrapper.isSuccess()) {
            Debugger.d(TAG, "writeRelatedParentCache, failed to request and drop write cache!");
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            FileUtils2.writeFileCache(parentList, activity.getCacheDir(),
                    "related_parent_" + IMLoginManager.getInstance().getLastLoginTime() + "_", true);
        }
    }

    /**
     * 从服务器获取关联的家长
     */
    private EntityWrapper<List<RelatedParent>> fetchRemoteParents() {
        // Makes a blocking call that runs on the IO thread from loadParents. A non-2xx reply gives
        // the timeout message. An exception gives the timeout or no-network message depending on
        // connectivity when it is caught.
        EntityWrapper<List<RelatedParent>> relatedParentWrapper = new EntityWrapper<>();
        try {

            Map<String, Object> params = new HashMap<>();
            params.put("_s", "user");
            params.put("type", "w");
            params.put("_m", "getMyParent");
            params.put("device", "android");
            params.put("vercode", "2.9.1");
            params.put("ticket", IMLoginManager.getInstance().getToken());

            Response<ResponseBody> response = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://api.service.example/api/w/invoke.htm",
                    params).execute();

            if (response.isSuccessful()) {
                String json = new String(response.body().bytes(), Charset.defaultCharset());
                RelatedParentResponse resultJson = JsonParser.parseResult(json, RelatedParentResponse.class);
                relatedParentWrapper.setSuccess(true);
                relatedParentWrapper.setData(resultJson.getParents());
            } else {
                relatedParentWrapper.setSuccess(false);
                relatedParentWrapper.setMessage(getString(R.string.network_timeout));
            }
        } catch (Exception e) {
            Debugger.e(TAG, "getRelatedParentFromRemoteServer, Exception = " + e);
            relatedParentWrapper.setSuccess(false);
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                relatedParentWrapper.setMessage(getString(R.string.network_timeout));
            } else {
                relatedParentWrapper.setMessage(getString(R.string.network_unavailable));
            }
        }

        return relatedParentWrapper;
    }

    private void updateParentList(EntityWrapper<List<RelatedParent>> wrapper) {
        // Stops updates that arrive after the fragment's activity has gone.
        if (!isActivityAlive()) {
            Debugger.w(TAG, "updateRelatedParents, fragment is not attached!");
            return;
        }

        List<RelatedParent> parentList = wrapper.getData();

        // 更新ViewPager的适配器
        List<RelationBinding> pagerList = toPagerItems(parentList);
        // The adapter is refreshed first, so an empty result clears any old pages.
        pagerAdapter.updateList(pagerList);

        // 更新界面
        if (parentList == null || parentList.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            if (wrapper.isSuccess()) {
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            } else {
                emptyView.showEmpty(R.drawable.ic_no_network, wrapper.getMessage());
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyView.hide();
        }
    }

    /**
     * Builds one page per list entry with relation type 2. Unlike the child list, null entries are
     * not filtered out.
     */
    private List<RelationBinding> toPagerItems(List<RelatedParent> parents) {
        List<RelationBinding> items = new ArrayList<>();
        if (parents == null) {
            return items;
        }

        int size = parents.size();
        for (int i = 0; i < size; i++) {
            RelationBinding binding = new RelationBinding();
            binding.setRelationType(2);
            binding.setParent(parents.get(i));

            items.add(binding);

        }
        return items;
    }
}
