package com.fenvilin.letalk.ui.activity.oa.form;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.FormPreviewBinding;
import com.fenvilin.letalk.http.rsp.attendance.ApprovalFormDetailResponse;
import com.fenvilin.letalk.imservice.event.FormEvent;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.viewmodel.FormPreviewViewModel;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * One submitted form: its fields and approval nodes, with cancel / approve / refuse / transfer.
 * The form comes from the "form_row_id" extra (and "orgId"); "approve_form" opens a form the
 * user has already handled, whose nodes are shown read-only. Only a form still in approval offers
 * the approver's buttons; the sender's 编辑 asks the server first whether the form may still change.
 */
public class FormPreviewActivity extends BaseDataBindingActivity<FormPreviewBinding> {

    private FormPreviewViewModel viewModel;
    private String formName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_form_preview;
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        boolean readOnly = getIntent().getBooleanExtra("approve_form", false);
        viewModel = new FormPreviewViewModel(binding, this, readOnly);
        binding.setViewModel(viewModel);
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        finish();
    }

    public void onEventMainThread(FormEvent event) {
        switch (event.getAction()) {
            case GET_FORM_PRIVIEW_SUCCESS:
                ApprovalFormDetailResponse detail = event.getApprovalDetailResponse();
                if (detail != null) {
                    formName = detail.getFormName();
                    viewModel.setFormNum(detail.getSerialSn());
                    viewModel.setFormName(detail.getFormName());
                    viewModel.setRemark(detail.getFormId());
                    viewModel.showWidgets(detail.getWidgets());
                    viewModel.updateItems(detail.getApproveLogs());
                    if (detail.getWfState() != 1) {
                        binding.otherPersonShow.setVisibility(View.GONE);
                    }
                }
                break;
            case IS_CAN_APPROVE_SUCCESS:
                viewModel.onEditClick(formName);
                break;
            case GET_FORM_PRIVIEW_FAIL:
            case IS_CAN_APPROVE_FAIL:
            case INVALID_FORM_FAIL:
            case FORM_APPROVAL_FAIL:
                String message = TextUtils.isEmpty(event.getTitle()) ? getString(R.string.network_unavailable) : event.getTitle();
                ToastUtils.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
            case INVALID_FORM_SUCCESS:
            case FORM_APPROVAL_SUCCESS:
            case FORM_APPROVAL_SUCCESS_TO_FINISH:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (viewModel != null) {
            viewModel.onActivityResultHandle(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
