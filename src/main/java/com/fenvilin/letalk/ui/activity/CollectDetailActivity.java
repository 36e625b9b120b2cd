/*
 * Opens one saved favorite in detail: the entity arrives in the "DATA" extra, and its type and
 * content pick an image or a text fragment for the container. Without that extra the activity
 * finishes at once.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.CollectEntity;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.BaseCollectFrament;
import com.fenvilin.letalk.ui.fragment.CollectImageFragment;
import com.fenvilin.letalk.ui.fragment.CollectTextFragment;

/**
 * 收藏详情
 */

public class CollectDetailActivity extends BaseDataBindingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init toolbar
        setToolbarTitle(null, true);
        CollectEntity data = null;
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("DATA")){
            data = intent.getParcelableExtra("DATA");
        }
        if(data == null){
            finish();
            return;
        }
        BaseCollectFrament fragment = null;
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // already added.
        if(savedInstanceState == null){
            // Only types 1, 17, 24 and 114 get a fragment; any other type leaves the container
            // empty.
            switch (data.type) {
                case 1:
                case 17:
                case 24:
                case 114:
                    // Content framed by the fixed start and end markers is shown as an image,
                    // everything else as text.
                    if(data.content.startsWith("&$#@~^@[{:") && data.content.endsWith(":}]&$~@#@")){
                        fragment = new CollectImageFragment();
                    }else{
                        fragment = new CollectTextFragment();
                    }
                    break;
            }
            if(fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                trans.add(R.id.fragment_container, fragment);
                trans.addToBackStack(null);
                trans.commit();
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onPostInit(Bundle saveInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    public void onBackPressed() {
        // The shown fragment counts as one back-stack entry, so back at that depth finishes rather
        // than leaving an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
