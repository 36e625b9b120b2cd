/*
 * Shows a one-time guide overlay after login. openFindGuidePage decides whether to open it from
 * the stored login time and a per-account flag. The activity tints the status bar and swaps the
 * head image for attach value 4. On devices below Lollipop, it also pushes the guide layout down.
 * Its confirm button stores the flag so the guide is not opened again for that peer id.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;

public class FindGuidePageActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_80000000), 0, true);

        setContentView(R.layout.activity_find_guide_page);

        Button confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemConfig.getInstance().init(getApplicationContext());
                // The key joins the enum name with the current peer id, so each account keeps its
                // own flag. SystemConfig is initialised before each access.
                SystemConfig.getInstance().setRawInt(SystemConfig.SystemConfigKey.FIND_GUIDE_OPEN.name() + IMLoginManager.getInstance().getPeerId(), 1);
                finish();
            }
        });

        // attach 4: parent account
        if (getIntent().getIntExtra("attach", 2) == 4) {
            // Any attach value other than 4, including the default of 2, keeps the layout's own
            // head image.
            findViewById(R.id.iv_head).setBackgroundResource(R.drawable.ic_find_guide_head_parent);
        }

        RelativeLayout guide_layout = (RelativeLayout) findViewById(R.id.guide_layout);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) guide_layout.getLayoutParams();
        // Below Lollipop, the top margin is 56dp plus the status bar height, so the guide starts
        // below the toolbar area.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            lp.setMargins(0, ImageUtils.dipToPx(this, 56f) + StringUtils.getStatusBarHeight(this), 0, 0);
            guide_layout.setLayoutParams(lp);
        }
    }

    public static void openFindGuidePage(Context context, int attach) {
        SystemConfig.getInstance().init(context.getApplicationContext());
        long serverTime = SystemConfig.getInstance().getRawLong(SystemConfig.SystemConfigKey.LOGIN_TIME.name());
        boolean hasDisplayed = SystemConfig.getInstance().getRawInt(SystemConfig.SystemConfigKey.FIND_GUIDE_OPEN.name() + IMLoginManager.getInstance().getPeerId()) == 1;
        Debugger.d("FindGuidePageActivity", "openFindGuidePage, serverTime is " + serverTime + ", hasDisplayed is " + hasDisplayed);
        // Opens only when the guide has not been confirmed and the stored login time is less than
        // 30 days (2,592,000,000 ms) after the fixed instant 1567735200000 ms. A login time
        // earlier than that instant, or 0 when unset, gives a negative difference and also passes.
        if (!hasDisplayed && serverTime - 1567735200000L < 30 * 24 * 60 * 60 * 1000L) {
            Intent intent = new Intent(context, FindGuidePageActivity.class);
            intent.putExtra("attach", attach);
            context.startActivity(intent);
        }
    }
}
