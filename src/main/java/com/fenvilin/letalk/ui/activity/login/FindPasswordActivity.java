/*
 * Hosts one password-recovery fragment in a shared container layout, chosen by an integer recovery
 * type: 1 shows the phone fragment, 2 the email fragment and 3 the question fragment. The type
 * comes from the launching intent's "FIND_PASSWORD_TYPE" extra and, after recreation, from saved
 * state, which onSaveInstanceState writes back. The fragment is added only on first creation,
 * since the fragment manager restores it afterwards. The public pendingAccount and pendingToken
 * fields are neither read nor written in this class.
 */
package com.fenvilin.letalk.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.login.EmailFindPwdFragment;
import com.fenvilin.letalk.ui.fragment.login.PhoneFindPwdFragment;
import com.fenvilin.letalk.ui.fragment.login.ProblemFindPwdFragment;

public class FindPasswordActivity extends BaseActivity {

    public String pendingAccount;

    public String pendingToken;

    /**
     * 找回密码方式
     */
    private int findPasswordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("FIND_PASSWORD_TYPE")) {
                // Without the extra the field stays at its default 0, which makes the activity
                // finish below.
                findPasswordType = intent.getIntExtra("FIND_PASSWORD_TYPE",
                        0);
            }
        }

        if (savedInstanceState != null) {
            // Saved state is read after the intent, so a restored type wins over the intent's
            // value.
            if (savedInstanceState.containsKey("FIND_PASSWORD_TYPE")) {
                findPasswordType = savedInstanceState
                        .getInt("FIND_PASSWORD_TYPE");
            }
        }

        // finish() does not return from onCreate. With a type of 0 or less, the switch below
        // reaches its default and adds nothing. A type above 3 passes this check but also matches
        // no case, which leaves the container empty.
        if (findPasswordType <= 0) {
            finish();
        }

        if (savedInstanceState == null) {
            showFindPasswordFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    /**
     * 根据找回密码方式就显示不同的方式
     */
    private void showFindPasswordFragment() {
        // Every case uses the same slide-in animations and puts its transaction on the back stack,
        // so the first fragment counts as one back-stack entry.
        switch (findPasswordType) {
            // 手机号方式
            case 1:
                FragmentTransaction transactionPhone = getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.push_right_in,
                                R.anim.push_right_out);
                transactionPhone.replace(R.id.fragment_container,
                        new PhoneFindPwdFragment());
                transactionPhone.addToBackStack(null);
                transactionPhone.commit();
                break;
            // 邮箱方式
            case 2:
                FragmentTransaction transactionEmail = getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.push_right_in,
                                R.anim.push_right_out);
                transactionEmail.replace(R.id.fragment_container,
                        new EmailFindPwdFragment());
                transactionEmail.addToBackStack(null);
                transactionEmail.commit();
                break;
            // 密码问答方式
            case 3:
                FragmentTransaction question = getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.push_right_in,
                                R.anim.push_right_out);
                question.replace(R.id.fragment_container,
                        new ProblemFindPwdFragment());
                question.addToBackStack(null);
                question.commit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key as the intent extra, so the restore step in onCreate finds it.
        outState.putInt("FIND_PASSWORD_TYPE", findPasswordType);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The animations the caller passes are ignored, and every transition this activity
        // requests uses the fade pair.
        super.overridePendingTransition(R.anim.activity_fade_in,
                R.anim.activity_fade_out);
    }

    @Override
    public void onBackPressed() {
        // The first fragment is itself a back-stack entry, so popping at a count of 1 would leave
        // an empty container, and the activity finishes instead. With 2 entries, back pops to the
        // first fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
