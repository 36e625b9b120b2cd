/*
 * Lists form templates grouped under headings. setData flattens FormGroup objects into one list of
 * header items and templates, and each item's getType picks a title row or a template cell.
 * Tapping a template cell opens FormAddActivity for that template. The launch passes the
 * organisation and department ids stored by setOrgAndDepartment and the current peer id, all as
 * strings.
 */
package com.fenvilin.letalk.ui.adapter.forms;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.form.FormGroup;
import com.fenvilin.letalk.http.entity.oa.form.FormItem2;
import com.fenvilin.letalk.http.entity.oa.form.FormTemplate;
import com.fenvilin.letalk.http.entity.oa.form.TextFormItem;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.oa.form.FormAddActivity;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FormListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * A flat list that mixes TextFormItem headers and FormTemplate entries, kept in group order.
     */
    private List<FormItem2> items = new ArrayList<>();

    private Context context;
    /**
     * Both ids stay 0 until setOrgAndDepartment is called, and in that case they are sent as "0"
     * when a template is opened.
     */
    private long orgId;
    private long dptId;

    public FormListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOrgAndDepartment(long orgId, long dptId) {
        this.orgId = orgId;
        this.dptId = dptId;
    }

    public void setData(List<FormGroup> formGroups) {
        // Null or empty input is ignored and the current rows are kept.
        if (formGroups == null||formGroups.size()==0)
            return;
        items.clear();
        for (FormGroup formGroup : formGroups) {
            TextFormItem textFormItem = new TextFormItem(formGroup.getGroupId(), formGroup.getGroupName());
            List<FormTemplate> templates = formGroup.getFormList();
            // A group adds its header only when it has templates, so an empty group leaves no
            // title. Example: group A with 2 templates, group B with none and group C with 1 give
            // 5 rows: header A, two templates, header C and one template.
            if (templates != null && templates.size() > 0) {
                items.add(textFormItem);
                items.addAll(templates);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items == null ? -1 : items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the title row layout; every other type, including 2, gets the grid cell
        // layout.
        if (viewType == 1) {
            return new LineViewHolder(inflater.inflate(R.layout.item_form_line_list, parent, false));
        } else {
            return new GridViewHolder(inflater.inflate(R.layout.item_form_grid_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Only types 1 and 2 are bound; rows of any other type are left untouched.
        switch (getItemViewType(position)) {
            case 1:
                ((LineViewHolder) holder).bind(position);
                break;
            case 2:
                GridViewHolder gridHolder = (GridViewHolder) holder;
                gridHolder.bind(position);
                gridHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time rather than captured at bind time, so
                        // the row's current index is used. NO_POSITION, returned while the row has
                        // no valid place in the data, drops the tap.
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION)
                            return;
                        // The row is taken to be a FormTemplate, because only type 2 rows get this
                        // listener.
                        FormTemplate mFormTemplate = (FormTemplate) items.get(adapterPosition);
                        Intent intent = new Intent(context, FormAddActivity.class);
                        intent.putExtra("orgId", String.valueOf(orgId));
                        intent.putExtra("templateId", String.valueOf(mFormTemplate.getTemplateId()));
                        intent.putExtra("lekeUserId", String.valueOf(IMLoginManager.getInstance().getPeerId()));
                        intent.putExtra("dptId", String.valueOf(dptId));
                        intent.putExtra("form_name", mFormTemplate.getTemplateName());
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return size();
    }

    public int size() {
        return items.size();
    }

    private class GridViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private TextView nameView;
        private RelativeLayout itemLayout;

        private GridViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_form_img);
            nameView =itemView.findViewById(R.id.tv_name);
            itemLayout = itemView.findViewById(R.id.rv_item_layout);
        }

        private void bind(final int i) {
            // A position beyond the current list returns without changing the cell.
            if (items == null || items.size() == 0 || i >= items.size())
                return;
            FormTemplate mFormTemplate = (FormTemplate) items.get(i);
            if (mFormTemplate == null)
                return;
            nameView.setText(mFormTemplate.getTemplateName());
            String logoUrl = mFormTemplate.getLogoUrl();
            // A null or empty logo becomes the empty string, so the check below never sees null.
            if (TextUtils.isEmpty(logoUrl)) {
                logoUrl = "";
            }
            // A value without "http", including the empty string set above, is treated as a
            // relative path and joined onto the fixed static base by StringUtils.joinUrl.
            if (!logoUrl.contains("http") && !logoUrl.contains("http")) {
                logoUrl = StringUtils.joinUrl("https://static.example", logoUrl);
            }
            FrescoUtils.setImageWithResPlaceholder(context, image, logoUrl, R.drawable.ic_find_grid_error);
        }
    }

    private class LineViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private LineViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        private void bind(final int i) {
            if (items == null || items.size() == 0 || i >= items.size())
                return;
            // Type 1 rows are read as TextFormItem headers.
            TextFormItem textFormItem = (TextFormItem) items.get(i);
            if (textFormItem == null)
                return;
            titleView.setText(textFormItem.getValue());
        }
    }
}
