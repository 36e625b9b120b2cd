/*
 * Shows a phone permission explanation screen and makes the bracketed part of its message a
 * tappable link to the service agreement page. onViewCreated sets the shared permission title,
 * then passes the message TextView and the host Activity to linkServiceAgreement, which rebuilds
 * the text as a SpannableStringBuilder carrying one ClickableSpan.
 */
package com.fenvilin.letalk.ui.fragment.permissionProtocol;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;

public class PhoneIntroduceFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_intorduce_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.common_permission_title));
        // Must run after the view exists, because the message TextView is looked up in it; the
        // text the layout already holds is what gets linked.
        showIntroduceMessage(view);
    }

    private void showIntroduceMessage(View view) {
        TextView permissionMessage = (TextView) view.findViewById(R.id.permission_introduce_message);
        linkServiceAgreement(getActivity(), permissionMessage);
    }

    /**
     * 字符串中服务协议连接
     */
    private static void linkServiceAgreement(Activity activity, TextView textView) {
        // Without a live Activity there is nothing to open the page with or read resources from,
        // so the text stays plain.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        //取出文本
        String text = textView.getText().toString();
        //添加文本
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        // Precondition: the message must contain both bracket strings with the left one first;
        // indexOf takes the first occurrence of each.
        int indexLeft = text.indexOf(activity.getString(R.string.common_left_big_parentheses));
        // Example: left bracket at index 5 and right at index 12 give a span from 5 to 13
        // exclusive, so both brackets and the text between are clickable; the +1 pulls in the
        // closing bracket.
        int indexRight = text.indexOf(activity.getString(R.string.common_right_big_parentheses));
        //服务协议,设置点击事件
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Clearing the highlight colour stops the tapped span's background from being
                // tinted.
                if (widget instanceof TextView) {
                    TextView widgetTextView = (TextView) widget;
                    //设置背景色的透明
                    widgetTextView.setHighlightColor(Color.TRANSPARENT);
                }
                //跳转到网页
                UrlJumpProtocol urlJumpProtocol = new UrlJumpProtocol("http://static.vendor.example/pages/mobile/service/index.html");
                urlJumpProtocol.jumpTo(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link colour and drops the underline, so colour alone marks
                // the link.
                ds.setColor(activity.getResources().getColor(R.color.color_2cd18a));
                ds.setUnderlineText(false);
            }
        }, indexLeft, indexRight + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to ClickableSpan.onClick; without it the span is drawn
        // but never clicked.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb);
    }
}
