/*
 * Bridge that a WebView page calls to start native payment screens and to forward page events.
 * Each payment call decodes its argument (Base64 UTF-8 in the first two, plain JSON for the bank
 * payment). It parses the result into a detail object kept in a field and launches the matching
 * activity with that object as an extra. The page calls these methods off the main thread, so most
 * activity launches are posted to the activity's UI thread. The other calls forward to the
 * optional PurchaseCallback that the hosting screen passes to the constructor.
 */
package com.fenvilin.letalk.js;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonSyntaxException;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.pay.PayCMBCInfo;
import com.fenvilin.letalk.http.entity.pay.PayCourseDetails;
import com.fenvilin.letalk.http.entity.pay.PayDetail;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.security.codec.StringCodec;
import com.fenvilin.letalk.ui.activity.pay.CMBCPayActivity;
import com.fenvilin.letalk.ui.activity.pay.PayActivity;
import com.fenvilin.letalk.ui.activity.pay.PayScActivity;
import com.fenvilin.letalk.ui.widget.dialog.PayRoleDialog;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;

public class PurchaseJsObject {

    private PayDetail payDetail;
    private Activity activity;
    public static final String TAG_NATIVE_NAME = "CourseDetails";
    private PurchaseCallback callback;
    public static final String TAG = "PurchaseJsObject";
    /**
     * Set by payClick and edited in place before it is sent to the payment screen. A later call
     * with a null argument reuses the previous value.
     */
    private PayCourseDetails courseDetails;
    /**
     * Kept so that a repeated tap while the role dialog is visible does not open a second dialog.
     */
    private PayRoleDialog childDialog;
    private PayCMBCInfo cmbcInfo;

    public PurchaseJsObject(Activity activity, PurchaseCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** 购买
     * 从js界面发起的课程购买*/
    @JavascriptInterface
    public void payClick(String courseDetailsParams) throws UnsupportedEncodingException {

        if(courseDetailsParams != null){
            // The page sends the course JSON Base64-encoded, so it is decoded to UTF-8 text before
            // parsing.
            String courseDeatils = StringCodec.base64DecodeUtf8(courseDetailsParams);
            try {
                courseDetails = JsonParser.fromJson(courseDeatils,PayCourseDetails.class);
            } catch (JsonSyntaxException e) {
                // Malformed JSON, or a null parse result, ends the call without launching
                // anything.
                return;
            }
            if (courseDetails == null) {
                return;
            }
        }

        // The branch is chosen by the login manager's last-login-time value narrowed to int. Only
        // 100 and 102 lead anywhere; any other value ignores the click.
        switch ((int)IMLoginManager.getInstance().getLastLoginTime()){
            case 100:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, PayActivity.class);
                        // Fills subtitle and createTime with the logged-in user's name and peer id
                        // before the details go to the payment screen.
                        courseDetails.subtitle = IMLoginManager.getInstance().getLoginInfo().getName();
                        courseDetails.createTime = IMLoginManager.getInstance().getPeerId();
                        intent.putExtra("PAY_INFO", courseDetails);
                        activity.startActivity(intent);
                    }
                });
                break;

            case 102:
                // The title is set to the logged-in user's name on the calling thread, before the
                // UI task runs.
                courseDetails.title = IMLoginManager.getInstance().getLoginInfo().getName();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The purchaser is chosen from the cached user detail. No cache shows a
                        // retry toast, two or more children open a role dialog, exactly one child
                        // is filled in directly, and none asks the user to bind a child first.
                        UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
                        if(userDetail == null){
                            ToastUtils.makeText(activity, activity.getString(R.string.common_local_data_init_please_try_later), 0).show();
                        }else if(userDetail.childrenList.size() >= 2){
                            // A new dialog is built with the current details only when none is
                            // visible, and it is shown only if it is not already showing.
                            if (childDialog == null || !childDialog.isShowing()) {
                                childDialog = new PayRoleDialog(activity, userDetail, courseDetails);
                            }
                            if(!childDialog.isShowing()){
                                childDialog.show();
                            }
                        }else if(userDetail.childrenList.size() == 1){
                            Intent intent = new Intent(activity, PayActivity.class);
                            // With a single child, that child's name and id become subtitle and
                            // createTime, taking the place of the user fields set in the first
                            // branch.
                            courseDetails.subtitle = userDetail.childrenList.get(0).childName;
                            courseDetails.createTime = userDetail.childrenList.get(0).childId;
                            intent.putExtra("PAY_INFO", courseDetails);
                            activity.startActivity(intent);
                        }else {
                            ToastUtils.makeText(activity, R.string.pay_module_cannot_buy_please_first_bind_the_child,0).show();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }


    /** 购买
     * 从js界面发起的课程购买*/
    @JavascriptInterface
    public void payScClick(String payScParams) throws UnsupportedEncodingException {

        if(payScParams != null){
            String detailsPay = StringCodec.base64DecodeUtf8(payScParams);
            try {
                payDetail = JsonParser.fromJson(detailsPay,PayDetail.class);
            } catch (JsonSyntaxException e) {
                return;
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, PayScActivity.class);
                intent.putExtra("PAY_INFO", payDetail);
                // Started for result with request code 1, the same code that payOfCMBC uses.
                activity.startActivityForResult(intent, 1);
            }
        });
    }

    @JavascriptInterface
    public void payOfCMBC(String payCMBCInfo) {
        Debugger.d(TAG,"click of payOfCMBC");
        if(payCMBCInfo != null){
            try {
                // This argument is parsed as plain JSON, without the Base64 step of the other
                // payment calls; a syntax error is logged and stops the launch.
                cmbcInfo = JsonParser.fromJson(payCMBCInfo,PayCMBCInfo.class);
            } catch (JsonSyntaxException e) {
                Debugger.e(TAG,"click of payOfCMBC JsonSyntaxException e:"+e.getMessage());
                return;
            }
        }
        // Launched directly from the calling thread rather than through runOnUiThread.
        Intent intent = new Intent(activity, CMBCPayActivity.class);
        intent.putExtra("CMB_PAY", cmbcInfo);
        activity.startActivityForResult(intent, 1);
    }

    @JavascriptInterface
    public void initView(int version) {
        // This page event and the ones below it are dropped silently when no callback was given.
        if(callback != null){
            callback.onInitView(version);
        }
    }

    @JavascriptInterface
    public void shareClick(String version) {
        if(callback != null){
            callback.onShare(version);
        }
    }

    @JavascriptInterface
    public void playClick(int courseId) {
        if(callback != null){
            callback.onPlay(courseId);
        }
    }


    @JavascriptInterface
    public void onPurchased(long courseId) {
        if(callback != null){
            callback.onPurchaseSuccess(courseId);
        }
    }

    @JavascriptInterface
    public void openCourse() {
        if(callback != null){
            // The callback itself is not called here, but the jump to the learning page happens
            // only when a callback was supplied.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the app's learning route through UrlJumpProtocol on the UI thread.
                    new UrlJumpProtocol("letalk://mylearn").jumpTo(activity);
                }
            });
        }
    }

    /**
     * Implemented by the hosting screen. The forwarding calls do not switch threads, so each
     * method runs on the thread the page used to call this object.
     */
    public interface PurchaseCallback {
        /**
         * 初始化页面
         */
        void onInitView(int version);

        /**
         * 课程购买成功
         *
         * @param courseId 课程id
         */
        void onPurchaseSuccess(long courseId);

        /**
         * 播放课程
         *
         * @param courseId 课程id
         */
        void onPlay(int courseId);

        /**
         * 分享课程
         *
         * @param courseDetails 课程信息
         */
        void onShare(String courseDetails);
    }
}
