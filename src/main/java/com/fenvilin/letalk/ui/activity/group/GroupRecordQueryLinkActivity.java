package com.fenvilin.letalk.ui.activity.group;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.RecordQueryLinkBinding;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.entity.share.CardShare;
import com.fenvilin.letalk.http.entity.share.CourseShare;
import com.fenvilin.letalk.http.entity.share.GoodsShare;
import com.fenvilin.letalk.http.entity.share.OtherShare;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.LinkRecordAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.ChatRecordQueryViewModel;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.WebCookieHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupRecordQueryLinkActivity extends BaseDataBindingActivity<RecordQueryLinkBinding> {

    private ChatRecordQueryViewModel viewModel;

    private LinkRecordAdapter adapter;

    private String queryData;

    private Observer<List<ChatMessage>> linkObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object o) {
            showLinks((List<ChatMessage>) o);
        }

        public void showLinks(@Nullable List<ChatMessage> messages) {
            if (messages != null && !messages.isEmpty()) {
                binding.searchLink.setAdapter(adapter);
                binding.emptyView.hideEmpty();
                adapter.setItems(messages);
            } else {
                binding.emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        }
    };

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        Intent intent = getLaunchIntent();
        if (intent != null && intent.hasExtra("DATA")) {
            queryData = intent.getStringExtra("DATA");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            queryData = savedInstanceState.getString("DATA");
        }

        viewModel.loadKeyword(queryData);
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_record_query_link;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar();
        setToolbarTitle(getString(R.string.search_by_network_link), false);

        viewModel = ViewModelProviders.of(this).get(ChatRecordQueryViewModel.class);
        viewModel.getKeywordRecords().observeForever(linkObserver);

        adapter = new LinkRecordAdapter(this, queryData);
        binding.searchLink.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ShareMessage message = (ShareMessage) adapter.getItem(i);
                int displayType = message.getDisplayType();
                String url = "";
                if (displayType == 40964) {
                    CardShare cardShare = (CardShare) message.share;
                    ChatUiHelper.openContactInfo(GroupRecordQueryLinkActivity.this, cardShare.id, -1L);
                } else if (displayType == 40961) {
                    url = ((CourseShare) message.share).url;
                } else if (displayType == 40962) {
                    url = ((GoodsShare) message.share).url;
                } else if (displayType == 40963) {
                    url = ((OtherShare) message.share).url;
                }
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                UrlJumpProtocol protocol = new UrlJumpProtocol(url);
                String url2 = protocol.getUrl();
                if (!TextUtils.isEmpty(url2)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("ticket", IMLoginManager.getInstance().getToken());
                    url2 = StringUtils.appendParams(url2, params);
                    protocol.setUrl(url2);
                    WebCookieHelper.setCookies(GroupRecordQueryLinkActivity.this, url2);
                    protocol.jumpTo(GroupRecordQueryLinkActivity.this);
                } else {
                    Uri rawUri = Uri.parse(url).buildUpon().appendQueryParameter("ticket", IMLoginManager.getInstance().getToken()).build();
                    WebCookieHelper.setCookies(GroupRecordQueryLinkActivity.this, rawUri.toString());
                    ChatUiHelper.showImagePreviewAlt(GroupRecordQueryLinkActivity.this, rawUri.toString());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
