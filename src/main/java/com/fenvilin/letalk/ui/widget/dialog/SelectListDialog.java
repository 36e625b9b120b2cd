/*
 * Bottom sheet that lists form options as check boxes in either single-choice or multiple-choice
 * mode. setOptions copies the caller's options into selectedOptions, which the adapter shows and
 * edits in place, and keeps a snapshot of their checked flags in tempOptions. Confirm hands the
 * whole edited list, checked and unchecked options alike, to the OnSelectListener. Cancel copies
 * the snapshot flags back before dismissing, and the caller's own option objects are never changed
 * because only copies are edited.
 */
package com.fenvilin.letalk.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.form.FormOption;
import com.fenvilin.letalk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部单选、多选 列表弹窗
 */
public class SelectListDialog extends Dialog {

    /**
     * Receives every option with its checked flag set, not only the checked ones, so the receiver
     * has to filter by getChecked.
     */
    public interface OnSelectListener {
        void onSelected(List<FormOption> formOptions);
    }

    private Context context;
    private TextView cancelView;
    private TextView confirmView;
    private RecyclerView recyclerView;
    private OptionAdapter optionAdapter;
    private OnSelectListener selectListener;

    private float maxHeight = 220f;

    /**
     * Holds copies of the options; the adapter's list holds these same objects, so a checked
     * change made through the adapter also shows here.
     */
    private List<FormOption> selectedOptions = new ArrayList<>();

    /**
     * Only the checked flags, at the same indexes as selectedOptions, as they were when setOptions
     * ran.
     */
    private List<FormOption> tempOptions = new ArrayList<>();

    public SelectListDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    public SelectListDialog(@NonNull Context context) {
        this(context, R.style.selectDialog);
        this.context = context;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.select_list_dialog, null);
        cancelView = (TextView) contentView.findViewById(R.id.select_dialog_cancel);
        confirmView = (TextView) contentView.findViewById(R.id.select_dialog_comfirm);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.select_dialog_list);

        getWindow().setWindowAnimations(R.style.selectDialogAnim);
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The window is asked to sit at the bottom of the screen and span the full display width.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = context.getResources().getDisplayMetrics().widthPixels;

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring by index works because tempOptions and the adapter list are built in
                // the same order, and the loop stops at the shorter list. The adapter items are
                // the objects in selectedOptions, so this also resets what confirm would send.
                for (int i = 0; i < tempOptions.size() && i < optionAdapter.items.size(); i++) {
                    optionAdapter.items.get(i).setChecked(tempOptions.get(i).getChecked());
                }
                optionAdapter.notifyDataSetChanged();
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no options are set, confirm does nothing and the dialog stays open;
                // otherwise it sends the list and closes.
                if (selectListener != null && selectedOptions != null && selectedOptions.size() > 0) {
                    selectListener.onSelected(selectedOptions);
                    dismiss();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);


        optionAdapter = new OptionAdapter(new ArrayList<FormOption>());
        recyclerView.setAdapter(optionAdapter);
    }

    public void setOptions(List<FormOption> options, int type) {

        if (selectedOptions != null) {
            selectedOptions.clear();
            tempOptions.clear();
            // Each option is copied field by field, so edits made in the dialog change only these
            // copies.
            for (int i = 0; i < options.size(); i++) {
                FormOption option = new FormOption();
                option.setChecked(options.get(i).getChecked());
                option.setKey(options.get(i).getKey());
                option.setValue(options.get(i).getValue());
                option.setBehaviorLinkage(options.get(i).getBehaviorLinkage());
                selectedOptions.add(option);
                FormOption temp = new FormOption();
                temp.setChecked(options.get(i).getChecked());
                tempOptions.add(temp);
            }
        }
        if (optionAdapter != null) {
            // type selects the mode: 1 is single choice and any other value is multiple choice.
            optionAdapter.updateItems(selectedOptions, type);
        }

    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    class OptionAdapter extends RecyclerView.Adapter {
        List<FormOption> items = new ArrayList<>();

        /**
         * This is compared with singleChoiceMode, and both start at 1, so the adapter stays in
         * single-choice mode until updateItems sets another value.
         */
        private int selectionMode = 1;
        private int singleChoiceMode = 1;

        /**
         * The holder last bound or tapped with a checked box; clearSelection uses it to uncheck
         * the visible box of the previous choice.
         */
        private OptionViewHolder selectedHolder;

        public class OptionViewHolder extends RecyclerView.ViewHolder {

            public CheckBox checkBox;

            public OptionViewHolder(View itemView) {
                super(itemView);
                checkBox = (CheckBox) itemView.findViewById(R.id.option_item_name);
            }
        }

        public OptionAdapter(List<FormOption> items) {
            this.items = items;
        }

        /**
         * 刷新选项列表
         *
         * @param items 待刷新的条目
         */
        public void updateItems(List<FormOption> items, int selectionMode) {
            // The adapter keeps its own list object and refills it, so it holds the same
            // FormOption objects as the given list but not that list itself.
            if (this.items != null && this.items.size() > 0) {
                this.items.clear();
            }
            this.selectionMode = selectionMode;
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * 创建单选、多选item  holder
         *
         * @param parent       父布局对象
         * @param selectedMode 条目视图类型
         * @return ViewHolder 返回ViewHolder
         */
        public OptionViewHolder createItemHolder(ViewGroup parent, int selectedMode) {
            View view;
            // The layout follows the current selectionMode field rather than viewType, which stays
            // at the default because getItemViewType is not overridden.
            if (selectionMode == singleChoiceMode) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chose_one_option_item, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chose_more_option_item, parent, false);
            }
            return new OptionViewHolder(view);
        }

        public void bindItemHolder(final OptionViewHolder holder, final int position) {
            holder.checkBox.setText(items.get(position).getValue());
            // Rows are recycled, so the text and box state are reset from the model on every bind.
            holder.checkBox.setChecked(false);

            if (items.get(position).getChecked()) {
                holder.checkBox.setChecked(true);
                selectedHolder = holder;
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = ((CheckBox) v).isChecked();
                    if (selectionMode == singleChoiceMode) {//单选
                        // In single choice, tapping the already checked row would uncheck it, so
                        // the box is forced back on and a selection always remains. In every other
                        // case all flags are cleared and only the tapped row is set.
                        if (items.get(position).getChecked() && !isChecked) {
                            ((CheckBox) v).setChecked(true);
                            selectedHolder = holder;
                        } else {
                            clearSelection();
                            if (isChecked) {
                                items.get(position).setChecked(true);
                                selectedHolder = holder;
                            } else {
                                items.get(position).setChecked(false);
                            }
                            // Refilling selectedOptions from the adapter items keeps both lists in
                            // the same order and holding the same objects.
                            selectedOptions.clear();
                            selectedOptions.addAll(items);
                        }
                    } else {//多选
                        // In multiple choice, each tap simply copies the box state into its
                        // option.
                        if (isChecked) {
                            items.get(position).setChecked(true);
                        } else {
                            items.get(position).setChecked(false);
                        }
                        selectedOptions.clear();
                        selectedOptions.addAll(items);
                    }
                }
            });
        }

        private void clearSelection() {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setChecked(false);
            }
            // Only the remembered holder's box is unchecked directly; other rows show their
            // cleared flags the next time they are bound.
            if (selectedHolder != null) {
                selectedHolder.checkBox.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((OptionViewHolder) holder, position);
        }
    }
}
