/*
 * A Cordova web activity whose title bar has a "more" button that toggles a popup menu of
 * TitleInfo items, a back button that steps through web history, and a close button. Each time the
 * menu is shown it is rebuilt from the list, with dividers between items. While it is open, the
 * activity window is dimmed to 0.7 alpha, and dismissPopup restores it. A menu item with a URL
 * loads that URL in the web view, adding the ticket and a timestamp for app hosts. An item with an
 * empty URL is handled locally by its title. titleLayout, popupWindow and menuContainer must be
 * set before the title clicks arrive.
 */
package com.fenvilin.player.strongclasslib.cordova;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.cordova.entity.TitleInfo;
import com.fenvilin.player.strongclasslib.course.LekeOfflineDownloadActivity;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CordovaActivity;

public class LekeIndexCordovaActivity extends CordovaActivity implements View.OnClickListener {

    private List<TitleInfo> menuTitles = new ArrayList<>();
    private HashMap<String, TitleInfo> titleInfoMap = new HashMap<>();
    private RelativeLayout titleLayout;
    private PopupWindow popupWindow;
    private LinearLayout menuContainer;

    /**
     * 弹出菜单
     */
    private void showMenu(final View linearLayout, List<TitleInfo> menuTitles, int xOff, int yOff) {
        // An empty list does nothing at all, not even closing a popup that is already open.
        if (menuTitles.size() > 0) {
            // Clearing first stops repeated opens from piling up duplicate items.
            menuContainer.removeAllViews();
            for (TitleInfo titleInfo : menuTitles) {
                //分割线
                addDivider();
                View view = View.inflate(this, R.layout.leke_menu_item_view, null);
                bindMenuItem(titleInfo, view);
                menuContainer.addView(view, new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp200), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // This toggles the popup: pressing while it is hidden shows it, and pressing while it
            // is shown dismisses it. A null popupWindow only rebuilds the items.
            if (popupWindow != null && !popupWindow.isShowing()) {
                showPopupWindow(linearLayout, xOff, yOff);
            } else if (popupWindow != null && popupWindow.isShowing()) {
                dismissPopup();
            }
        }
    }

    //分割线
    private void addDivider() {
        if (menuContainer.getChildCount() > 0) {
            View view = new View(this);
            view.setBackgroundColor(0xffd9d9d9);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.dp200), getResources().getDimensionPixelSize(R.dimen.dp1));
            view.setLayoutParams(lp);
            menuContainer.addView(view);
        }
    }

    private void showPopupWindow(View v, int xOff, int yOff) {
        // The alpha change dims the whole activity window; both SDK branches below make the same
        // call.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(v, xOff, yOff);
        } else {
            popupWindow.showAsDropDown(v, xOff, yOff);
        }
    }

    /**
     * 绑定数据到columnView
     */
    private void bindMenuItem(final TitleInfo titleInfo, View view) {
        final TextView titleTv = (TextView) view
                .findViewById(R.id.tv_title);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a finishing or destroyed activity are ignored; the SDK check comes
                // first because isDestroyed exists only from API 17.
                if (!isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    // This is the same TitleInfo that bindMenuItem set as the view's tag, read
                    // back from the clicked view.
                    TitleInfo titleInfo1 = (TitleInfo) v.getTag();

                    // Ticket and timestamp are read per click, so the latest ticket is sent and
                    // each URL differs; only the app's own hosts get them.
                    String url = !ServerConfig.isAppHost(titleInfo.url) ? titleInfo.url : titleInfo.url + "&ticket=" + CmakeGlobalData.getTicket()
                            + "&timestamp=" + System.currentTimeMillis();


                    //关闭弹窗
                    dismissPopup();

                    // An empty URL means local handling, matched against the exact title text. The
                    // first title finishes this activity, the second starts
                    // LekeOfflineDownloadActivity, and any other title does nothing.
                    if (titleInfo1 != null) {
                        // 没有链接的菜单项在本地处理
                        if ("".equals(titleInfo1.url)) {
                            if (titleInfo.title.equals("我的课程")) {
                                finish();
                            } else if (titleInfo.title.equals("离线中心")) {
                                startActivity(new Intent(LekeIndexCordovaActivity.this, LekeOfflineDownloadActivity.class));
                            }
                        } else {
                            //链接跳转
                            loadUrl(url);
                        }
                    }
                }
            }
        });
        titleTv.setText(titleInfo.title);
        titleTv.setTextColor(getResources().getColorStateList(R.color.leke_index_color_selector));
        titleTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.leke_index_menu_bg));
        // The tag must be set here because the click handler reads the item back from it.
        view.setTag(titleInfo);
    }

    /**
     * The window alpha is restored only when the popup was actually showing, so extra calls do
     * nothing.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        //防止双击
        if (!DebounceUtils.isRapidClick()) {
            // Only clicks that DebounceUtils does not flag as rapid get here.
            if (v.getId() == R.id.title_more) {

                // The x offset is the screen width minus dp160 and dp40; at 1080 px, with those
                // resolving to 480 and 120 px, the offset is 480.
                showMenu(titleLayout, menuTitles, getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.dp160) - getResources().getDimensionPixelSize(R.dimen.dp40), 0);

            } else if (v.getId() == R.id.iv_back_data) {

                goBack();

            } else if (v.getId() == R.id.web_close_tv) {

                finish();

            }
        }
    }

    /**
     * web回退事件
     */
    private void goBack() {

            try {
                // The web view goes back one history entry when it can; otherwise the activity
                // closes. Any exception is swallowed.
                if (appView != null && appView.canGoBack()) {
                    appView.backHistory();
                } else {
                    finish();
                }
            } catch (Exception exx) {
            }

    }
}
