/*
 * Shows workflow-form search results in a RecyclerView. Each row has a logo, title, serial number,
 * creation date and status text. Callers supply rows through setForms or clearForms and set the
 * keyword and display mode. bindFormHolder reads both of those fields each time a row is drawn, so
 * a change affects only rows bound after it unless the list is refreshed. All rows share one
 * layout and one holder type, FormViewHolder.
 */
package com.fenvilin.letalk.ui.adapter.forms;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.form.WorkflowSummary;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FormSearchAdapter extends RecyclerView.Adapter {
    /**
     * The adapter keeps its own list, and setForms replaces its contents. The caller's list object
     * is not kept.
     */
    private List<WorkflowSummary> forms = new ArrayList<>();
    private Context context;
    /**
     * The term highlighted in each row's title and serial number. Null or empty values are left to
     * ChatUiHelper.highlightKeyword to handle.
     */
    private String keyword;
    /**
     * 0 loads the logo as a plain image with an error placeholder. Any other value loads it as a
     * resized avatar.
     */
    private int displayMode;

    public FormSearchAdapter(Context context) {
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setDisplayMode(int targetType) {
        displayMode = targetType;
    }

    /**
     * A null or empty list is ignored, so the previous results stay on screen. Use clearForms to
     * empty the list.
     */
    public void setForms(List<WorkflowSummary> forms) {
        if (forms == null || forms.size() == 0) {
            return;
        }
        this.forms.clear();
        this.forms.addAll(forms);
        notifyDataSetChanged();
    }

    public void clearForms() {
        forms.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates FormViewHolder instances.
        bindFormHolder((FormViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFormHolder(parent, viewType);
    }

    @NonNull
    public FormViewHolder createFormHolder(@NonNull ViewGroup parent, int viewType) {
        View formView = LayoutInflater.from(context).inflate(R.layout.item_search_form_layout, parent, false);
        return new FormViewHolder(formView);
    }

    public void bindFormHolder(@NonNull FormViewHolder holder, int position) {
        WorkflowSummary form = forms.get(position);

        String logoUrl = form.getLogoUrl();
        // A relative logo path gets the static host joined in front, and a path that already
        // contains "http" is used as is. A missing logo becomes an empty string, so the image
        // loaders always receive a non-null url.
        if (!TextUtils.isEmpty(logoUrl)) {
            if (!logoUrl.contains("http") && !logoUrl.contains("http")) {
                logoUrl = StringUtils.joinUrl("https://static.example", logoUrl);
            }
        } else {
            logoUrl = "";
        }
        if (displayMode == 0) {
            FrescoUtils.setImageSimple(context, holder.imageView, logoUrl, R.drawable.ic_find_grid_error);
        } else {
            // The 36dp dimension resource is read in pixels and converted back to dp, so the
            // resized avatar url asks for an image that matches the view's size.
            FrescoUtils.setAvatarImage(context, holder.imageView,
                    ChatUiHelper.getResizedAvatarUrl(DensityUtils.pxToDp(context, context.getResources().getDimension(R.dimen.dp_px_36)), logoUrl), null);
        }

        long dateTime = form.getAddDatetime();
        holder.dateView.setText(DateHelper.formatTimestamp((dateTime), "yyyy-MM-dd HH:mm"));

        bindStatus(form, holder);
        bindNumberInfo(form, holder);
    }

    @Override
    public int getItemCount() {
        return forms.size();
    }

    /**
     * If formInfo is null, the title and number views keep whatever the recycled holder last
     * showed.
     */
    private void bindNumberInfo(final WorkflowSummary formInfo, final FormViewHolder holder) {
        if (formInfo != null) {
            String title = formInfo.getTemplateName();
            long number = formInfo.getSerialSn();

            ChatUiHelper.highlightKeyword(holder.titleView, title, keyword, true);
            // The serial-number row is visible only when highlightKeyword returns true for the
            // number. The return value of the title call on the line above is ignored.
            if (!ChatUiHelper.highlightKeyword(holder.numberView, String.valueOf(number), keyword, false)) {
                holder.numberLayout.setVisibility(View.GONE);
            } else {
                holder.numberLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // Status text and its color
    private void bindStatus(final WorkflowSummary formInfo, FormViewHolder holder) {
        holder.confirmView.setText(formInfo.getWfMemo());
        // Only states 1 to 5 set a color, and states 3, 4 and 5 share the same one. Any other
        // state keeps the color the recycled view last had, although the memo text is always
        // replaced.
        switch (formInfo.getWfState()) {
            case 1:
                holder.confirmView.setTextColor(ContextCompat.getColor(context, R.color.color_ff9900));
                break;
            case 2:
                holder.confirmView.setTextColor(ContextCompat.getColor(context, R.color.color_39b881));
                break;
            case 3:
                holder.confirmView.setTextColor(ContextCompat.getColor(context, R.color.color_fe533a));
                break;
            case 4:
                holder.confirmView.setTextColor(ContextCompat.getColor(context, R.color.color_fe533a));
                break;
            case 5:
                holder.confirmView.setTextColor(ContextCompat.getColor(context, R.color.color_fe533a));
                break;
            default:
                break;
        }
    }

    /**
     * Caches each row's child views once, when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public class FormViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView dateView;
        private LinearLayout numberLayout;
        private TextView numberView;
        private TextView confirmView;

        private FormViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_form_img);
            titleView = view.findViewById(R.id.form_title);
            dateView = view.findViewById(R.id.form_date);
            numberLayout = view.findViewById(R.id.tv_form_number_layout);
            numberView = view.findViewById(R.id.tv_form_number);
            confirmView = view.findViewById(R.id.tv_confirm_text);
        }
    }
}
