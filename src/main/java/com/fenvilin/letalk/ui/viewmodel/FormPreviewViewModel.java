package com.fenvilin.letalk.ui.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meltavel.cordova.plugin.letalk.entity.ChoiceEntity;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.FormPreviewBinding;
import com.fenvilin.letalk.chat.OaFormRepository;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.oa.ApproveRecord;
import com.fenvilin.letalk.http.entity.oa.UserDeptInfo;
import com.fenvilin.letalk.http.entity.oa.form.FormItemResponse;
import com.fenvilin.letalk.http.entity.oa.form.WidgetInfo;
import com.fenvilin.letalk.http.rsp.attendance.FormTemplateResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.oa.form.FormAddActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormPassAndRefuseActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormPreviewActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.OaShowPictureActivity;
import com.fenvilin.letalk.ui.activity.org.OrgContactActivity;
import com.fenvilin.letalk.ui.adapter.forms.PictureGridAdapter;
import com.fenvilin.letalk.ui.adapter.forms.PreviewNodeAdapter;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.widget.ExpandableGridView;
import com.fenvilin.letalk.ui.widget.recymanager.FullyLinearLayoutManager;
import com.fenvilin.letalk.utils.ChineseNumberFormatter;
import com.fenvilin.libs.view.CommonDialog;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * View model for the form preview screen. It holds the approval node list shown by
 * PreviewNodeAdapter, renders the form widgets into binding.addLine, and starts the cancel,
 * approve, refuse, transfer and add-node flows.
 */
public class FormPreviewViewModel extends ViewModel implements PreviewNodeAdapter.NodeActionListener {

    private static final String TAG = "FormPreviewViewModel";
    private FormPreviewBinding binding;
    private Activity activity;
    private String formRowId;
    private String orgId;
    private PreviewNodeAdapter adapter;
    /**
     * Index of the node whose approver is being replaced; -1 means no pick is pending. Set by
     * onPickPerson, then used and reset in onActivityResultHandle.
     */
    private int pendingItemIndex = -1;
    /**
     * The sender is always read from this position of items, so items must hold at least one
     * record wherever it is used.
     */
    private int senderIndex = 0;
    /**
     * Node after which a newly picked approver is inserted; -1 means no insert is pending. Set by
     * onAddNode.
     */
    private int insertAfterIndex = -1;
    private List<ApproveRecord> items = new ArrayList<>();
    private List<WidgetInfo> widgets = new ArrayList<>();
    private String remark = "";
    private String formNum = "";
    private String formName;

    /**
     * Order matters: the intent extras must be read before fetchForm, which only sends a request
     * when both orgId and formRowId are set. The adapter is bound to the still empty list;
     * updateItems replaces it later.
     */
    public FormPreviewViewModel(FormPreviewBinding binding, FormPreviewActivity activity, boolean isPreview) {
        this.binding = binding;
        this.activity = activity;
        loadIntentExtras(this.activity.getIntent());
        if (adapter == null) {
            adapter = new PreviewNodeAdapter(this.activity, this, isPreview);
        }
        adapter.setNodes(items);
        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(this.activity);
        this.binding.approveList.setLayoutManager(manager);
        this.binding.approveList.setNestedScrollingEnabled(false);
        this.binding.approveList.setAdapter(adapter);
        fetchForm();
    }

    /**
     * Without an "orgId" extra, orgId comes from the OA user info in OaSignRepository. formRowId
     * stays null when there is no "form_row_id" extra.
     */
    public void loadIntentExtras(Intent intent) {
        if (intent.hasExtra("orgId")) {
            orgId = activity.getIntent().getStringExtra("orgId");
        } else {
            orgId = String.valueOf(OaSignRepository.getInstance().getOaUserInfo().getOrgId());
        }
        if (intent.hasExtra("form_row_id")) {
            formRowId = activity.getIntent().getStringExtra("form_row_id");
        }
    }

    /**
     * Does nothing unless both ids are present. Both must be decimal strings, or Long.parseLong
     * throws NumberFormatException. Nothing is returned here.
     */
    public void fetchForm() {
        if (orgId != null && formRowId != null) {
            OaFormRepository.getInstance().getFormPreview(Long.parseLong(orgId), Long.parseLong(formRowId));
        }
    }

    /**
     * Adds the name and number rows first, then one row per widget in list order. Types under 暂不处理
     * add no row. An image widget adds a row only when it has at least one image. Unknown types
     * get the compatibility row. Call setFormName and setFormNum before this, because the two
     * header rows read them once.
     */
    public void showWidgets(List<WidgetInfo> widgetList) {
        binding.addLine.addView(createNameView());
        binding.addLine.addView(createNumberView());
        widgets = widgetList;
        for (int i = 0; i < widgetList.size(); i++) {
            WidgetInfo info = widgetList.get(i);
            View itemView;
            switch (widgetList.get(i).getWidget()) {
                case "input":
                case "number":
                case "select":
                case "mutipleSelect":
                case "datePicker":
                case "personSelect":
                case "description":
                    itemView = createInputView(info, i);
                    binding.addLine.addView(itemView);
                    break;
                case "textarea":
                    itemView = createTextareaView(info, i);
                    binding.addLine.addView(itemView);
                    break;
                case "association":
                case "fieldTable":
                case "suite":
                case "asyncSelect":
                case "rangePickerWithDuration":
                case "scheduleSelect":
                    // 暂不处理
                    break;
                case "amount":
                    itemView = createAmountView(info, i);
                    binding.addLine.addView(itemView);
                    break;
                case "image":
                    if (info.getImageList() != null && info.getImageList().size() > 0) {
                        itemView = createImageView(info, i);
                        binding.addLine.addView(itemView);
                    }
                    break;
                case "dateRangePicker":
                    itemView = createDateRangeView(info, i);
                    binding.addLine.addView(itemView);
                    break;
                default:
                    itemView = createFallbackView(info);
                    binding.addLine.addView(itemView);
                    break;
            }
        }
    }

    /**
     * Shows the self or the other-person action area, depending on whether the sender record's
     * approver is the signed-in user. An empty list throws IndexOutOfBoundsException.
     */
    public void updateItems(List<ApproveRecord> items) {
        this.items = items;
        if (adapter != null) {
            adapter.setNodes(this.items);
        }
        if (this.items.get(senderIndex).getApproveUserId() == IMLoginManager.getInstance().getPeerId()) {//是自己
            binding.myselfShow.setVisibility(View.VISIBLE);
            binding.otherPersonShow.setVisibility(View.GONE);
        } else {
            binding.myselfShow.setVisibility(View.GONE);
            binding.otherPersonShow.setVisibility(View.VISIBLE);
        }
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFormNum(String formNum) {
        this.formNum = formNum;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    /**
     * The content keeps the layout default when formNum is empty. The divider is hidden only on
     * this row.
     */
    public View createNumberView() {
        View itemView = View.inflate(activity, R.layout.form_privew_common_item, null);
        TextView title = itemView.findViewById(R.id.common_priview_title);
        TextView content = itemView.findViewById(R.id.common_priview_content);
        View common_priview_line = itemView.findViewById(R.id.common_priview_line);
        common_priview_line.setVisibility(View.GONE);
        title.setText(activity.getString(R.string.form_name_num));
        if (!TextUtils.isEmpty(formNum)) {
            content.setText(formNum);
        }
        return itemView;
    }

    public View createNameView() {
        View itemView = View.inflate(activity, R.layout.form_privew_common_name_item, null);
        TextView nameTxt = itemView.findViewById(R.id.common_priview_title);
        nameTxt.setText(formName);
        return itemView;
    }

    /**
     * Shared by all single-line widget types. An empty value shows the form_empty string, while an
     * empty title keeps the layout default.
     */
    public View createInputView(WidgetInfo info, int position) {
        View itemView = View.inflate(activity, R.layout.form_privew_common_item, null);
        TextView title = itemView.findViewById(R.id.common_priview_title);
        TextView content = itemView.findViewById(R.id.common_priview_content);
        View common_priview_line = itemView.findViewById(R.id.common_priview_line);
        if (!TextUtils.isEmpty(info.getTitle())) {
            title.setText(info.getTitle());
        }
        if (!TextUtils.isEmpty(info.getText())) {
            content.setText(info.getText());
        } else {
            content.setText(activity.getString(R.string.form_empty));
        }
        return itemView;
    }

    public View createTextareaView(WidgetInfo info, int position) {
        View itemView = View.inflate(activity, R.layout.form_privew_more_item, null);
        TextView title = itemView.findViewById(R.id.common_priview_title);
        TextView content = itemView.findViewById(R.id.common_priview_content);
        View common_priview_line = itemView.findViewById(R.id.common_priview_line);
        if (!TextUtils.isEmpty(info.getTitle())) {
            title.setText(info.getTitle());
        }
        if (!TextUtils.isEmpty(info.getText())) {
            content.setText(info.getText());
        } else {
            content.setText(activity.getString(R.string.form_empty));
        }
        return itemView;
    }

    /**
     * Only the end value falls back to form_empty; an empty start value keeps the layout default.
     */
    public View createDateRangeView(WidgetInfo info, int position) {
        View itemView = View.inflate(activity, R.layout.form_priview_data_range_item, null);
        TextView title_start = itemView.findViewById(R.id.priview_data_title);
        TextView content_start = itemView.findViewById(R.id.priview_data_content);
        TextView title_end = itemView.findViewById(R.id.priview_data_title_end);
        TextView content_end = itemView.findViewById(R.id.priview_data_content_end);
        View common_priview_line = itemView.findViewById(R.id.common_priview_line);

        if (!TextUtils.isEmpty(info.getStartTitle())) {
            title_start.setText(info.getStartTitle());
        }
        if (!TextUtils.isEmpty(info.getStartText())) {
            content_start.setText(info.getStartText());
        }
        if (!TextUtils.isEmpty(info.getEndTitle())) {
            title_end.setText(info.getEndTitle());
        }
        if (!TextUtils.isEmpty(info.getEndText())) {
            content_end.setText(info.getEndText());
        } else {
            content_end.setText(activity.getString(R.string.form_empty));
        }
        return itemView;
    }

    /**
     * The unit goes in brackets, e.g. title "金额" and unit "元" give "金额(元)". The text is shown as
     * entered and again through ChineseNumberFormatter.formatAmount; both fall back to form_empty
     * when it is empty.
     */
    public View createAmountView(WidgetInfo info, int position) {
        View itemView = View.inflate(activity, R.layout.priview_money_item, null);
        TextView title = itemView.findViewById(R.id.priview_money_line_txt);
        TextView totalAmount = itemView.findViewById(R.id.priview_money_line_str);
        TextView chineseTag = itemView.findViewById(R.id.priview_money_china_txt);
        TextView chinese = itemView.findViewById(R.id.priview_money_china);
        View common_priview_line = itemView.findViewById(R.id.common_priview_line);

        if (!TextUtils.isEmpty(info.getTitle())) {
            if (!TextUtils.isEmpty(info.getUnit())) {
                title.setText(info.getTitle() + "(" + info.getUnit() + ")");
            } else {
                title.setText(info.getTitle());
            }
        }
        if (!TextUtils.isEmpty(info.getText())) {
            totalAmount.setText(info.getText());
        } else {
            totalAmount.setText(activity.getString(R.string.form_empty));
        }
        if (!TextUtils.isEmpty(info.getText())) {
            chinese.setText(ChineseNumberFormatter.formatAmount(info.getText()));
        } else {
            chinese.setText(activity.getString(R.string.form_empty));
        }
        return itemView;
    }

    // 不支持的控件类型
    private View createFallbackView(WidgetInfo info) {
        return View.inflate(activity, R.layout.menu_activity_compatibility, null);
    }

    /**
     * Each image entry is cast to String and used as a Photo path, so a non-String entry throws
     * ClassCastException. The caller only passes widgets with a non-empty image list.
     */
    public View createImageView(WidgetInfo info, int position) {
        View itemView = View.inflate(activity, R.layout.priview_iamge_item, null);
        ExpandableGridView recyclerView = itemView.findViewById(R.id.priview_picture_list);
        TextView title = itemView.findViewById(R.id.priview_image_title);
        View common_priview_line = itemView.findViewById(R.id.common_priview_line);

        if (!TextUtils.isEmpty(info.getTitle())) {
            title.setText(info.getTitle());
        }

        PictureGridAdapter adapter = new PictureGridAdapter(activity, info.getImageList());
        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < info.getImageList().size(); i++) {
            Photo photo = new Photo();
            photo.setPath(info.getImageList().get(i));
            photos.add(photo);
        }
        adapter.setOnPictureClickListener(new PictureGridAdapter.OnPictureClickListener() {
            @Override
            public void onPictureClick(int position) {

                ArrayList<Photo> datas = new ArrayList<Photo>();
                for (Photo photo : photos) {
                    if (photo.getId() == -100 && TextUtils.isEmpty(photo.getPath()))
                        continue;
                    datas.add(photo);
                }
                Intent intent = new Intent(FormPreviewViewModel.this.activity, OaShowPictureActivity.class);
                intent.putParcelableArrayListExtra("photolists", datas);
                // The clicked position is passed unchanged, so it indexes the filtered datas list.
                intent.putExtra("serialNub", position);
                // The viewer gets the signed-in user's name. The contact's real name wins, then
                // the cached detail's userName, otherwise null.
                String realName = null;
                long peerId = IMLoginManager.getInstance().getPeerId();
                UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
                ContactEntity contactEntity = IMProxy.getInstance().getIMService().getFriendManager().getCachedOrDbUser(peerId);
                if (contactEntity != null && !TextUtils.isEmpty(contactEntity.getRealName())) {
                    realName = contactEntity.getRealName();
                } else if (userDetail != null && !TextUtils.isEmpty(userDetail.userName)) {
                    realName = userDetail.userName;
                }
                intent.putExtra("realName", realName);
                FormPreviewViewModel.this.activity.startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setExpanded(true);
        return itemView;
    }

    // --------取消-----------
    public void onCancelClick(@SuppressWarnings("unused") View view) {
        // The dialog cannot be dismissed by back or outside touch. Only the positive button sends
        // the invalidation, using the current remark.
        final CommonDialog dialog = new CommonDialog(activity, R.style.LeTalk_Dialog);
        dialog.withTitle(null)
                .withMessage(R.string.is_sure_cancel_form)
                .withMessageColor(activity.getResources().getColor(R.color.color_ff5a5a5a))
                .withCancelable(false)
                .withNegativeText((CharSequence) activity.getString(R.string.tt_cancel))
                .withNegativeTextColor(activity.getResources().getColor(R.color.color999999))
                .withPositiveText((CharSequence) activity.getString(R.string.form_cancellation))
                .withPositiveTextColor(activity.getResources().getColor(R.color.color_fe533a))
                .withNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .withPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        OaFormRepository.getInstance().invalidUserForm(IMLoginManager.getInstance().getPeerId(), Long.parseLong(orgId),
                                Long.parseLong(formRowId), remark);
                    }
                })
                .show();
    }
    //-------提交-----------

    public void onSubmitClick(@SuppressWarnings("unused") View view) {
        // Sends the check and returns nothing; the outcome is not handled in this method.
        OaFormRepository.getInstance().isCanApprove(
                IMLoginManager.getInstance().getPeerId(),
                Long.parseLong(orgId),
                Long.parseLong(formRowId), 0);
    }

    //--------编辑-------------
    public void onEditClick(String formName) {
        FormTemplateResponse response = new FormTemplateResponse();
        response.setFormName(formRowId);
        response.setSerialSn(orgId);
        response.setFormId(remark);
        OaFormRepository.getInstance().setFormTemplate(response);
        Intent intent = new Intent(activity, FormAddActivity.class);
        intent.putExtra("form_name", formName);
        activity.startActivity(intent);
    }
    //------------通过-----------

    public void onApproveClick(@SuppressWarnings("unused") View view) {
        // Approve, refuse and transfer open the same screen and differ only in form_handle_type: 2
        // approve, 0 refuse, 1 transfer. The node list goes through the repository, not the
        // intent. Here formRowId must also fit in an int.
        OaFormRepository.getInstance().setFormList(items);
        Intent intent = new Intent(activity, FormPassAndRefuseActivity.class);
        intent.putExtra("form_send_user_name", items.get(senderIndex).getApproveUserName());
        intent.putExtra("form_send_user_id", items.get(senderIndex).getApproveUserId()); // 发送者用户id
        intent.putExtra("form_row_id", Integer.parseInt(formRowId)); // 模板row_id
        intent.putExtra("form_name", formName); // 表单模板名字
        intent.putExtra("form_handle_type", 2);
        activity.startActivity(intent);
    }

    //-------拒绝-----------
    public void onRefuseClick(@SuppressWarnings("unused") View view) {
        OaFormRepository.getInstance().setFormList(items);
        Intent intent = new Intent(activity, FormPassAndRefuseActivity.class);
        intent.putExtra("form_send_user_name", items.get(senderIndex).getApproveUserName());
        intent.putExtra("form_send_user_id", items.get(senderIndex).getApproveUserId()); // 发送者用户id
        intent.putExtra("form_row_id", Integer.parseInt(formRowId)); // 模板row_id
        intent.putExtra("form_name", formName); // 表单模板名字
        intent.putExtra("form_handle_type", 0);
        activity.startActivity(intent);
    }

    //------转交------------
    public void onTransferClick(@SuppressWarnings("unused") View view) {
        OaFormRepository.getInstance().setFormList(items);
        Intent intent = new Intent(activity, FormPassAndRefuseActivity.class);
        intent.putExtra("form_send_user_name", items.get(senderIndex).getApproveUserName());
        intent.putExtra("form_send_user_id", items.get(senderIndex).getApproveUserId()); // 发送者用户id
        intent.putExtra("form_row_id", Integer.parseInt(formRowId)); // 模板row_id
        intent.putExtra("form_name", formName); // 表单模板名字
        intent.putExtra("form_handle_type", 1);
        activity.startActivity(intent);
    }

    @Override
    public void onDeleteNode(int position) {
        if (adapter != null) {
            items.remove(position);
            for (int i = position; i < items.size(); i++) {
                items.get(i).setNodeIndex(items.get(i).getNodeIndex() - 1);
            }
            adapter.setNodes(items);
        }
    }

    @Override
    public void onClearPerson(int position) {
        ApproveRecord record = new ApproveRecord();
        record.setOrgId(items.get(position).getOrgId());
        record.setTemplateId(items.get(position).getTemplateId());
        record.setRowId(items.get(position).getRowId());
        record.setNodeId(items.get(position).getNodeId());
        record.setNodeIndex(items.get(position).getNodeIndex());
        record.setDoStatus(items.get(position).getDoStatus());
        items.remove(position);
        items.add(position, record);
        if (adapter != null) {
            adapter.setNodes(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPickPerson(int position) {
        pendingItemIndex = position;
    }

    @Override
    public void onAddNode(int position) {
        insertAfterIndex = position;
        Intent intent = new Intent(activity, OrgContactActivity.class);
        intent.putExtra("pageType", 0);
        intent.putExtra("isOrg", true);
        intent.putExtra("can_select_dp", false);
        intent.putExtra("search_user_to_group", true);
        Parcel in = Parcel.obtain();
        ChoiceEntity data = ChoiceEntity.CREATOR.createFromParcel(in);
        in.recycle();
        data.choiceType = 3;
        if (data != null) {
            intent.putExtra("select_info", data);
        }
        activity.startActivityForResult(intent, 301);
    }

    /**
     * Request 301 serves both the pick and the add flow. A pending pick replaces that node's
     * approver with the first selected user. A pending insert adds a new record right after
     * insertAfterIndex. Both markers are reset afterwards, so a stale marker cannot apply to a
     * later result.
     */
    public void onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        Debugger.d(TAG, "onActivityResult requestCode:" + requestCode + ";resultCode:" + resultCode);
        switch (requestCode) {
            case 301:
                if (data != null) {
                    FormItemResponse formItemResponse = null;
                    String data_string = "";
                    if (data.hasExtra("select_dp_info")) {
                        data_string = data.getStringExtra("select_dp_info");
                    }
                    // A result without "select_dp_info" hands an empty string to JsonUtils.
                    formItemResponse = (FormItemResponse) JsonUtils.fromJson(data_string, FormItemResponse.class);
                    if (pendingItemIndex != -1 && formItemResponse != null) {
                        // Only the first selected user is used. This path reads item 0 without the
                        // size check done in the insert path below.
                        items.get(pendingItemIndex).setApproveUserName(((UserDeptInfo) formItemResponse.getUsers().get(0)).getName());
                        items.get(pendingItemIndex).setApproveUserId(((UserDeptInfo) formItemResponse.getUsers().get(0)).getLekeUserId());
                        items.get(pendingItemIndex).setApproveDptId(((UserDeptInfo) formItemResponse.getUsers().get(0)).getDptId());
                    }
                    if (insertAfterIndex != -1 && formItemResponse != null) {
                        if (formItemResponse.getUsers().size() > 0) {
                            ApproveRecord record = new ApproveRecord();
                            record.setApproveUserName(((UserDeptInfo) formItemResponse.getUsers().get(0)).getName());
                            record.setApproveDptId(((UserDeptInfo) formItemResponse.getUsers().get(0)).getDptId());
                            record.setApproveUserId(((UserDeptInfo) formItemResponse.getUsers().get(0)).getLekeUserId());
                            // The new record starts with its predecessor's index. The loop then
                            // raises it and every later node by one, e.g. after node 2 the new one
                            // becomes 3 and the old 3 becomes 4.
                            record.setNodeIndex(items.get(insertAfterIndex).getNodeIndex());
                            items.add(insertAfterIndex + 1, record);
                            for (int i = insertAfterIndex + 1; i < items.size(); i++) {
                                items.get(i).setNodeIndex(items.get(i).getNodeIndex() + 1);
                            }
                        }
                    }
                    insertAfterIndex = -1;
                    pendingItemIndex = -1;
                    if (adapter != null) {
                        adapter.setNodes(items);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }
}
