/*
 * Collects an opinion and submits one approval action for a form through OaFormRepository, using
 * the signed-in OA user's organisation, department and peer id. For a return, the screen first
 * requests the nodes already passed and flattens them into one list of users, alongside a parallel
 * list of node indexes. A tap on one of those users is required before submitting. Results come
 * back as FormEvent posts: success re-posts a finish event and closes the screen, and failures
 * show a toast.
 */
package com.fenvilin.letalk.ui.activity.oa.form;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaFormRepository;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.entity.oa.form.ApprovalNode;
import com.fenvilin.letalk.http.entity.oa.ApproveRecord;
import com.fenvilin.letalk.http.entity.oa.form.ApproveRequest;
import com.fenvilin.letalk.http.entity.oa.form.SelectedUser;
import com.fenvilin.letalk.imservice.entity.NodeSelection;
import com.fenvilin.letalk.imservice.event.FormEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.forms.BackNodeAdapter;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Handles one form with an opinion: "form_handle_type" 2 approves it (sending the approvers of
 * the node list left in OaFormRepository), 0 refuses it, 1 returns it to an earlier approver
 * picked from the list of nodes already passed. "form_row_id" names the form.
 */
public class FormPassAndRefuseActivity extends BaseActivity implements BackNodeAdapter.OnBackNodeClickListener {

    /**
     * Defaults to 2 (approve). The title and submit treat any value other than 2 or 0 as a return,
     * but only 1 sets up the back node list, so any other value never gets past submit's node
     * check.
     */
    private int handleType;
    /**
     * Defaults to 0 when "form_row_id" is absent.
     */
    private int rowId;
    private EditText optionEdit;
    private BackNodeAdapter backNodeAdapter;
    /** Node index of each user shown in the back node list, in the same order. */
    private final List<Long> backNodeIndexes = new ArrayList<>();
    /**
     * -1 means nothing has been picked. The value is reset whenever the back node list reloads,
     * because an old position could point at a different user.
     */
    private int backPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_form_pass_refuse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        handleType = getIntent().getIntExtra("form_handle_type", 2);
        rowId = getIntent().getIntExtra("form_row_id", 0);
        setupToolbar();
        setToolbarTitle(getString(handleType == 2 ? R.string.form_handle_pass
                : handleType == 0 ? R.string.form_handle_refuse : R.string.form_handle_back), false);
        optionEdit = (EditText) findViewById(R.id.form_option_edit);
        RecyclerView backNodeList = (RecyclerView) findViewById(R.id.form_back_node_list);
        Button submit = (Button) findViewById(R.id.form_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        OrgUserInfo userInfo = OaSignRepository.getInstance().getOaUserInfo();
        // The back node request needs the organisation id. For other actions, or without an OA
        // user, the list is hidden and backNodeAdapter stays null.
        if (handleType == 1 && userInfo != null) {
            backNodeAdapter = new BackNodeAdapter(this, this);
            backNodeList.setLayoutManager(new LinearLayoutManager(this));
            backNodeList.setAdapter(backNodeAdapter);
            OaFormRepository.getInstance().reqBackNodeList(userInfo.getOrgId(), rowId, IMLoginManager.getInstance().getPeerId());
        } else {
            backNodeList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNodeClick(int position) {
        backPosition = position;
    }

    private void submit() {
        // Read again at submit time rather than kept from onCreate. If it is gone, nothing is
        // sent.
        OrgUserInfo userInfo = OaSignRepository.getInstance().getOaUserInfo();
        if (userInfo == null) {
            ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        ApproveRequest request = new ApproveRequest();
        request.setOrgId(userInfo.getOrgId());
        request.setDptId(userInfo.getDptId());
        request.setLekeUserId(IMLoginManager.getInstance().getPeerId());
        request.setRowId(rowId);
        request.setApproveOption(optionEdit.getText().toString().trim());
        if (handleType == 2) {
            // Approvers come from the node list OaFormRepository currently holds, not from this
            // screen. A null list sends an empty selection.
            request.setSelectApproveUserList(nodeSelections(OaFormRepository.getInstance().getFormList()));
            OaFormRepository.getInstance().submitFormPass(request);
        } else if (handleType == 0) {
            OaFormRepository.getInstance().submitFormRefuse(request);
        } else {
            // Checked against backNodeIndexes, which matches the adapter's items one for one, so
            // an unset or out-of-range position gets a prompt to pick a node.
            if (backNodeAdapter == null || backPosition < 0 || backPosition >= backNodeIndexes.size()) {
                ToastUtils.makeText(this, getString(R.string.form_handle_pick_back), Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: nodes with index 1 (users A, B) and index 2 (user C) give users [A, B, C]
            // and indexes [1, 1, 2]. Tapping position 2 then sends node index 2 and C's user id.
            OaFormRepository.getInstance().submitFormBack(request, backNodeIndexes.get(backPosition),
                    backNodeAdapter.getItem(backPosition).getLekeUserId());
        }
    }

    /** One selection per node that has an approver, in the node list's order. */
    private List<NodeSelection> nodeSelections(List<ApproveRecord> records) {
        List<NodeSelection> selections = new ArrayList<>();
        if (records == null) {
            return selections;
        }
        for (ApproveRecord record : records) {
            // Records whose approver id is zero or negative are skipped, so the result can be
            // shorter than the records list.
            if (record.getApproveUserId() <= 0) {
                continue;
            }
            // This is the imservice SelectedUser, not the http one imported above that fills the
            // back node list.
            com.fenvilin.letalk.imservice.entity.SelectedUser user = new com.fenvilin.letalk.imservice.entity.SelectedUser();
            user.setLekeUserId(record.getApproveUserId());
            user.setTrueName(record.getApproveUserName());
            user.setUserIcon(record.getApproveUserLogoUrl());
            user.setNodeId(record.getNodeId());
            NodeSelection selection = new NodeSelection();
            selection.setNodeId(record.getNodeId());
            selection.setNodeIndex(record.getNodeIndex());
            selection.setDoStatus(record.getDoStatus());
            selection.setSelectLekeUserList(Collections.singletonList(user));
            selections.add(selection);
        }
        return selections;
    }

    public void onEventMainThread(FormEvent event) {
        switch (event.getAction()) {
            case GET_BACK_NODE_LIST_SUCCESS:
                List<SelectedUser> users = new ArrayList<>();
                // Both lists are rebuilt together, so a position in one always refers to the same
                // user in the other.
                backNodeIndexes.clear();
                if (event.getSummaryListResponse() != null && event.getSummaryListResponse().getSummaries() != null) {
                    for (ApprovalNode node : event.getSummaryListResponse().getSummaries()) {
                        // A node without a user list adds nothing and so cannot be picked.
                        if (node.getSelectLekeUserList() == null) {
                            continue;
                        }
                        for (SelectedUser user : node.getSelectLekeUserList()) {
                            users.add(user);
                            backNodeIndexes.add(node.getNodeIndex());
                        }
                    }
                }
                backPosition = -1;
                backNodeAdapter.setItems(users);
                break;
            case FORM_APPROVAL_SUCCESS:
                // Posts FORM_APPROVAL_SUCCESS_TO_FINISH for any other subscriber before this
                // screen closes.
                EventBus.getDefault().post(new FormEvent(FormEvent.FormAction.FORM_APPROVAL_SUCCESS_TO_FINISH));
                finish();
                break;
            case GET_BACK_NODE_LIST_FAIL:
            case FORM_APPROVAL_FAIL:
                // An empty event title falls back to the network-unavailable text.
                String message = TextUtils.isEmpty(event.getTitle()) ? getString(R.string.network_unavailable) : event.getTitle();
                ToastUtils.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
