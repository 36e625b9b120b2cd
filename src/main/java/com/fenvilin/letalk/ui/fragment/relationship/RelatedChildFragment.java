/*
 * Shows the children linked to the logged-in account as pages of a view pager, and lets the user
 * open the binding screen or unbind a child. loadChildren works on an IO thread. It can first read
 * the per-login disk cache, then fetches the list from the server, rewrites the cache on success,
 * and hands the result to updateChildList on the main thread. The server result is preferred, and
 * a non-empty cache is used only when the fetch fails. Unbinding goes from the onRebind confirm
 * dialog to requestUnbindChild, which clears the cache files on success and reloads from the
 * server. The binding screen is opened as a target fragment with request code 100, and
 * onActivityResult keeps the identifier it returns so later list updates can scroll the pager to
 * that child.
 */
package com.fenvilin.letalk.ui.fragment.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.relationship.RelatedChild;
import com.fenvilin.letalk.http.rsp.related.RelatedChildResponse;
import com.fenvilin.letalk.imservice.event.ChildBindState;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.adapter.RelatedViewPagerAdapter;
import com.fenvilin.letalk.ui.entity.EntityWrapper;
import com.fenvilin.letalk.ui.entity.relationship.RelationBinding;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.overscroll.OverScrollHelper;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.LeTalkViewPager;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import de.greenrobot.event.EventBus;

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
 * 关联孩子信息, 展示和管理绑定动作
 */
public class RelatedChildFragment extends BaseFragment implements View.OnClickListener,
        RelatedViewPagerAdapter.OnChildRebindListener {
    private static final String TAG = "RelatedChildFragment";
    private SpinKitView progressBar;
    private LeTalkEmptyView emptyView;
    private RelatedViewPagerAdapter pagerAdapter;
    /**
     * Upper bound on linked children. With 5 already in the server list, onClick shows the limit
     * dialog instead of opening the binding screen.
     */
    private int maxChildren = 5;
    private View contentView;
    private View bindChildView;
    private LeTalkViewPager viewPager;
    /**
     * Result of readChildrenCache. It is set on the IO thread before stage 0 is emitted and read
     * on the main thread in handleLoadState. It is only assigned when loadChildren runs with
     * showLocal true.
     */
    private EntityWrapper<List<RelatedChild>> localChildren;
    /**
     * Latest server result, also used by onClick to count children against maxChildren.
     */
    private EntityWrapper<List<RelatedChild>> remoteChildren;
    /**
     * Kept across onRebind calls so a tap while the dialog is already showing can be ignored.
     */
    private DialogBuilder rebindDialog;
    /**
     * Identifier returned by the binding screen. findChildPosition uses it to choose the page to
     * scroll to, and it stays set after use, so every later update tries to show the same child.
     */
    private String lekeNum;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debugger.d(TAG, "onDestroy");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_related_child, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.my_info_kids));
        /**
         * contentView 是真正显示已绑定的内容
         * bindChildView 则点击进入绑定其它孩子
         */
        contentView = view.findViewById(R.id.ll_content);
        bindChildView = view.findViewById(R.id.in_bind_child);

        progressBar = (SpinKitView) view.findViewById(R.id.progress_bar);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        viewPager = (LeTalkViewPager) view.findViewById(R.id.viewpager);
        // Relation type 1 marks child pages, the same value toPagerItems sets. This fragment is
        // passed as the listener so a page can call onRebind.
        pagerAdapter = new RelatedViewPagerAdapter(getContext(), 1, this);
        viewPager.setAdapter(pagerAdapter);
        OverScrollHelper.applyOverScroll(viewPager);

        Button bindOtherBtn = (Button) view.findViewById(R.id.btn_bind_other);
        bindOtherBtn.setOnClickListener(this);

        Button bindChildBtn = (Button) view.findViewById(R.id.btn_bind_child);
        bindChildBtn.setOnClickListener(this);
        // Hides both the content and the bind prompt until a result arrives, so updateChildList
        // alone decides which one appears.
        resetViews();

        // The first load reads the cache and shows no spinner.
        loadChildren(true, false);
    }

    /**
     * 读取本地缓存并从服务器拉取孩子信息
     */
    private void loadChildren(final boolean showLocal, final boolean showProgress) {
        // Emits stage 0 after the cache read and stage 1 after the server fetch. Each result is
        // stored in a field before its emit, so the main-thread subscriber reads the fields rather
        // than the emitted value. Only stage 1 changes the UI, so the cache is a fallback and is
        // never shown ahead of the server reply.
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                if (showLocal) {
                    localChildren = readChildrenCache();
                    emitter.onNext(0);
                    Debugger.d(TAG, "subscribe, mLocalChildrenList is " + localChildren);
                }

                remoteChildren = fetchRemoteChildren();
                // writeChildrenCache ignores failed results, so a failed fetch never overwrites a
                // good cache.
                writeChildrenCache(remoteChildren);
                Debugger.d(TAG, "subscribe, mRemoteChildrenList is " + remoteChildren);
                emitter.onNext(1);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Requests everything at once; at most two items are ever emitted.
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Integer stage) {
                handleLoadState(stage);
            }

            @Override
            public void onError(Throwable t) {
                // Hides the spinner only if this load is the one that showed it. The first load
                // passes false, and the reload after an unbind passes true.
                if (showProgress) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                if (showProgress) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Example: if the fetch fails and the cache holds 2 children, the cached list is
            // shown. If the fetch fails and the cache is null or empty, the failed server wrapper
            // is passed on so its error message is shown. If the fetch succeeds, the server list
            // is used even when it is empty.
            private void handleLoadState(Integer stage) {
                if (stage == 1) {
                    List<RelatedChild> cachedChildren = localChildren.getData();
                    if (remoteChildren.isSuccess()) {
                        updateChildList(remoteChildren);
                    } else {
                        if (cachedChildren != null && !cachedChildren.isEmpty()) {
                            updateChildList(localChildren);
                        } else {
                            updateChildList(remoteChildren);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_child:
            case R.id.btn_bind_other:
                // The limit is checked against the server list, so with maxChildren 5 and 5
                // children the dialog opens and nothing else happens. If the server data is null,
                // the binding screen opens.
                if (remoteChildren.getData() != null && remoteChildren.getData().size() >= maxChildren) {
                    showBindLimitDialog();
                    return;
                }
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                    RelatedCheckFragment relatedChildFragment = new RelatedCheckFragment();
                    // Request code 100 is the only code onActivityResult accepts, so it links the
                    // result back here.
                    relatedChildFragment.setTargetFragment(this, 100);
                    fragmentTransaction.replace(R.id.fragment_container, relatedChildFragment);
                    // Added to the back stack so Back returns to this list.
                    fragmentTransaction.addToBackStack("RelatedChildFragment");
                    fragmentTransaction.commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 展示关联孩子上限提示对话框
     */
    private void showBindLimitDialog() {
        // Shows a single acknowledge button whose only action is to dismiss the dialog.
        final DialogBuilder dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        dialog.setTitle(null).setBackgroundColor("#00000000")
                .setMessage(R.string.my_info_bind_str_parent).setMessageColor(R.color.color_ff5a5a5a).setPanelColor("#FFFFFF")
                .setCancelable(true).setCornerRadius(100).setAnimation(DialogAnimation.Fadein)
                .setButtonColor(getResources().getColor(R.color.color_48bb7d))
                .setButtonBackground(R.drawable.dialog_only_one_btn_bg)
                .setNegativeText(getActivity().getString(R.string.common_me_know))
                .setNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onRebind(final RelatedChild child) {
        FragmentActivity activity = getActivity();
        if (activity == null || child == null) {
            return;
        }

        // Ignores a repeat tap while the confirmation is still visible.
        if (rebindDialog != null && rebindDialog.isShowing()) {
            return;
        }

        if (rebindDialog == null) {
            rebindDialog = new DialogBuilder(activity, R.style.LeTalk_Dialog);
        }

        // The shared builder is restyled on each call. The positive button binds the current
        // child, so it always unbinds the child from the latest tap.
        rebindDialog.setTitle(null).setTitleColor(R.color.color_ff333333)
                .setBackgroundColor("#00000000")
                .setMessage(getString(R.string.related_child_rebind_message))
                .setMessageColor(R.color.color_ff5a5a5a)
                .setPanelColor("#FFFFFF")
                .setCancelable(true)
                .setCornerRadius(100)
                .setAnimation(DialogAnimation.Fadein)
                .setNegativeText(getString(R.string.tt_cancel))
                .setPositiveText(getText(R.string.related_child_rebind))
                .setNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rebindDialog.dismiss();
                    }
                }).setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestUnbindChild(child);
                rebindDialog.dismiss();
            }
        }).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debugger.d(TAG, "requestCode is " + requestCode + ", data is " + data);
        // Accepts only RESULT_OK for request code 100 with an Intent present. The extra itself may
        // be missing, and findChildPosition treats an empty identifier as no match.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            lekeNum = data.getStringExtra("leke_num");
        }
    }

    /**
     * Sends the unbind request off the main thread. On success it removes cached files with the
     * find_children_ and related_children_ prefixes for the current login and reloads the list.
     */
    private void requestUnbindChild(final RelatedChild child) {
        // Returns before showing the spinner or resolving the cache directory if the host activity
        // is gone.
        if (getActivity() == null || !isActivityAlive()) {
            Debugger.w(TAG, "requestCancelRelatedChild, activity is not available!");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The cache directory is resolved on the main thread while the activity is known to exist,
        // then used from the IO thread.
        final File cacheDir = getActivity().getCacheDir();
        Flowable.create(new FlowableOnSubscribe<EntityWrapper>() {
            @Override
            public void subscribe(FlowableEmitter<EntityWrapper> emitter) throws Exception {
                EntityWrapper<Boolean> wrapper = cancelRelatedChild(child);
                if (wrapper.isSuccess()) {
                    // Files are deleted only after a successful unbind, so after a failure the
                    // cache can still serve as a fallback. The prefix must match the key used by
                    // readChildrenCache and writeChildrenCache.
                    String suffix = IMLoginManager.getInstance().getLastLoginTime() + "_";
                    FileUtils2.deleteFileCache(cacheDir, "find_children_" + suffix);
                    FileUtils2.deleteFileCache(cacheDir, "related_children_" + suffix);
                }
                emitter.onNext(wrapper);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EntityWrapper>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(EntityWrapper entityWrapper) {
                handleUnbindResult(entityWrapper);
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }

            /**
             * 处理解绑结果
             */
            private void handleUnbindResult(EntityWrapper wrapper) {
                // A result that arrives after the host is gone is dropped, and the spinner is left
                // as it is.
                if (isActivityAlive()) {
                    if (wrapper.isSuccess()) {
                        // Reloads from the server only, because the cache was just cleared.
                        // Passing true lets the reload hide the spinner that requestUnbindChild
                        // showed.
                        loadChildren(false, true);
                        // Posts the unbind event on the default event bus for any subscribers.
                        EventBus.getDefault().post(ChildBindState.UNBIND_CHILD_SUCCESS);
                        ToastUtils.makeText(getContext(), getText(R.string.related_child_rebind_success),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // A message from the wrapper is preferred. cancelRelatedChild sets a
                        // message only when an exception occurs, so a non-2xx reply falls back to
                        // the generic failure text.
                        String error = TextUtils.isEmpty(wrapper.getMessage()) ? getText(R.string.related_child_rebind_failure).toString()
                                : wrapper.getMessage();
                        ToastUtils.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Always marks the wrapper successful. With no attached activity the data is left unset;
     * otherwise it is whatever readFileCacheToList returns, and handleLoadState checks that for
     * null and empty.
     */
    private EntityWrapper<List<RelatedChild>> readChildrenCache() {
        EntityWrapper<List<RelatedChild>> wrapper = new EntityWrapper<>();
        wrapper.setSuccess(true);
        Activity activity = getActivity();
        if (activity != null) {
            File cacheDir = activity.getCacheDir();
            List<RelatedChild> totalList = FileUtils2.readFileCacheToList("related_children_" + IMLoginManager.getInstance().getLastLoginTime() + "_", cacheDir, RelatedChild.class);
            wrapper.setData(totalList);
        }
        return wrapper;
    }

    /**
     * 把孩子信息写入本地磁盘面
     */
    private void writeChildrenCache(EntityWrapper<List<RelatedChild>> wrapper) {
        List<RelatedChild> childList = wrapper.getData();
        if (!wrapper.isSuccess()) {
            Debugger.d(TAG, "writeRelatedChildListCache, failed to request and drop write cache!");
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            // The key is related_children_, then the last login time, then an underscore, so each
            // login keeps its own cache file.
            FileUtils2.writeFileCache(childList, activity.getCacheDir(),
                    "related_children_" + IMLoginManager.getInstance().getLastLoginTime() + "_", true);
        }
    }

    /**
     * 从远程服务器拉取数据
     */
    private EntityWrapper<List<RelatedChild>> fetchRemoteChildren() {
        // Makes a blocking call, so it must run off the main thread, as loadChildren does. A
        // non-2xx reply maps to the timeout message. Any exception, whether from the network,
        // parsing or a missing body, maps to the timeout or no-network message depending on
        // connectivity when it is caught.
        EntityWrapper<List<RelatedChild>> wrapper = new EntityWrapper<>();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("_s", "user");
            params.put("type", "w");
            params.put("_m", "getMyChild");
            params.put("device", "android");
            params.put("vercode", "2.9.1");
            params.put("ticket", IMLoginManager.getInstance().getToken());

            Response<ResponseBody> response = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://api.service.example/api/w/invoke.htm",
                    params).execute();
            if (response.isSuccessful()) {
                // Decodes the body with the platform default charset before parsing.
                String json = new String(response.body().bytes(), Charset.defaultCharset());
                RelatedChildResponse resultJson = JsonParser.parseResult(json, RelatedChildResponse.class);
                wrapper.setData(resultJson.getChildren());
                wrapper.setSuccess(true);
            } else {
                wrapper.setSuccess(false);
                wrapper.setMessage(getString(R.string.network_timeout));
            }
        } catch (Exception e) {
            Debugger.e(TAG, "getFindChildrenFromRemoteServer, Exception = " + e);
            wrapper.setSuccess(false);
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                wrapper.setMessage(getString(R.string.network_timeout));
            } else {
                wrapper.setMessage(getString(R.string.network_unavailable));
            }
        }

        return wrapper;
    }

    /**
     * 解绑关联孩子
     */
    private EntityWrapper cancelRelatedChild(RelatedChild child) {
        // Makes a blocking call that runs on the IO thread. Success only reflects a 2xx HTTP
        // status, because the response body is not read.
        EntityWrapper<Boolean> wrapper = new EntityWrapper<>();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("_s", "user");
            params.put("type", "w");
            params.put("_m", "cancelRelateChild");
            params.put("device", "android");
            params.put("vercode", "2.9.1");
            params.put("ticket", IMLoginManager.getInstance().getToken());

            Map<String, Object> data = new HashMap<>();
            // Sends the child's user id as the sId field of a JSON string in the data parameter.
            data.put("sId", child.getUserId());
            params.put("data", JsonParser.toJson(data));

            Response<ResponseBody> response = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://api.service.example/api/w/invoke.htm",
                    params).execute();
            wrapper.setSuccess(response.isSuccessful());
        } catch (Exception e) {
            Debugger.e(TAG, "getFindChildrenFromRemoteServer, Exception = " + e);
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                wrapper.setMessage(getString(R.string.network_timeout));
            } else {
                wrapper.setMessage(getString(R.string.network_unavailable));
            }
            wrapper.setSuccess(false);
        }
        return wrapper;
    }

    private void resetViews() {
        contentView.setVisibility(View.GONE);
        bindChildView.setVisibility(View.GONE);
        emptyView.reset();
    }

    /**
     * 更新绑定孩子信息
     */
    private void updateChildList(EntityWrapper<List<RelatedChild>> wrapper) {
        // Stops updates that arrive after the fragment's activity has gone.
        if (!isActivityAlive()) {
            Debugger.w(TAG, "updateRelatedChildList, fragment is not attached!");
            return;
        }

        List<RelatedChild> childList = wrapper.getData();

        // 更新pageAdapter
        List<RelationBinding> pagerList = toPagerItems(childList);
        // The pager is refreshed before the visibility changes, so an empty result clears any old
        // pages.
        pagerAdapter.updateList(pagerList);

        // 定位到绑定页面返回的孩子
        int position = findChildPosition(lekeNum, pagerList);
        // A result of -1 means there is no identifier or no match, and the current page is kept.
        if (position != -1) {
            viewPager.setCurrentItem(position, true);
        }

        Debugger.d(TAG, "updateRelatedChildList, calculateScrollPosition position is " + position);

        // 更新相应的UI
        if (childList == null || childList.isEmpty()) {
            if (wrapper.isSuccess()) {
                bindChildView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            } else {
                bindChildView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                emptyView.showEmpty(R.drawable.ic_no_network, wrapper.getMessage());
            }
        } else {
            emptyView.hide();
            bindChildView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips null entries, so page indices can differ from list indices. findChildPosition searches
     * these pages, not the raw list.
     */
    private List<RelationBinding> toPagerItems(List<RelatedChild> children) {
        List<RelationBinding> items = new ArrayList<>();
        if (children == null) {
            return items;
        }
        int size = children.size();
        for (int i = 0; i < size; i++) {
            RelatedChild relatedChild = children.get(i);
            if (relatedChild != null) {
                RelationBinding binding = new RelationBinding();
                binding.setRelationType(1);
                binding.setChild(relatedChild);
                items.add(binding);
            }
        }
        return items;
    }

    private int findChildPosition(String leKeNumber, List<RelationBinding> items) {
        // Returns the page position, or -1 for no identifier or no match. items holds one page per
        // non-null child. Matching ignores case, and the first match wins.
        if (TextUtils.isEmpty(leKeNumber)) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (leKeNumber.equalsIgnoreCase(items.get(i).getChild().getLekeId())) {
                return i;
            }
        }
        return -1;
    }
}
