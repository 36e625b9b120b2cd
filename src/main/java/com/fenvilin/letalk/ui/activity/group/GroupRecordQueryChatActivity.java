/*
 * Searches the message history of one chat, whose id arrives as the "DATA" extra. While the search
 * box is empty the screen shows shortcuts for date, picture/video and link searches, each opening
 * another activity with the same chat id; typing swaps them for a highlighted search row. Tapping
 * that row runs loadSearch in ChatRecordQueryViewModel, and the observed record list fills the
 * list or shows the empty view. Tapping a result counts records for that message through
 * countRecords and opens the message with that count.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.RecordQueryChatBinding;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.DataBindingAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.ChatRecordQueryViewModel;
import com.fenvilin.letalk.ui.widget.SearchEditText;

import java.util.List;

public class GroupRecordQueryChatActivity extends BaseDataBindingActivity<RecordQueryChatBinding> implements View.OnClickListener, SearchEditText.OnTextChangeListener {


    private String chatId;
    private ChatRecordQueryViewModel viewModel;
    private DataBindingAdapter adapter;

    @Override
    protected void initViews() {
        super.initViews();
        binding.listView.setVisibility(View.GONE);
        binding.tvSearch.setOnClickListener(this);
        binding.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Results come from the adapter, which the record observer refills on each search.
                ChatMessage message = (ChatMessage) adapter.getItem(position);
                locateMessage(message);
            }
        });
        binding.chatTitleSearch.setOnTextChange(this);
        binding.tvSearchContent.setOnClickListener(this);
        binding.llDate.setOnClickListener(this);
        binding.llPictureAndVideo.setOnClickListener(this);
        binding.llLink.setOnClickListener(this);
        // Created only once; setAdapter then hands the same instance to the layout.
        if (adapter == null) {
            adapter = new DataBindingAdapter(this, R.layout.item_message, 2);
        }
        binding.setAdapter(adapter);
        viewModel = ViewModelProviders.of(this).get(ChatRecordQueryViewModel.class);
        viewModel.getChatRecords().observe(this, new Observer<List<ChatMessage>>() {
            @Override
            public void onChanged(@Nullable List<ChatMessage> chatMessages) {
                // A null list is passed to the adapter and handled as no results: the list hides
                // and the empty view shows.
                adapter.setItems(chatMessages);
                // The search row hides once results arrive, until the text changes again.
                binding.tvSearchContent.setVisibility(View.GONE);
                if (chatMessages != null && !chatMessages.isEmpty()) {
                    binding.listView.setVisibility(View.VISIBLE);
                    binding.emptyView.hide();
                } else {
                    binding.listView.setVisibility(View.GONE);
                    binding.emptyView.showEmpty(R.drawable.ic_empty_content, R.string.search_no_result);
                }
            }
        });
        showKeyBoard(binding.chatTitleSearch);
        binding.chatTitleSearch.setClearIcon(R.drawable.search_clear_text);
    }

    private void locateMessage(ChatMessage message) {
        // countRecords gives a fresh LiveData for each tap; removeObservers drops any observer
        // this activity left on it, so a repeated answer from the same LiveData does not open the
        // message twice.
        LiveData<Integer> countData = viewModel.countRecords(message);
        countData.removeObservers(this);
        countData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer count) {
                // The count from the view model goes along with the message so the chat can be
                // opened at that message.
                ChatUiHelper.openQueryMessage(GroupRecordQueryChatActivity.this, message, count);
            }
        });
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        // A saved instance state overrides the intent's chat id. An empty id from both sources is
        // handed to showErrorDialog.
        Intent intent = getLaunchIntent();
        if (intent != null && intent.hasExtra("DATA")) {
            chatId = intent.getStringExtra("DATA");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            chatId = savedInstanceState.getString("DATA");
        }
        if (TextUtils.isEmpty(chatId)) {
            showErrorDialog();
        }
    }


    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    protected boolean isAsyncLoad() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_record_query_chat;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Acts as cancel: the search text is discarded and the screen closes.
            case R.id.tv_search:
                finish();
                break;
            case R.id.ll_date:
                intent = new Intent(this, GroupRecordQueryDateActivity.class);
                intent.putExtra("DATA", chatId);
                startActivity(intent);
                break;
            case R.id.ll_picture_and_video:
                hideKeyboard(binding.tvSearchContent);
                intent = new Intent(this, GroupRecordQueryMediaActivity.class);
                intent.putExtra("DATA", chatId);
                startActivity(intent);
                break;
            case R.id.ll_link:
                hideKeyboard(binding.tvSearchContent);
                intent = new Intent(this, GroupRecordQueryLinkActivity.class);
                intent.putExtra("DATA", chatId);
                startActivity(intent);
                break;
            case R.id.tv_search_content:
                // Searches the current text within chatId; the results reach the list through the
                // observer set in initViews.
                viewModel.loadSearch(chatId, binding.chatTitleSearch.getText().toString());
                hideKeyboard(binding.tvSearchContent);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard shown by initViews so it does not stay open when another screen comes
        // to the front.
        hideKeyboard(binding.chatTitleSearch);
    }

    @Override
    public void onTextChanged(View v) {
        String text = binding.chatTitleSearch.getText().toString();
        // Empty text restores the shortcut panel and empty view and hides old results; any text
        // hides the shortcuts and shows the search row instead.
        if (TextUtils.isEmpty(text)) {
            binding.flSearchType.setVisibility(View.VISIBLE);
            binding.tvSearchContent.setVisibility(View.GONE);
            binding.emptyView.showEmpty(R.drawable.ic_empty_content, R.string.search_no_result);
            binding.listView.setVisibility(View.GONE);
        } else {
            binding.tvSearchContent.setVisibility(View.VISIBLE);
            binding.flSearchType.setVisibility(View.GONE);
            binding.emptyView.hide();
            SpannableStringBuilder builder = new SpannableStringBuilder("");
            builder.append(getString(R.string.search_mark)).append(text).append("”");
            // Colors from index 3 to text.length() + 3, so for "abc" indices 3 to 5 are colored;
            // EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the same color.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1c1cff")), 3, text.length() + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            binding.tvSearchContent.setText(builder);
        }
    }
}
