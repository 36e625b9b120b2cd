/*
 * Lists the user's collected items page by page, 20 to a page, with pull-to-refresh, load-more and
 * a footer for loading and end-of-list states. The view model first delivers its stored list;
 * showCollects displays it and, when online, requests page 1, whose result replaces the adapter's
 * items, while later pages are appended. Paged and delete results arrive as pairs whose first
 * value is 0 on success. Tapping an item opens a detail screen or a link, a long press asks to
 * confirm deletion, and items removed here or reported back by the detail screen are dropped from
 * both adapter and view model.
 */
package com.fenvilin.letalk.ui.activity.setting;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.collect.HtmCollect;
import com.fenvilin.letalk.http.entity.setting.CollectEntity;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.CollectAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.CollectListModel;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.WebCookieHelper;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏列表
 */
public class CollectListActivity extends BaseActivity implements CollectAdapter.CollectClickListener {

    /**
     * 分页-当前页码
     */
    private int curPage = 1;
    /**
     * 每页条数
     */
    private int pageSize = 20;

    /**
     * ListView
     */
    private ListView listView;
    /**
     * 收藏数据适配器
     */
    private CollectAdapter adapter;
    /**
     * 列表视图下拉刷新上拉加载控件
     */
    private SwipeRefreshLoadLayout refreshLayout;

    /**
     * Obtained through ViewModelProviders, so it survives configuration changes; it supplies the
     * stored list, the paged requests and deletions.
     */
    private CollectListModel viewModel;

    /**
     * Footer row appended to the list; its text and spinner show loading, no-more-data or error
     * states, and it is hidden while page 1 reloads.
     */
    private View footerView;
    private SpinKitView progressBar;
    private TextView footerText;

    private DialogBuilder dialog;
    private LeTalkEmptyView emptyView;

    /**
     * Request code used for the detail screen, so onActivityResult only acts on that screen's
     * return.
     */
    private int requestCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_list;
    }

    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(getString(R.string.chat_info_collect), false);
    }

    private void initViews() {
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.srl_view);


        // Scoped to this activity, so the same model instance is returned after rotation.
        viewModel = ViewModelProviders.of(this).get(CollectListModel.class);

        adapter = new CollectAdapter(this);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Offline refresh stops the spinner at once and only shows a toast, keeping the
                // current items.
                if (NetworkUtils.isNetworkAvailable(CollectListActivity.this)) {
                    loadFirstPage();
                } else {
                    refreshLayout.setRefreshing(false);
                    ToastUtils.makeText(CollectListActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (NetworkUtils.isNetworkAvailable(CollectListActivity.this)) {
                    loadNextPage();
                } else {
                    // Offline load-more leaves curPage untouched and shows the unavailable text in
                    // the footer without its spinner.
                    refreshLayout.setLoadMore(false);

                    footerText.setText(getString(R.string.network_unavailable));
                    progressBar.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        });

        refreshLayout.setLoadMore(true);
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        footerText = (TextView) footerView.findViewById(R.id.tv_loading);
        progressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);

        // The loading state stays until showCollects or a page result hides it or swaps in an
        // empty or network view.
        emptyView.showLoading();
        // Each change of the stored list re-runs showCollects, which also starts a page-1 request
        // when online.
        viewModel.getCollectList().observe(this, new Observer<List<CollectEntity>>() {
            @Override
            public void onChanged(@Nullable List<CollectEntity> entities) {
                showCollects(entities);
            }
        });
    }

    private void showCollects(List<CollectEntity> data) {
        // Only a non-empty stored list hides the loading view; an empty one keeps it until the
        // network result decides.
        if (data.size() > 0) {
            emptyView.hide();
        }
        adapter.setEntities(data);
        // Offline, an empty list shows the no-network view and a non-empty one keeps its items
        // with a toast; online, page 1 is fetched to refresh them.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (adapter.getCount() == 0) {
                showNetworkEmpty();
            } else {
                ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            }
        } else {
            loadFirstPage();
        }
    }

    private void showNetworkEmpty() {
        // Being online here means the request failed anyway, so the timeout message is shown;
        // offline shows the unavailable message. Either way the list area is hidden.
        if (NetworkUtils.isNetworkAvailable(this)) {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_timeout);
        } else {
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
        refreshLayout.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_collect);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * 加载第一分页的数据
     */
    private void loadFirstPage() {
        // Resetting to 1 makes the next load-more ask for page 2.
        curPage = 1;
        Map<String, Object> params = new HashMap<>();
        params.put("curPage", curPage);
        params.put("pageSize", pageSize);
        // The footer is hidden until the result decides whether to show the end-of-list text.
        footerView.setVisibility(View.GONE);
        viewModel.loadPagedCollects(params, true).observe(this, new Observer<Pair<Integer, List<CollectEntity>>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, List<CollectEntity>> result) {
                handleFirstPage(result);
            }
        });
    }

    private void handleFirstPage(Pair<Integer, List<CollectEntity>> result) {
        // A first value of 0 means success; any other value is handled as a failed request.
        if (result.first == 0) {
            refreshLayout.setRefreshing(false);
            List<CollectEntity> entities = result.second;
            // A full page of 20 or more sets load-more false and leaves the footer hidden; a
            // shorter page, say 7 items, or a null list shows the no-more-data footer and sets it
            // true.
            if (entities != null && entities.size() >= pageSize) {
                refreshLayout.setLoadMore(false);
            } else {
                progressBar.setVisibility(View.GONE);
                footerText.setText(getString(R.string.common_no_more_data));
                footerView.setVisibility(View.VISIBLE);
                refreshLayout.setLoadMore(true);
            }
            // Page 1 replaces whatever the adapter held, including the stored list shown earlier.
            adapter.setEntities(entities);
            if (adapter.getCount() == 0) {
                showEmptyState();
            } else {
                emptyView.hide();
            }
        } else {
            refreshLayout.setRefreshing(false);
            // On failure existing items stay on screen with a timeout toast; only an empty list
            // switches to the no-network view.
            if (adapter.getCount() == 0) {
                showNetworkEmpty();
            } else {
                ToastUtils.makeText(this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        footerText.setText(getString(R.string.common_is_loading));
        progressBar.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        // The page number advances before the request, from 1 to 2 after a first page, and
        // handleNextPage rolls it back if the request fails.
        curPage++;

        Map<String, Object> params = new HashMap<>();
        params.put("curPage", curPage);
        params.put("pageSize", pageSize);

        viewModel.loadPagedCollects(params, false).observe(this, new Observer<Pair<Integer, List<CollectEntity>>>() {
            @Override
            public void onChanged(@Nullable Pair<Integer, List<CollectEntity>> result) {
                handleNextPage(result);
            }
        });
    }

    private void handleNextPage(Pair<Integer, List<CollectEntity>> result) {
        if (result.first == 0) {
            List<CollectEntity> entities = result.second;
            // Same page-size rule as page 1, except that a full page leaves the footer showing the
            // loading text set in loadNextPage, while a short one switches it to no-more-data.
            if (entities != null && entities.size() >= pageSize) {
                refreshLayout.setLoadMore(false);
            } else {
                progressBar.setVisibility(View.GONE);
                footerText.setText(getString(R.string.common_no_more_data));
                footerView.setVisibility(View.VISIBLE);
                refreshLayout.setLoadMore(true);
            }
            // Appended, not replaced; if the total is still zero, the empty-content view is shown.
            adapter.addEntities(entities);
            if (adapter.getCount() == 0) {
                showEmptyState();
            }
        } else {
            // Undoes the increment so the next load-more asks for the same page again; a failed
            // page 3 leaves curPage at 2 and the retry requests 3.
            curPage--;
            if (adapter.getCount() == 0) {
                showNetworkEmpty();
            } else {
                footerText.setText(getString(R.string.network_timeout));
                progressBar.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);

                ToastUtils.makeText(this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 点击详情
     */
    @Override
    public void onEntityClick(CollectEntity entity, int collectType) {
        // collectType comes from the adapter; types 1 to 3 open the detail screen, 8 opens the
        // link held in the HtmCollect, and other types only show a not-supported toast.
        switch (collectType) {
            case 1:
            case 2:
            case 3: {
                Intent intent = new Intent(this, CollectDetailActivity.class);
                intent.putExtra("DATA", entity);
                this.startActivityForResult(intent, requestCode);
            }
            break;
            case 8: {
                // Type 8 is expected to carry an HtmCollect; an empty url does nothing.
                HtmCollect collect = (HtmCollect) entity.collect;
                if (!TextUtils.isEmpty(collect.url)) {
                    openLink(collect.url);
                }
            }
            break;


            default: {
                ToastUtils.makeText(this, getString(R.string.temporary_does_not_support_check_detail), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    private void openLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            UrlJumpProtocol jump = new UrlJumpProtocol(link);
            // When getUrl yields a URL, cookies are set for it before jumping. Otherwise the link
            // itself is shown as an image preview, with cookies set for the link.
            String urlOrFileUrl = jump.getUrl();
            if (!TextUtils.isEmpty(urlOrFileUrl)) {
                WebCookieHelper.setCookies(this, urlOrFileUrl);
                jump.jumpTo(this);
            } else {
                WebCookieHelper.setCookies(this, link);
                ChatUiHelper.showImagePreviewAlt(this, link);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK return from the detail screen counts; its intent must then carry the removed
        // item under "DATA", which is dropped from the adapter and the view model.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            CollectEntity entity = data.getParcelableExtra("DATA");
            adapter.removeEntity(entity);
            updateCollect(entity);
        }
    }

    /**
     * 长按删除
     */
    @Override
    public void onEntityLongClick(final CollectEntity entity, int position) {
        if (entity != null) {
            // The single DialogBuilder is reconfigured on each long press: button 1 only dismisses
            // and button 2 deletes the item captured for this press.
            dialog.withTitle(null).withDividerColor("#00000000").withMessage(getString(R.string.confirm_delete_collect_content))
                    .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").setCancelableOnTouchOutside(true).withDuration(100).withEffect(DialogAnimation.Fadein)
                    .withButton1Text(getString(R.string.tt_cancel)).withButton2Text(getString(R.string.tt_ok))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCollect(entity);
                    dialog.dismiss();
                }
            });
            // The dialog is not shown on a finishing or destroyed activity; isDestroyed is only
            // checked from API 17.
            if (!isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                dialog.show();
            }
        }
    }

    private void deleteCollect(final CollectEntity entity) {
        if (entity != null) {
            // Offline deletes are refused with a toast and nothing is sent.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            } else {
                viewModel.deleteCollectItem(entity).observe(this, new Observer<Pair<Integer, CollectEntity>>() {
                    @Override
                    public void onChanged(@Nullable Pair<Integer, CollectEntity> result) {
                        if (result != null) {
                            // On success the item returned with the result is removed from the
                            // adapter and from the view model's store.
                            if (result.first == 0) {
                                adapter.removeEntity(result.second);
                                updateCollect(result.second);
                                ToastUtils.makeText(CollectListActivity.this, getString(R.string.common_delete_success), Toast.LENGTH_SHORT).show();
                                // If the last item was deleted, the refresh spinner is shown and
                                // page 1 is reloaded, which also resets curPage.
                                if (adapter.getCount() == 0) {
                                    refreshLayout.setRefreshing(true);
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

    private void updateCollect(CollectEntity entity) {
        // Keeps the view model's stored list in step with the adapter after a delete or a return
        // from the detail screen.
        viewModel.removeCollect(this, entity);
    }

}
