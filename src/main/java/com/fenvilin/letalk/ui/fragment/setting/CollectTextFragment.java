/*
 * Shows one saved text item: the sender's avatar, their name with the group name when there is
 * one, the save date, and the body with emoji filtered and web links made tappable. onViewCreated
 * runs the private steps in order. showDeleteConfirm sets the title, deleteCollect fills the
 * header and body, and showDeleteFailed, called at its end, swaps link spans for CordovaURLSpan.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.FragmentCollectTextBinding;
import com.fenvilin.letalk.http.entity.collect.AtCollect;
import com.fenvilin.letalk.http.entity.collect.BaseCollect;
import com.fenvilin.letalk.media.EmojiFilter;
import com.fenvilin.letalk.ui.fragment.base.BaseCollectFragment;
import com.fenvilin.letalk.ui.widget.CordovaURLSpan;
import com.fenvilin.letalk.utils.TimeFormatUtils;

/**
 * 收藏文本详情
 */

public class CollectTextFragment extends BaseCollectFragment<FragmentCollectTextBinding> {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set first, then the content. The link step runs from inside deleteCollect,
        // after the body text is set.
        showDeleteConfirm();
        deleteCollect();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect_text;
    }

    private void showDeleteConfirm() {
        setTitle(getString(R.string.group_info_detail));
    }

    private void deleteCollect() {
        binding.avatarView.setImageURI(collectEntity.fromPhoto);
        String title = TextUtils.isEmpty(collectEntity.groupName) ? collectEntity.fromName : collectEntity.fromName + " - "
                + collectEntity.groupName;
        binding.nameText.setText(title);

        binding.timeText.setText(getString(R.string.common_collect_in) + TimeFormatUtils.formatDayLabel(collectEntity
                .timestamp));
        BaseCollect detail = collectEntity.collect;
        String content = "";
        // For AtCollect items, the body comes from the nested atContent message. When atContent is
        // null, the method returns early: the body stays unset and no links are added.
        if (detail instanceof AtCollect) {
            AtCollect atCollect = (AtCollect) detail;
            if (atCollect.atContent == null)
                return;

            content = atCollect.atContent.message;
        } else {
            content = collectEntity.content;
        }

        // The body must be set before the link step, because Linkify works on the text already in
        // the view.
        binding.contentText.setText(EmojiFilter.getInstance(getContext()
                .getApplicationContext()).filter(content));
        showDeleteFailed();
    }

    private void showDeleteFailed() {
        // Linkify attaches URLSpans for web addresses, and LinkMovementMethod makes them respond
        // to taps.
        Linkify.addLinks(binding.contentText, Linkify.WEB_URLS);
        binding.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = binding.contentText.getText();
        // If the text is not Spannable or holds no URL spans, the view is left as it is.
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            URLSpan[] urlSpans = spannable.getSpans(0, text.length(), URLSpan
                    .class);
            if (urlSpans.length == 0) {
                return;
            }
            // 处理自定义的点击事件
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    text);
            for (URLSpan urlSpan : urlSpans) {
                builder.removeSpan(urlSpan);
                CordovaURLSpan myURLSpan = new CordovaURLSpan(urlSpan
                        .getURL());
                builder.setSpan(myURLSpan, spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            binding.contentText.setText(builder);
        }
    }

    /**
     * Menu creation and selection only delegate to the base class.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
