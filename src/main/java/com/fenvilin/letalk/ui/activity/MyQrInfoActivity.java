/*
 * Hosts MyQrInfoFragment in a plain container and passes it a contact peer id and a left-hand
 * title. Values come first from saved state and then from the intent, whose values win. The
 * fragment is added to the back stack, and back closes the activity while that is the only entry.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ContainerActivityBinding;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.setting.MyQrInfoFragment;

public class MyQrInfoActivity extends BaseDataBindingActivity<ContainerActivityBinding> {

    private long peerId;// fragment显示界面的contact peerId
    /**
     * Title handed to the fragment. It is not put into saved state, so after recreation it comes
     * only from the intent.
     */
    private String leftTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDataLoaded(Bundle extras) {

        if (extras != null && extras.containsKey("key_peerid"))
            peerId = extras.getLong("key_peerid");

        if (extras != null && extras.containsKey("LEFT_TITLE"))
            leftTitle = extras.getString("LEFT_TITLE");

        Intent getIntent = getIntent();

        if (getIntent != null && getIntent.hasExtra("key_peerid"))
            peerId = getIntent.getLongExtra("key_peerid", -1);

        if (getIntent != null && getIntent.hasExtra("key_peerid"))
            leftTitle = getIntent.getStringExtra("LEFT_TITLE");

        if (peerId < 0) {
            finish();
        }
        showQrFragment();
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("key_peerid", peerId);
    }

    /**
     * 切换到二维码信息的展示页面
     */
    public void showQrFragment() {
        if (isActivityAlive()) {
            Fragment qrInfoFragment = new MyQrInfoFragment();
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.add(R.id.fragment_container, qrInfoFragment);
            Bundle args = new Bundle();
            args.putLong("key_peerid", peerId);
            args.putString("LEFT_TITLE", leftTitle);
            qrInfoFragment.setArguments(args);
            // Adding to the back stack makes the count 1 for this single fragment, and
            // onBackPressed relies on that count.
            trx.addToBackStack(null);
            trx.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry, the QR fragment alone, back finishes the activity instead of popping it
        // and leaving an empty container. Deeper entries are popped one at a time.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
