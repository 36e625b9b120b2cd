/*
 * Fills a ListView with submitted forms. Each row shows an icon, the template name, the add time,
 * up to three label rows from getFormLabels, and a status text coloured by workflow state. Items
 * are only appended through addItems and are removed all at once by clear. getView reuses row
 * views through a SendViewHolder stored as the view tag. It hides the three label rows first and
 * then lets bindContents show the ones that have text, so values from a recycled row do not
 * linger.
 */
package com.fenvilin.letalk.ui.adapter.forms;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.form.FormItem;
import com.fenvilin.letalk.http.entity.oa.form.FormLabel;
import com.fenvilin.letalk.http.entity.oa.form.FormListItem;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FormSendAdapter extends BaseAdapter {
    private Context context;
    /**
     * Accumulated rows; each addItems call appends after the rows already there.
     */
    private List<FormItem> items = new ArrayList<>();

    public FormSendAdapter(Context context) {
        this.context = context;
    }

    public void addItems(List<? extends FormItem> mItems) {
        // Null or empty input changes nothing and triggers no refresh.
        if (mItems == null || mItems.size() == 0)
            return;
        items.addAll(mItems);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and refreshes the view.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // A position outside the list throws, as List.get does.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        SendViewHolder holder;
        // A new row inflates the layout and looks up every child once. A recycled row reads the
        // same holder back from its tag, so both branches rely on the same layout.
        if (view == null) {
            holder = new SendViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_form_my_send_layout, viewGroup, false);
            holder.image = view.findViewById(R.id.iv_form_img);
            holder.titleView = view.findViewById(R.id.form_title);
            holder.dateView = view.findViewById(R.id.form_date);
            holder.layoutOne = view.findViewById(R.id.content_layout_one);
            holder.titleOne = view.findViewById(R.id.tv_content_title_one);
            holder.contentOne = view.findViewById(R.id.tv_content_one);
            holder.layoutTwo = view.findViewById(R.id.content_layout_two);
            holder.titleTwo = view.findViewById(R.id.tv_content_title_two);
            holder.contentTwo = view.findViewById(R.id.tv_content_two);
            holder.layoutThree = view.findViewById(R.id.content_layout_three);
            holder.titleThree = view.findViewById(R.id.tv_content_title_three);
            holder.contentThree = view.findViewById(R.id.tv_content_three);
            holder.confirmText = view.findViewById(R.id.tv_confirm_text);
            holder.divider = view.findViewById(R.id.view_line);
            view.setTag(holder);
        } else {
            holder = (SendViewHolder) view.getTag();
        }
        //默认清空
        holder.layoutOne.setVisibility(View.GONE);
        holder.layoutTwo.setVisibility(View.GONE);
        holder.layoutThree.setVisibility(View.GONE);
        FormItem item = items.get(i);
        String logoUrl = item.getLogoUrl();
        // A logo without "http" is joined onto the fixed static base by StringUtils.joinUrl. A
        // null or empty logo is kept as the empty string and is not joined.
        if (!TextUtils.isEmpty(logoUrl)) {
            if (!logoUrl.contains("http") && !logoUrl.contains("http")) {
                logoUrl = StringUtils.joinUrl("https://static.example", logoUrl);
            }
        } else {
            logoUrl = "";
        }
        // FormListItem rows load the logo as a template image with the grid error drawable as
        // placeholder. Any other FormItem is shown as an avatar whose URL is resized to the
        // dp_px_36 dimension, converted from pixels to dp.
        if (item instanceof FormListItem) {
            FrescoUtils.setImageWithResPlaceholder(context, holder.image, logoUrl, R.drawable.ic_find_grid_error);
        } else {
            FrescoUtils.setAvatarImage(context, holder.image,
                    ChatUiHelper.getResizedAvatarUrl(DensityUtils.pxToDp(context,
                    context.getResources().getDimension(R.dimen.dp_px_36)), logoUrl), null);
        }
        holder.titleView.setText(item.getTemplateName());
        long date = item.getAddDatetime();
        // getAddDatetime is passed straight to DateHelper.formatTimestamp and shown in
        // year-month-day hour:minute form.
        holder.dateView.setText(DateHelper.formatTimestamp(date, "yyyy-MM-dd HH:mm"));
        bindContents(holder, item.getFormLabels());
        setConfirmStyle(item, holder);
        // Only the last row hides its divider. Because views are recycled, the divider is set one
        // way or the other on every bind.
        if (i == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void setConfirmStyle(FormItem item, SendViewHolder holder) {
        // The memo text is always shown; only its colour depends on the state.
        holder.confirmText.setText(item.getWfMemo());
        // States 1 and 2 each have their own colour resource, and states 3, 4 and 5 share
        // color_fe533a. Any other state keeps whatever text colour is already on the view.
        switch (item.getWfState()) {
            case 1:
                holder.confirmText.setTextColor(ContextCompat.getColor(context, R.color.color_ff9900));
                break;
            case 2:
                holder.confirmText.setTextColor(ContextCompat.getColor(context, R.color.color_39b881));
                break;
            case 3:
                holder.confirmText.setTextColor(ContextCompat.getColor(context, R.color.color_fe533a));
                break;
            case 4:
                holder.confirmText.setTextColor(ContextCompat.getColor(context, R.color.color_fe533a));
                break;
            case 5:
                holder.confirmText.setTextColor(ContextCompat.getColor(context, R.color.color_fe533a));
                break;
            default:
                break;
        }
    }

    /**
     * Shows at most the first three labels, in order, in rows one to three; labels after the third
     * are not displayed. A row is hidden when both its title and its text are empty. Example: with
     * two labels where the second has an empty title and empty text, row one is visible, row two
     * is gone, and row three stays gone from the reset in getView.
     */
    private void bindContents(SendViewHolder holder, List<FormLabel> labelList) {
        if (labelList == null || labelList.size() == 0) {
            holder.layoutOne.setVisibility(View.GONE);
            holder.layoutTwo.setVisibility(View.GONE);
            holder.layoutThree.setVisibility(View.GONE);
        } else if (labelList.size() == 1) {
            String titleOne = labelList.get(0).getTitle();
            String contentOne = labelList.get(0).getText();
            holder.layoutOne.setVisibility(View.VISIBLE);
            holder.titleOne.setText(titleOne);
            holder.contentOne.setText(contentOne);
            // Because the row is made visible before this check, an empty label still sets that
            // row's text views to its empty values before the row is hidden.
            if (TextUtils.isEmpty(titleOne) && TextUtils.isEmpty(contentOne)) {
                holder.layoutOne.setVisibility(View.GONE);
            }
        } else if (labelList.size() == 2) {
            String titleOne = labelList.get(0).getTitle();
            String contentOne = labelList.get(0).getText();
            String titleTwo = labelList.get(1).getTitle();
            String contentTwo = labelList.get(1).getText();
            holder.layoutOne.setVisibility(View.VISIBLE);
            holder.layoutTwo.setVisibility(View.VISIBLE);
            holder.titleOne.setText(titleOne);
            holder.contentOne.setText(contentOne);
            holder.titleTwo.setText(titleTwo);
            holder.contentTwo.setText(contentTwo);
            if (TextUtils.isEmpty(titleOne) && TextUtils.isEmpty(contentOne)) {
                holder.layoutOne.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(titleTwo) && TextUtils.isEmpty(contentTwo)) {
                holder.layoutTwo.setVisibility(View.GONE);
            }
        } else {
            String titleOne = labelList.get(0).getTitle();
            String contentOne = labelList.get(0).getText();
            String titleTwo = labelList.get(1).getTitle();
            String contentTwo = labelList.get(1).getText();
            String titleThree = labelList.get(2).getTitle();
            String contentThree = labelList.get(2).getText();
            holder.titleOne.setText(titleOne);
            holder.contentOne.setText(contentOne);
            holder.titleTwo.setText(titleTwo);
            holder.contentTwo.setText(contentTwo);
            holder.titleThree.setText(titleThree);
            holder.contentThree.setText(contentThree);
            holder.layoutOne.setVisibility(View.VISIBLE);
            holder.layoutTwo.setVisibility(View.VISIBLE);
            holder.layoutThree.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(titleOne) && TextUtils.isEmpty(contentOne)) {
                holder.layoutOne.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(titleTwo) && TextUtils.isEmpty(contentTwo)) {
                holder.layoutTwo.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(titleThree) && TextUtils.isEmpty(contentThree)) {
                holder.layoutThree.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the child views of one row so getView does not repeat findViewById on recycled rows.
     * The three layout, title and content groups map to label positions 0, 1 and 2.
     */
    private class SendViewHolder {
        private SimpleDraweeView image;
        private TextView titleView;
        private TextView dateView;
        private LinearLayout layoutOne;
        private TextView titleOne;
        private TextView contentOne;
        private LinearLayout layoutTwo;
        private TextView titleTwo;
        private TextView contentTwo;
        private LinearLayout layoutThree;
        private TextView titleThree;
        private TextView contentThree;
        private TextView confirmText;
        private View divider;
    }
}
