/*
 * Shows one collected item, taken from the "DATA" parcelable extra, in a fragment chosen from its
 * type and content; with no item the screen finishes. For types 1, 17, 24 and 114 the content gets
 * an image fragment when it is wrapped in fixed start and end markers and a text fragment
 * otherwise, while any other type adds no fragment.
 */
package com.fenvilin.letalk.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.setting.CollectEntity;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseCollectFragment;
import com.fenvilin.letalk.ui.fragment.setting.CollectImageFragment;
import com.fenvilin.letalk.ui.fragment.setting.CollectTextFragment;

/**
 * 收藏详情
 */
public class CollectDetailActivity extends BaseDataBindingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(null, true);

        CollectEntity entity = null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("DATA")) {
            entity = intent.getParcelableExtra("DATA");
        }

        BaseCollectFragment fragment = null;
        // On recreation savedInstanceState is non-null and no fragment is added here, since the
        // fragment manager restores the one added earlier.
        if (entity == null) {
            finish();
        } else if (savedInstanceState == null) {

            switch (entity.type) {
                case 1:
                case 17:
                case 24:
                case 114: {
                    // 内容被图片标记包裹时按图片展示
                    if (entity.content.startsWith("&$#@~^@[{:") && entity.content.endsWith(":}]&$~@#@")) {
                        fragment = new CollectImageFragment();
                    } else {
                        fragment = new CollectTextFragment();
                    }
                }
                break;
            }
        }
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            // The fragment goes on the back stack, so the stack holds one entry; onBackPressed
            // pops only when more than one is present, so back from here finishes rather than
            // leaving an empty container.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    protected void onDataLoaded(Bundle bundle) {

    }

    @Override
    protected void onDataError(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            finish();
        }
    }


}
