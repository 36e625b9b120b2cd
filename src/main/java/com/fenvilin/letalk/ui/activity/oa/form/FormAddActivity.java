/*
 * Shows the form editor and feeds it the results of form requests, which arrive as FormEvent posts
 * on the EventBus. Once the base class reports the data loaded, the activity registers for events
 * and builds a FormAddActivityViewModel over the binding. Template or edit-detail events then hand
 * their approval nodes and widgets to the view model. A successful add closes the screen, and each
 * failure shows a toast. Results from started activities are forwarded to the view model as well.
 */
package com.fenvilin.letalk.ui.activity.oa.form;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.MenuActivityBinding;
import com.fenvilin.letalk.http.rsp.attendance.FormDetailResponse;
import com.fenvilin.letalk.http.rsp.attendance.FormTemplateResponse;
import com.fenvilin.letalk.imservice.event.FormEvent;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.viewmodel.FormAddActivityViewModel;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * Fills in a form: a new one from its template ("orgId", "templateId", "lekeUserId", "dptId"
 * extras) or, without them, the form left in OaFormRepository for editing. The form itself is
 * built and sent by FormAddActivityViewModel; this screen hands it the replies.
 */
public class FormAddActivity extends BaseDataBindingActivity<MenuActivityBinding> {

    /**
     * Created in onDataLoaded, so it stays null when loading fails and the screen finishes
     * instead.
     */
    private FormAddActivityViewModel viewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_menu;
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        // The check stops a repeated onDataLoaded call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        viewModel = new FormAddActivityViewModel(binding, this);
        binding.setViewModel(viewModel);
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        finish();
    }

    public void onEventMainThread(FormEvent event) {
        switch (event.getAction()) {
            // A new form's template and an existing form's details are handled alike: the nodes
            // become approval steps and the widgets are rendered. A null payload leaves the form
            // unchanged.
            case GET_FORM_TEMP_LATE_BYID_SUCCESS:
                FormTemplateResponse template = event.getTemplateResponse();
                if (template != null) {
                    viewModel.setApprovalSteps(template.getNodes());
                    viewModel.renderWidgets(template.getWidgets());
                }
                break;
            case GET_EDIT_FORMINFO_SUCCESS:
                FormDetailResponse detail = event.getFormDetailResponse();
                if (detail != null) {
                    viewModel.setApprovalSteps(detail.getNodes());
                    viewModel.renderWidgets(detail.getWidgets());
                }
                break;
            case ADD_FORM_TEMP_SUCCESS:
                finish();
                break;
            case GET_FORM_TEMP_LATE_BYID_FATL:
            case GET_EDIT_FORMINFO_FAIL:
            case ADD_FORM_TEMP_FATL:
                // An empty event title falls back to the generic network-unavailable text.
                String message = TextUtils.isEmpty(event.getTitle()) ? getString(R.string.network_unavailable) : event.getTitle();
                ToastUtils.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before onDataLoaded has built the view model are dropped.
        if (viewModel != null) {
            viewModel.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
