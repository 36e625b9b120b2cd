/*
 * Explains the join questions for a group before the user can join. initData reads a GroupEntity
 * from the "group_entity" extra and closes the screen when it is missing. Otherwise
 * showQuestionPrompt chooses the toolbar title and the prompt text from the entity's question list
 * and join state.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.GroupQrQuestionBinding;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.utils.FileUtils;

import java.util.List;

/**
 * 入群问题 提示界面
 */
public class GroupQrQuestionActivity extends BaseDataBindingActivity<GroupQrQuestionBinding> {

    @Override
    protected void initView() {
        super.initView();
        initToolbar();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = this.getLaunchIntent();
        // A missing extra ends the screen without drawing anything.
        GroupEntity groupEntity = (GroupEntity) intent.getSerializableExtra("group_entity");
        if (groupEntity == null) {
            finish();
        } else {
            showQuestionPrompt(groupEntity);
        }
    }

    private void showQuestionPrompt(GroupEntity groupEntity) {
        String baseTitle;
        String prompt;
        List<?> questions = groupEntity.getQuestions();
        // The back title and second prompt are used when there are no questions, or when the join
        // state is 1 even if questions exist. The blank entities built in GroupQrInfoActivity take
        // this path.
        if (questions == null || questions.isEmpty() || 1 == groupEntity.getJoinState()) {
            baseTitle = this.getString(R.string.common_top_left_back);
            prompt = this.getString(R.string.qr_code_result_question_point_text_two);
        } else {
            // The title is built from the group name followed by the question count in
            // parentheses, for example a name with three questions followed by "(3)".
            baseTitle = FileUtils.concat(groupEntity.getName(), "(", "" + questions.size(), ")");
            prompt = this.getString(R.string.qr_code_result_question_point_text_one);
        }

        setToolbarTitle(baseTitle, false);
        binding.promptText.setText(prompt);
    }

    @Override
    protected void postInitData(Bundle savedInstanceState) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_qr_result_question;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            GroupQrQuestionActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
