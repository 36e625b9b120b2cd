/*
 * Searches the chat records of one session. Keyword results fill a list, and shortcut rows open
 * date, picture-and-video and link browsers for the same session. The session id comes from the
 * "DATA" extra or saved state, and an empty id triggers onDataInvalid. Typing switches between the
 * shortcut rows and a tappable search prompt; tapping the prompt runs the search, and
 * handleRecords swaps between the list and the tip. Tapping a result asks the view model for the
 * record's position, then opens the chat through GroupNavigator.
 */
package com.fenvilin.letalk.ui.activity;

import android.arch.lifecycle.LiveData;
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

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.GroupChatRecordQueryBinding;
import com.fenvilin.letalk.datebase.entity.ChatRecordEntity;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.ChatRecordAdapter;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.ChatRecordQueryViewModel;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.libs.statusbar.StatusBarUtils;

import java.util.List;

public class GroupChatRecordQueryActivity extends BaseDataBindingActivity<GroupChatRecordQueryBinding> implements View.OnClickListener, SearchEditText.OnTextChangeListener {

    /**
     * Created only if absent, so a repeated initViews reuses the same adapter and its data.
     */
    private ChatRecordAdapter adapter;
    private ChatRecordQueryViewModel viewModel;
    /**
     * Passed as the "DATA" extra to each sub-screen and as the scope of every search.
     */
    private String chatSessionId;

    @Override
    protected void initViews() {
        super.initViews();
        StatusBarUtils.setColor(this, getResources().getColor(R.color.color_f5f7f8), 32);
        // Starts with the tip shown and the empty list hidden until a search returns.
        binding.layoutTip.setVisibility(View.VISIBLE);
        binding.lvRecord.setVisibility(View.GONE);
        binding.tvSearch.setOnClickListener(this);
        binding.lvRecord.setOnItemClickListener((parent, view, position, id) -> {
            ChatRecordEntity record = (ChatRecordEntity) adapter.getItem(position);
            jumpToRecord(record);
        });
        binding.etSearch.setOnTextChange(this);
        binding.tvSearchContent.setOnClickListener(this);
        binding.llDate.setOnClickListener(this);
        binding.llPictureAndVideo.setOnClickListener(this);
        binding.llLink.setOnClickListener(this);
        if (adapter == null) {
            adapter = new ChatRecordAdapter<>(this, R.layout.item_message, 2);
        }
        binding.setAdapter(adapter);
        viewModel = ViewModelProviders.of(this).get(ChatRecordQueryViewModel.class);
        viewModel.getRecords();
        // Every search result emitted by the view model flows into handleRecords.
        viewModel.getRecords().observe(this, this::handleRecords);
        // The keyboard opens on the search box immediately; onPause hides it again.
        showKeyBoard(binding.etSearch);
        binding.etSearch.setClearIcon(R.drawable.search_clear_text);
    }

    /**
     * The adapter gets the records even when null. The search prompt row is always hidden, and a
     * null or empty result shows the no-result tip instead of the list.
     */
    private void handleRecords(@Nullable List<ChatRecordEntity> records) {
        GroupChatRecordQueryActivity.this.adapter.setData(records);
        binding.tvSearchContent.setVisibility(View.GONE);
        if (records != null && !records.isEmpty()) {
            binding.lvRecord.setVisibility(View.VISIBLE);
            binding.layoutTip.setVisibility(View.GONE);
        } else {
            // 无搜索结果
            binding.lvRecord.setVisibility(View.GONE);
            binding.layoutTip.setVisibility(View.VISIBLE);
            binding.tvNoResult.setVisibility(View.VISIBLE);
            binding.tvNoResult.setText(R.string.search_no_result);
        }
    }

    private void jumpToRecord(ChatRecordEntity record) {
        LiveData<Integer> data = viewModel.getRecordPosition(record);
        // Drops this activity's earlier observers on the returned LiveData first, so a LiveData
        // reused across taps triggers one navigation per emission.
        data.removeObservers(this);
        data.observe(this, position -> GroupNavigator.openChat(GroupChatRecordQueryActivity.this, record, position));
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        Intent intent = getActivityIntent();
        if (intent != null) {
            if (intent.hasExtra("DATA")) {
                chatSessionId = intent.getStringExtra("DATA");
            }
        }
        // Saved state wins over the intent when it holds the key.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DATA")) {
                chatSessionId = savedInstanceState.getString("DATA");
            }
        }
        if (TextUtils.isEmpty(chatSessionId)) {
            onDataInvalid();
        }
    }

    @Override
    protected void onInitComplete(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isHomeEnabled() {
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
        return R.layout.activity_group_chat_record_query;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This view acts as the cancel button and simply closes the screen.
            case R.id.tv_search:
                // 取消
                finish();
                break;
            case R.id.ll_date:
                // 日历
                Intent dateIntent = new Intent(this, DateActivity.class);
                dateIntent.putExtra("DATA", chatSessionId);
                startActivity(dateIntent);
                break;
            case R.id.ll_picture_and_video:
                // 图片和视频
                hideKeyboard(binding.tvSearchContent);
                Intent streamIntent = new Intent(this, PictureAndVideoActivity.class);
                streamIntent.putExtra("DATA", chatSessionId);
                startActivity(streamIntent);
                break;
            case R.id.ll_link:
                // 链接
                hideKeyboard(binding.tvSearchContent);
                Intent filterIntent = new Intent(this, LinkActivity.class);
                filterIntent.putExtra("DATA", chatSessionId);
                startActivity(filterIntent);
                break;
            case R.id.tv_search_content:
                // Searches the raw, untrimmed text of the box.
                viewModel.search(chatSessionId, binding.etSearch.getText().toString());
                hideKeyboard(binding.tvSearchContent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard(binding.etSearch);
    }

    @Override
    public void onTextChanged(View v) {
        String input = binding.etSearch.getText().toString();
        // Empty input restores the idle state: shortcut rows and tip shown, no-result text and
        // list hidden.
        if (TextUtils.isEmpty(input)) {
            binding.layoutSearchType.setVisibility(View.VISIBLE);
            binding.tvSearchContent.setVisibility(View.GONE);

            binding.layoutTip.setVisibility(View.VISIBLE);
            binding.tvNoResult.setVisibility(View.GONE);
            binding.lvRecord.setVisibility(View.GONE);
        } else {
            binding.tvSearchContent.setVisibility(View.VISIBLE);
            binding.layoutSearchType.setVisibility(View.GONE);

            binding.layoutTip.setVisibility(View.GONE);

            // Non-empty input shows a prompt that repeats the typed text, with the typed part
            // given its own color span.
            SpannableStringBuilder builder = new SpannableStringBuilder("");
            builder.append(getString(R.string.search_mark)).append(input).append("");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("")), 3, input.length() + 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            binding.tvSearchContent.setText(builder);
        }
    }
}
