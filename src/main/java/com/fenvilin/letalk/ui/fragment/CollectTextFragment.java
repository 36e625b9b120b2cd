/*
 * Shows a collected text message under its sender header and time. The text is rendered through
 * CordovaTextParser, and web addresses in it are made clickable with CordovaURLSpan instead of the
 * plain URLSpan that Linkify adds. onViewCreated sets the title and then binds the content;
 * binding and collectInfo come from BaseCollectFrament.
 */
package com.fenvilin.letalk.ui.fragment;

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
import com.fenvilin.letalk.databinding.CollectTextBinding;
import com.fenvilin.letalk.parser.CordovaTextParser;
import com.fenvilin.letalk.http.entity.collect.AtCollect;
import com.fenvilin.letalk.http.entity.collect.BaseCollect;
import com.fenvilin.letalk.ui.widget.CordovaURLSpan;
import com.fenvilin.letalk.utils.DateUtils2;

public class CollectTextFragment extends BaseCollectFrament<CollectTextBinding> {


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        bindContent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect_text;
    }

    private void initTitle() {
        setTitleText(getString(R.string.group_info_detail));
    }

    private void bindContent() {
        binding.avatarView.setImageURI(collectInfo.avatar);
        String header = TextUtils.isEmpty(collectInfo.sessionName) ? collectInfo.fromName : collectInfo.fromName + " - " + collectInfo.sessionName;
        binding.nameView.setText(header);
        binding.timeView.setText(getString(R.string.common_collect_in) + DateUtils2.formatTime(collectInfo.collectTime));
        String content = "";
        BaseCollect baseCollect = collectInfo.detail;
        // For an AtCollect the text comes from its message, and a null message leaves the content
        // view unset and without links; any other kind of collect uses collectInfo.content.
        if (baseCollect instanceof AtCollect) {
            AtCollect atCollect = (AtCollect) baseCollect;
            if (atCollect.message == null) {
                return;
            }
            content = atCollect.message.text;
        } else {
            content = collectInfo.content;
        }
        binding.contentView.setText(CordovaTextParser.getInstance(getContext().getApplicationContext()).parse(content));
        linkifyContent();
    }

    private void linkifyContent() {
        // Linkify adds URLSpans for web addresses on top of the parsed text, and the movement
        // method makes the spans respond to taps.
        Linkify.addLinks(binding.contentView, Linkify.WEB_URLS);
        binding.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence content = binding.contentView.getText();
        if (content instanceof Spannable) {
            int end = content.length();
            Spannable sp = (Spannable) content;
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            // With no web addresses the text stays as parsed and nothing is rebuilt.
            if (urlSpans.length == 0) {
                return;
            }
            // The builder copies the text along with its spans, so offsets read from sp match
            // positions in style.
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            // Only the URL spans are removed and re-created; spans set by the parser are kept.
            for (URLSpan urlSpan : urlSpans) {
                style.removeSpan(urlSpan);
                CordovaURLSpan cordovaSpan = new CordovaURLSpan(urlSpan.getURL());
                // EXCLUSIVE_INCLUSIVE lets text inserted at the end of a link join its span.
                style.setSpan(cordovaSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            binding.contentView.setText(style);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both menu callbacks only delegate to the base class; this fragment adds no menu items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
