/*
 * Lists the shared-link chat records for a key and opens the one that is tapped. The key comes
 * from "DATA" in the intent or the saved state. initData builds LinkAdapter with it, attaches
 * resultObserver to the view model's link LiveData, then runs the query, and onDestroy detaches
 * the observer. A tapped card share opens a user card. Other share types yield a URL that opens as
 * a deep link or as a web page, with the login ticket appended for app hosts.
 */
package com.fenvilin.letalk.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.LinkBinding;
import com.fenvilin.letalk.datebase.entity.ChatRecordEntity;
import com.fenvilin.letalk.deeplink.DeepLinkOpener;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.CourseShare;
import com.fenvilin.letalk.http.entity.GoodsShare;
import com.fenvilin.letalk.http.entity.OtherShare;
import com.fenvilin.letalk.http.entity.ShareCard;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.LinkAdapter;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.ChatRecordQueryViewModel;
import com.fenvilin.letalk.utils.ChatNavigator;

import java.util.List;

/**
 * 外链页面
 */
public class LinkActivity extends BaseDataBindingActivity<LinkBinding> {
    private ChatRecordQueryViewModel queryViewModel;
    private String dataKey;
    private LinkAdapter linkAdapter;
    /**
     * Kept in a field so that onDestroy can remove this exact instance. observeForever is not tied
     * to the lifecycle, so it would keep receiving updates without that removal. A null or empty
     * list shows the empty layout; the adapter is attached only once data arrives.
     */
    private Observer<List<ChatRecordEntity>> resultObserver = new Observer<List<ChatRecordEntity>>() {
        @Override
        public void onChanged(@Nullable List<ChatRecordEntity> entities) {
            if (entities != null && !entities.isEmpty()) {
                binding.linkList.setAdapter(linkAdapter);
                binding.emptyLayout.setVisibility(View.GONE);
                linkAdapter.setData(entities);
            } else {
                binding.emptyLayout.setVisibility(View.VISIBLE);
                // setBackground needs API 16, so older devices get only the empty text and no
                // image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    binding.emptyImage.setBackground(getResources().getDrawable(R.drawable.ic_role_empty));
                }
                binding.emptyText.setText(R.string.empty_no_data);
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent i = getLaunchIntent();
        if (i != null && i.hasExtra("DATA")) {
            dataKey = i.getStringExtra("DATA");
        }
        // A saved key overrides the one from the launch intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            dataKey = savedInstanceState.getString("DATA");
        }
        linkAdapter = new LinkAdapter(LinkActivity.this, dataKey);
        // Relies on queryViewModel having been set in initView. The observer is attached before
        // the query starts.
        queryViewModel.getLinkData().observeForever(resultObserver);
        queryViewModel.query(dataKey);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initView has set the view model.
        if (queryViewModel != null) {
            queryViewModel.getLinkData().removeObserver(resultObserver);
        }
        super.onDestroy();
    }

    @Override
    protected void postInitData(Bundle savedInstanceState) {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_link;
    }

    @Override
    protected void initView() {
        super.initView();
        initToolbar();
        setToolbarTitle(getString(R.string.search_by_network_link), false);
        queryViewModel = ViewModelProviders.of(this).get(ChatRecordQueryViewModel.class);

        binding.linkList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Adapter items are ShareMessage objects whose content is cast according
                        // to the message type.
                        ShareMessage shareMessage = (ShareMessage) linkAdapter.getItem(position);
                        String link = "";
                        int msgContentType = shareMessage.getMsgType();
                        // Type 40964 carries a ShareCard; its targetId opens the user card, with
                        // -1L as the second argument.
                        if (msgContentType == 40964) {
                            ShareCard card = (ShareCard) shareMessage.content;
                            GroupNavigator.openUserCard(LinkActivity.this, card.targetId, -1L);
                        } else {
                            // Types 40961, 40962 and 40963 take the url from CourseShare,
                            // GoodsShare and OtherShare. Any other type leaves link empty, so the
                            // tap does nothing.
                            switch (msgContentType) {
                                case 40961:
                                    link = ((CourseShare) shareMessage.content).url;
                                    break;
                                case 40962:
                                    link = ((GoodsShare) shareMessage.content).url;
                                    break;
                                case 40963:
                                    link = ((OtherShare) shareMessage.content).url;
                                    break;
                                default:
                                    break;
                            }
                            if (!TextUtils.isEmpty(link)) {
                                // If DeepLinkOpener yields a deep link, that link, possibly with
                                // the ticket added, is written back into the opener before it
                                // opens. Otherwise the raw link opens as a web page. Both paths
                                // record the final URL.
                                DeepLinkOpener linkOpener = new DeepLinkOpener(link);
                                String deepLink = linkOpener.getDeepLink();
                                if (!TextUtils.isEmpty(deepLink)) {
                                    Uri uri = Uri.parse(deepLink);
                                    if (ServerConfig.isAppHost(deepLink)) {
                                        // The login ticket is appended as a query parameter only
                                        // for hosts that ServerConfig.isAppHost accepts.
                                        uri = uri.buildUpon().appendQueryParameter("ticket", LoginManager.getInstance().getTicket()).build();
                                    }
                                    linkOpener.setUrl(uri.toString());
                                    ChatNavigator.recordUrl(LinkActivity.this, uri.toString());
                                    linkOpener.open(LinkActivity.this);
                                } else {
                                    Uri uri = Uri.parse(link);
                                    if (ServerConfig.isAppHost(link)) {
                                        uri = uri.buildUpon().appendQueryParameter("ticket", LoginManager.getInstance().getTicket()).build();
                                    }
                                    ChatNavigator.recordUrl(LinkActivity.this, uri.toString());
                                    GroupNavigator.openWebPage(LinkActivity.this, uri.toString());
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LinkActivity.this.finish();
            // Home is consumed here and does not reach the superclass.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
