/*
 * Renders one announcement row: setText fills the title and formats the body, and setImageTagShow
 * picks the tag image, the right-hand button and its small caption. Both branch on the int given
 * to setType. Types 101 and 102 get fixed tag icons and a body clamped to four lines; any other
 * value shows the peer avatar, and a button only when the entry has a link. setType must therefore
 * run before the other two, and all of them after inflation, since onFinishInflate looks up the
 * child views.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.affiche.AfficheMessageEntity;
import com.fenvilin.letalk.http.entity.affiche.MessageUnitInfo;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公告Item视图
 */
public class AnnounceItemView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;
    private int type;
    private SimpleDraweeView tagImage;
    private LinearLayout contentLayout;
    private RelativeLayout nextLayout; //列表右边按钮的布局
    private TextView nextButtonText;//列表右边的按钮
    private TextView typeTextView;//列表右边按钮的下面的小字

    /**
     * Matches either a tag pair such as <b>x</b> or a self-closing tag such as <br />. It is used
     * only to decide whether the body already contains markup.
     */
    private static final String PATTERN_SPAN = "<(.*)>.*<\\/(.*)>|<(.*) />";
    /**
     * Matches a whole img tag and captures its src; setText replaces each match with IMAGE_ALT.
     */
    private static final String PATTERN_IMAGE = "<img [^>]*src=['\"]([^'\"]+)[^>]*>";
    private static final String IMAGE_ALT = "[图片]";

    public AnnounceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static AnnounceItemView inflateItem(Context context, ViewGroup parent) {
        // The layout's root must be an AnnounceItemView or this cast throws ClassCastException.
        // attachToRoot is false, so the caller adds the view to parent itself.
        return (AnnounceItemView) LayoutInflater.from(context).inflate(R.layout.item_announce_new, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        titleView = (TextView) findViewById(R.id.leke_announce_title);
        contentView = (TextView) findViewById(R.id.leke_announce_content);
        tagImage = (SimpleDraweeView) findViewById(R.id.img_tag);
        typeTextView = (TextView) findViewById(R.id.small_type_text);//上下两个文字(右边按钮)中的下面那个小字
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        nextLayout = (RelativeLayout) findViewById(R.id.next_layout);
        nextButtonText = (TextView) findViewById(R.id.next_btn_text);//上下两个文字(右边按钮)中的上方大字
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置内容
     */
    public void setText(AfficheMessageEntity entity) {

        if (entity != null) {
            String messageDetail = entity.content;
            if (!TextUtils.isEmpty(messageDetail)) {
                // The placeholder replaces image tags only in messageDetail, which feeds the HTML
                // path; the span path below reads entity.content directly.
                messageDetail = messageDetail.replaceAll(PATTERN_IMAGE, IMAGE_ALT);
            } else {
                messageDetail = "";
            }
            // The else branch restores unlimited lines, so a view clamped earlier for 101 or 102
            // does not stay clamped.
            if (type == 101 || type == 102) {
                contentView.setEllipsize(TextUtils.TruncateAt.END);
                contentView.setMaxLines(4);
            } else {
                contentView.setEllipsize(null);
                contentView.setMaxLines(Integer.MAX_VALUE);
            }
            titleView.setText(entity.title);

            List<MessageUnitInfo> list = entity.getMessageUnitInfoList();
            if (list != null && list.size() > 0) {
                // Each unit styles the next run of content, as long as that unit's text, with both
                // ends clamped to the content length. Example: content "Hello world" with units
                // "Hello" and " world" gives spans [0,5) and [5,11); if the content is only
                // "Hello", the second run is clamped to [5,5).
                SpannableString spannableString = new SpannableString(entity.content);
                int start = 0;
                int end = 0;
                for (MessageUnitInfo info : list) {
                    end += info.getText().length();
                    if (start > entity.content.length()) {

                        start = entity.content.length();
                    }
                    if (end > entity.content.length()) {
                        end = entity.content.length();
                    }
                    int size = info.getSize();
                    String color = info.getColor();
                    // 添加字符串样式之大小
                    if (size > 0) {
                        // The size goes through DensityUtils.spToPx because AbsoluteSizeSpan's int
                        // constructor takes pixels.
                        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.spToPx(getContext(), size)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    //设置颜色
                    if (!TextUtils.isEmpty(color)) {
                        // The color must be a form Color.parseColor accepts, such as "#RRGGBB", or
                        // it throws IllegalArgumentException.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    start = end;
                }
                contentView.setText(spannableString);
            } else {
                boolean needToParse;
                String formatSring = messageDetail;
                Pattern tempP = Pattern.compile(PATTERN_SPAN);
                Matcher tempM = tempP.matcher(formatSring);
                // Text that already looks like markup goes to Html.fromHtml unchanged.
                needToParse = tempM.find();
                // Html.fromHtml collapses newlines and runs of spaces, so plain text keeps its
                // layout by becoming paragraphs with &nbsp;. Example: "a b\nc" becomes
                // "<p>\n\ta&nbsp;b\n</p>\n<p>\n\tc\n</p>".
                if (formatSring.contains("\n") && !needToParse) {
                    // 不含HTML标签的多行文本，把换行包装成段落
                    String start = "<p>\n\t";
                    String end = "\n</p>";
                    formatSring = StringUtils.concat(start,
                            formatSring.replaceAll(" ", "&nbsp;").replaceAll("\n", end + "\n" + start), end);
                }
                contentView.setText(Html.fromHtml(formatSring));
            }
        }
    }

    public void setImageTagShow(AfficheMessageEntity entity, String peerAvatar) {
        // Hidden first, so that only the 102 branch with a recognised smallType shows the caption.
        typeTextView.setVisibility(GONE);

        if (type == 101) {
            nextLayout.setVisibility(VISIBLE);
            nextButtonText.setText(entity.getExtraInfo());
            tagImage.setImageResource(R.drawable.ic_leke_list_type);
        } else if (type == 102) {
            if (entity != null) {
                nextLayout.setVisibility(VISIBLE);
                nextButtonText.setText(entity.getExtraInfo());

                typeTextView.setVisibility(VISIBLE);
                tagImage.setImageResource(R.drawable.ic_school_list_type);
                // This local String shadows the type field for the rest of the block. smallType 2,
                // 5, 4, 3 and 6 map to the school, grade, class, classroom and course theme
                // strings; any other value leaves it empty, and the caption is hidden again.
                String type = "";
                switch (entity.smallType) {
                    case 2:
                        type = getContext().getString(R.string.announcement_school_theme);
                        break;
                    case 5:
                        type = getContext().getString(R.string.announcement_grade_theme);

                        break;
                    case 4:
                        type = getContext().getString(R.string.announcement_class_theme);
                        break;
                    case 3:
                        type = getContext().getString(R.string.announcement_classroom_theme);
                        break;
                    case 6:
                        type = getContext().getString(R.string.announcement_course_theme);
                        break;
                }
                if (TextUtils.isEmpty(type)) {
                    typeTextView.setVisibility(GONE);
                } else {
                    typeTextView.setText(type);
                }
            }
        } else {
            if (entity != null) {
                // The button shows only when the entry has an hrefUrl, and the same value decides
                // whether the body gets a pressed state.
                if (!TextUtils.isEmpty(entity.hrefUrl)) {
                    nextLayout.setVisibility(VISIBLE);
                    nextButtonText.setText(entity.getExtraInfo());
                } else {
                    nextLayout.setVisibility(GONE);
                }
                setSelectorBackGround(entity.hrefUrl);
            }

            // A null avatar is passed as an empty string, together with the default holder
            // ic_head_defult.
            peerAvatar = TextUtils.isEmpty(peerAvatar) ? "" : peerAvatar;
            FrescoUtils.setImageOrDefaultHolder(getContext(), tagImage, peerAvatar, R.drawable.ic_head_defult);
        }
    }

    /**
     * Receives the entry's hrefUrl: a non-empty value gives the body a pressed shade, and an empty
     * one gives a plain white rounded background.
     */
    private void setSelectorBackGround(String id) {
        if (!TextUtils.isEmpty(id)) {
            Drawable defaultbg = getResources().getDrawable(R.drawable.default_white_round_bg);
            Drawable clickCheckBg = getResources().getDrawable(R.drawable.default_click_shade_layout);
            StateListDrawable sld = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, and the empty set matches
            // every state, so the pressed entry must be added before it.
            sld.addState(new int[]{
                            android.R.attr.state_pressed},
                    clickCheckBg);
            sld.addState(new int[]{
                            },
                    defaultbg);
            contentLayout.setBackgroundDrawable(sld);
        } else {
            contentLayout.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.default_white_round_bg));
        }
    }

    /**
     * Gives callers direct access to the tag image view that setImageTagShow fills.
     */
    public SimpleDraweeView getImaTag() {
        return tagImage;
    }
}
