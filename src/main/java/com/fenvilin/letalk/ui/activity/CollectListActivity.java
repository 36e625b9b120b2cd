/*
 * Shows the user's saved favorites as a paged list with pull-to-refresh and load-more. Locally
 * stored favorites come first from the view model's LiveData; each emission then, when online,
 * reloads page one from the server, and reaching the end requests the next page, whose results are
 * appended. The adapter reports taps and long presses back here: taps open a detail screen or a
 * link, long presses confirm and delete. A delete, whether returned by the detail screen or
 * confirmed in the dialog, removes the entry from both the adapter and local storage.
 */
package com.fenvilin.letalk.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.CollectListBinding;
import com.fenvilin.letalk.http.entity.CollectEntity;
import com.fenvilin.letalk.http.entity.collect.HtmCollect;
import com.fenvilin.letalk.link.DeepLinkOpener;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.CollectAdapter;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.CollectListModel;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.ChatNavigator;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.AnimationType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectListActivity extends BaseDataBindingActivity<CollectListBinding>
        implements CollectAdapter.ItemActionListener{

    private CollectAdapter adapter;
    private TextView loadingText;
    private View footerView;
    private SpinKitView progressBar;
    private DialogBuilder dialog;
    /**
     * Counts server pages from 1: loadFirstPage resets it, loadNextPage advances it and steps back
     * on failure; pageSize is also the threshold for judging whether a page was full.
     */
    private int curPage = 1;
    private int pageSize = 20;

    /**
     * Request code for the detail screen; onActivityResult only handles results carrying it.
     */
    private int requestCode = 1;

    private CollectListModel viewModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_list;
    }

    private void initToolbar() {
        bindToolbar();
        setToolbarTitle(getString(R.string.chat_info_collect), false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    protected void onPostInit(Bundle savedInstanceState) {
        initViews();
    }

    private void showLoading() {
        binding.loading.container.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        binding.loading.container.setVisibility(View.GONE);
    }

    private void applyFooterStyle() {
        ImageLoaderUtils.loadLoadingImage(this, binding.loading.image);
    }

    private void initViews() {

        // ViewModelProviders scopes the model to this activity, so the same instance survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(CollectListModel.class);
        adapter = new CollectAdapter(this);
        adapter.setListener(this);
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(adapter);
        binding.listView.setOnItemLongClickListener(adapter);
        // Pull-to-refresh reloads page one when online; offline it stops the spinner and shows a
        // toast.
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(NetworkUtils.isNetworkAvailable(CollectListActivity.this)){
                    loadFirstPage();
                }else{
                    binding.refreshLayout.setRefreshing(false);
                    ToastUtils.makeText(CollectListActivity.this, getString(R.string.network_unavailable),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Load-more offline shows the failure text in the footer without touching curPage, so a
        // later attempt asks for the same page.
        binding.refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(NetworkUtils.isNetworkAvailable(CollectListActivity.this)){
                    loadNextPage();
                } else {
                    binding.refreshLayout.setLoadMore(false);
                    loadingText.setText(getString(R.string.network_load_fail));
                    progressBar.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The empty-state layout needs its own refresh listener because it replaces the list
        // layout when the list is empty or failed.
        binding.emptyRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(NetworkUtils.isNetworkAvailable(CollectListActivity.this)){
                    loadFirstPage();
                }else{
                    binding.emptyRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(CollectListActivity.this, getString(R.string.network_unavailable),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        binding.refreshLayout.setLoadMore(true);
        // The footer shows loading, no-more-data or failure text and stays hidden until a page
        // result or load-more attempt reveals it.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        binding.listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        progressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        dialog = new DialogBuilder(CollectListActivity.this, R.style.LeTalk_Dialog);
        applyFooterStyle();
        // The loading cover stays up until cached data or the first server reply arrives.
        showLoading();

        // Each emission of the local list, including the first, goes through onCollectsLoaded and
        // so can start a network reload.
        viewModel.getLocalCollects().observe(this, new Observer<List<CollectEntity>>() {
            @Override
            public void onChanged(@Nullable List<CollectEntity> collectEntities) {
                onCollectsLoaded(collectEntities);
            }
        });
    }

    private void onCollectsLoaded(List<CollectEntity> collectEntities) {
        // With an empty cache the cover stays up while online, since the server reply will hide
        // it.
        if (collectEntities.size() > 0) {
            hideLoading();
        }
        adapter.setData(collectEntities);
        if (NetworkUtils.isNetworkAvailable(CollectListActivity.this)) {
            loadFirstPage();
        } else {
            hideLoading();
            // Offline with nothing cached shows the network-error empty state; offline with cached
            // items keeps them and only shows a toast.
            if (adapter.getCount() == 0) {
                showNetworkError();
            } else {
                ToastUtils.makeText(CollectListActivity.this, getString(R.string.network_unavailable),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showNetworkError() {
        binding.emptyView.setEmptyImage(R.drawable.network_no);
        binding.emptyView.setEmptyTitle(R.string.network_err_oh_dear);
        binding.refreshLayout.setVisibility(View.GONE);
        binding.emptyRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void showEmptyCollect() {
        binding.emptyView.setEmptyImage(R.drawable.ic_role_empty);
        binding.emptyView.setEmptyTitle(R.string.empty_no_collect);
        binding.refreshLayout.setVisibility(View.GONE);
        binding.emptyRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every call observes a new LiveData from loadCollects with true as the second argument;
     * loadNextPage passes false.
     */
    private void loadFirstPage() {
        curPage = 1;
        Map<String, Object> params = new HashMap<>();
        params.put("curPage", curPage);
        params.put("pageSize", pageSize);

        footerView.setVisibility(View.GONE);
        viewModel.loadCollects(params, true).observe(this, new Observer<Pair<Integer, List<CollectEntity>>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, List<CollectEntity>> integerListPair) {
                // The loading cover is hidden on any reply, success or failure.
                hideLoading();
                onFirstPageLoaded(integerListPair);
            }
        });
    }

    private void onFirstPageLoaded(Pair<Integer, List<CollectEntity>> integerListPair) {
        // A first value of 0 marks success, with second holding the page; any other value is a
        // failure.
        if (integerListPair.first == 0) {
            binding.refreshLayout.setRefreshing(false);
            List<CollectEntity> results = integerListPair.second;
            // With pageSize 20, a page of 20 may have more behind it, so the no-more-data footer
            // is not shown; a page of 7 shows it.
            if (results != null && results.size() >= pageSize) {
                binding.refreshLayout.setLoadMore(false);
            } else {
                progressBar.setVisibility(View.GONE);
                loadingText.setText(getString(R.string.common_no_more_data));
                footerView.setVisibility(View.VISIBLE);
                binding.refreshLayout.setLoadMore(true);
            }
            // Page one replaces the adapter's contents, dropping cached and appended items.
            adapter.setData(results);
            binding.emptyRefreshLayout.setRefreshing(false);
            binding.refreshLayout.setVisibility(View.VISIBLE);
            binding.emptyRefreshLayout.setVisibility(View.GONE);
            // An empty successful page switches to the no-favorites empty state.
            if (adapter.getCount() == 0) {
                showEmptyCollect();
            }
        } else {
            binding.refreshLayout.setRefreshing(false);
            // On failure, items already shown stay and only a toast appears; with none, the error
            // state replaces the list.
            if (adapter.getCount() == 0) {
                showNetworkError();
            } else {
                ToastUtils.makeText(CollectListActivity.this, getString(R.string.network_check_of_load_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadNextPage(){
        loadingText.setText(getString(R.string.common_is_loading));
        progressBar.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        // The page number advances before the request; onNextPageLoaded undoes this on failure,
        // e.g. a failed page 3 sets curPage back to 2 so the next load-more asks for 3 again.
        curPage++;

        Map<String, Object> params = new HashMap<>();
        params.put("curPage", curPage);
        params.put("pageSize", pageSize);
        viewModel.loadCollects(params, false).observe(this, new Observer<Pair<Integer, List<CollectEntity>>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, List<CollectEntity>> integerListPair) {
                onNextPageLoaded(integerListPair);
            }
        });
    }

    private void onNextPageLoaded(Pair<Integer, List<CollectEntity>> integerListPair) {
        if (integerListPair.first == 0) {
            List<CollectEntity> results = integerListPair.second;
            if (results != null && results.size() >= pageSize) {
                binding.refreshLayout.setLoadMore(false);
            } else {
                progressBar.setVisibility(View.GONE);
                loadingText.setText(getString(R.string.common_no_more_data));
                footerView.setVisibility(View.VISIBLE);
                binding.refreshLayout.setLoadMore(true);
            }
            // Later pages are appended to what is already shown.
            adapter.addData(results);
            if (adapter.getCount() == 0) {
                showEmptyCollect();
            }
        } else {
            curPage--;
            if (adapter.getCount() == 0) {
                showNetworkError();
            } else {
                // Items stay on screen while the footer turns into the failure message.
                loadingText.setText(getString(R.string.network_load_fail));
                progressBar.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                ToastUtils.makeText(CollectListActivity.this, getString(R.string.network_check_of_load_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemAction(CollectEntity entity, int actionId) {
        // Action ids 1 to 3 open the detail screen for a result; 8 treats the entity's collect as
        // an HtmCollect and opens its url; any other id shows an unsupported toast.
        switch (actionId) {
            case 1:
            case 2:
            case 3:
                Intent intent = new Intent(CollectListActivity.this, CollectDetailActivity.class);
                intent.putExtra("DATA", entity);
                startActivityForResult(intent, requestCode);
                break;
            case 8:
                HtmCollect collect = (HtmCollect) entity.collect;
                if(!TextUtils.isEmpty(collect.url)){
                    openLink(collect.url);
                }
                break;
            default:
                ToastUtils.makeText(CollectListActivity.this, getString(R.string.temporary_does_not_support_check_detail),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void openLink(String url){
        if(!TextUtils.isEmpty(url)){
            DeepLinkOpener opener = new DeepLinkOpener(url);
            // A deep link with a non-empty target is opened by the opener itself; otherwise the
            // raw url goes to GroupNavigator, with ChatNavigator.prepare receiving the target or
            // the url accordingly beforehand.
            String backTo = opener.getTarget();
            if(!TextUtils.isEmpty(backTo)){
                ChatNavigator.prepare(this, backTo);
                opener.open(this);
            }else{
                ChatNavigator.prepare(CollectListActivity.this, url);
                GroupNavigator.openUrl(this, url);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns the entity in the "DATA" extra; it is removed from the list
        // and from local storage, the same two steps a dialog delete takes.
        if(resultCode == RESULT_OK && requestCode == this.requestCode){
            CollectEntity collectEntity = (CollectEntity) data.getParcelableExtra("DATA");
            adapter.remove(collectEntity);
            updateCollect(collectEntity);
        }
    }

    @Override
    public void onItemLongClick(final CollectEntity collectEntity, int position) {
        if(collectEntity != null){
            dialog.withTitle((CharSequence)null)
                    .withTitleColor("#00000000")
                    .withMessage(getString(R.string.confirm_delete_collect_content))
                    .withMessageColor(R.color.color_ff5a5a5a)
                    .withDialogColor("#FFFFFF")
                    .withCancelable(true)
                    .withDuration(300)
                    .withEffect(AnimationType.Fadein)
                    .withButton1Text((CharSequence) getString(R.string.tt_cancel))
                    .withButton2Text((CharSequence) getString(R.string.tt_ok))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCollect(collectEntity);
                            dialog.dismiss();
                        }
                    });
            // isDestroyed exists only from API 17, so older devices check isFinishing alone before
            // showing the dialog.
            if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                dialog.show();
            }
        }
    }

    /**
     * Deletes on the server through the view model; offline it only shows a toast and sends
     * nothing.
     */
    private void deleteCollect(final CollectEntity collectEntity) {
        if(collectEntity != null) {
            if (!NetworkUtils.isNetworkAvailable(CollectListActivity.this)) {
                ToastUtils.makeText(CollectListActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            } else {
                viewModel.deleteCollect(collectEntity).observe(this, new Observer<Pair<Integer, CollectEntity>>() {
                    @Override
                    public void onChanged(@Nullable Pair<Integer, CollectEntity> integerCollectEntityPair) {
                        if (integerCollectEntityPair != null) {
                            // A first value of 0 means the server deleted it; the returned entity
                            // is then removed from the adapter and from local storage.
                            if (integerCollectEntityPair.first == 0) {
                                adapter.remove(integerCollectEntityPair.second);
                                updateCollect(integerCollectEntityPair.second);
                                ToastUtils.makeText(CollectListActivity.this, getString(R.string.common_delete_success), Toast.LENGTH_SHORT).show();
                                // Deleting the last visible item reloads page one with the refresh
                                // spinner on, so further favorites fill the list or the empty
                                // state appears.
                                if (adapter.getCount() == 0) {
                                    binding.refreshLayout.setRefreshing(true);
                                    loadFirstPage();
                                }
                            } else {
                                ToastUtils.makeText(CollectListActivity.this, getString(R.string.common_delete_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Local removal goes through the view model so the stored list matches what is shown.
     */
    private void updateCollect(CollectEntity collectEntity){
        viewModel.removeLocal(CollectListActivity.this, collectEntity);
    }

}
