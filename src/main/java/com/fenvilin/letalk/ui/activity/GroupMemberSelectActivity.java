/*
 * Shows the member-select layout and ignores any activity result. It also replaces whatever
 * animations overridePendingTransition is given with the push-right enter and exit pair.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;

public class GroupMemberSelectActivity extends BaseActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_group_member_select;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override public void overridePendingTransition(int enterAnim, int exitAnim) {
    super.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
  }
}
