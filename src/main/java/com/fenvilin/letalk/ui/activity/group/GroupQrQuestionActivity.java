/*
 * Tells the user why a scanned group cannot be joined. onDataLoaded reads a GroupEntity from the
 * "group_entity" extra and closes at once when none is given; bindGroup then picks the toolbar
 * title and the message shown in the layout.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.os.Bundle;
import android.view.MenuItem;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.QrResultQuestionBinding;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.utils.StringUtils;

import java.util.List;

public class GroupQrQuestionActivity extends BaseDataBindingActivity<QrResultQuestionBinding> {

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar();
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        GroupEntity entity = (GroupEntity) getLaunchIntent().getSerializableExtra("group_entity");
        if (entity == null) {
            finish();
        } else {
            bindGroup(entity);
        }
    }

    private void bindGroup(GroupEntity entity) {
        String title;
        String message;
        List<?> members = entity.getMemberList();
        // A group with no members, or with status 1 like the placeholders GroupQrInfoActivity
        // sends, gets the generic title and the second message.
        if (members == null || members.isEmpty() || 1 == entity.getGroupStatus()) {
            title = getString(R.string.common_top_left_back);
            message = getString(R.string.qr_code_result_question_point_text_two);
        } else {
            // A main name of "Math" with 5 members gives the title "Math(5)".
            title = StringUtils.concat(entity.getMainName(), "(", members.size() + "", ")");
            message = getString(R.string.qr_code_result_question_point_text_one);
        }
        setToolbarTitle(title, false);
        binding.scanErrorText.setText(message);
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_result_question;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
