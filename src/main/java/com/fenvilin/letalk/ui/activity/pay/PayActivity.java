/*
 * Runs the paid-course checkout screen: it creates an order for the course passed in the launching
 * intent, lets the user pick Alipay or WeChat Pay, asks the server for prepay data and hands that
 * to the chosen payment SDK. Control starts in onCreate, which sends the order request (key 4097);
 * its answer in onResult stores orderId and wires the views through alignSideWidths. The pay
 * button calls requestPrepay with key 4098 (WeChat) or 4099 (Alipay), and onResult dispatches on
 * that same key. Alipay results come back through the handler, which opens the success or failure
 * screen, and any TextEvent closes the activity.
 */
package com.fenvilin.letalk.ui.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.pay.PayCourseDetails;
import com.fenvilin.letalk.imservice.event.TextEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.LeTalkBaseActivity;
import com.fenvilin.libs.image.BitmapUtil;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.SmoothCheckBox;
import com.fenvilin.libs.view.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends LeTalkBaseActivity implements HttpManager2.ResultCallback {

    /**
     * Course being paid for, read from the "PAY_INFO" parcelable extra; the later steps
     * dereference it without a null check, so the launching intent must supply it.
     */
    private PayCourseDetails courseDetails;
    private SmoothCheckBox aliPayBox;
    private SmoothCheckBox weChatPayBox;
    private SmoothCheckBox protocolBox;
    private TextView courseNameView;
    private TextView courseUserView;
    private TextView coursePriceView;
    private Button payButton;
    /**
     * Server order id, null until the 4097 response arrives; requestPrepay sends it as "orderId".
     */
    private Long orderId;
    /**
     * The two payment flags are kept mutually exclusive by resetSelection, and the pay button
     * branches on them in this order.
     */
    private boolean aliPaySelected = false;
    private boolean weChatSelected = false;
    /**
     * Starts true to match the protocol box being checked in alignSideWidths; each click on that
     * box flips it.
     */
    private boolean protocolAgreed = true;
    private SpinKitView progressBar;
    private LinearLayout lowerPageLayout;
    private TextView agreementText;
    private IWXAPI wxApi;
    /**
     * Written into the WeChat request's extData; set to 1 before that request is sent.
     */
    private int payForm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化支付的sdk
        wxApi = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WECHAT_APP_ID");

        // initActionBar must run before any findViewById, because it inflates the page layout into
        // rootView; otherwise the progress bar lookup returns null.
        courseDetails = getIntent().getParcelableExtra("PAY_INFO");
        initActionBar();
        EventBus.getDefault().register(this);
        progressBar = (SpinKitView) findViewById(R.id.progress_bar);
        lowerPageLayout = (LinearLayout) findViewById(R.id.ll_lowerPage);
        // The payment section stays hidden and the spinner stays visible until the order request
        // succeeds.
        lowerPageLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        measureSideWidths();
    }


    /**
     * Binds the payment views and installs their listeners; called only from onResult after the
     * order is created, so the pay button cannot send a prepay request before orderId is set.
     * Alipay is preselected and the protocol is pre-agreed, so the button starts enabled.
     */
    private void alignSideWidths() {
        aliPayBox = (SmoothCheckBox) findViewById(R.id.SCB_aliPay);
        weChatPayBox = (SmoothCheckBox) findViewById(R.id.SCB_WeiXinPay);
        protocolBox = (SmoothCheckBox) findViewById(R.id.SCB_protocol);
        payButton = (Button) findViewById(R.id.Bt_pay);

        aliPaySelected = true;
        aliPayBox.setChecked(true);
        protocolBox.setChecked(true);
        payButton.setEnabled(true);
        payButton.setBackgroundResource(R.drawable.bg_register_no);
        payButton.setTextColor(getResources().getColor(R.color.color_ffffff));

        courseNameView = (TextView) findViewById(R.id.tv_courseName);
        courseUserView = (TextView) findViewById(R.id.tv_courseUser);

        courseNameView.setText(courseDetails.courseName);
        courseUserView.setText(courseDetails.subtitle);

        // Length of the original price as text, used to size the spans below so they cover the
        // currency sign plus those digits.
        int originalLength = String.valueOf(courseDetails.originalPrice).length();
        coursePriceView = (TextView) findViewById(R.id.Tv_coursePrice);
        if (courseDetails.originalPrice == courseDetails.price) {
            coursePriceView.setText("￥" + courseDetails.price);
        } else {
            // Example: if the original price prints as 199 and the current price as 99, the text
            // is "￥199 ￥99"; originalLength is 3, so characters 0 to 3 ("￥199") are struck through
            // and drawn at half size, and "￥99" keeps normal styling.
            SpannableString spannable = new SpannableString("￥" + courseDetails.originalPrice + " ￥" + courseDetails.price);
            StrikethroughSpan spanStrikethrough = new StrikethroughSpan();
            spannable.setSpan(spanStrikethrough, 0, originalLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan((float) 0.5);
            spannable.setSpan(sizeSpan, 0, originalLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            coursePriceView.setText(spannable);
        }

        // The button's enabled state follows the agreement checkbox: unchecking disables it and
        // swaps in the bg_register_yes background.
        protocolBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                protocolAgreed = !protocolAgreed;
                if (protocolAgreed) {
                    protocolBox.setChecked(true);
                    payButton.setEnabled(true);
                    payButton.setBackgroundResource(R.drawable.bg_register_no);
                    payButton.setTextColor(getResources().getColor(R.color.color_ffffffff));
                } else {
                    protocolBox.setChecked(false);
                    payButton.setEnabled(false);
                    payButton.setBackgroundResource(R.drawable.bg_register_yes);
                }
            }
        });

        // Clicking Alipay while it is already selected does nothing; otherwise both choices are
        // cleared first, so exactly one method stays selected.
        aliPayBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!aliPaySelected) {
                    resetSelection();
                    aliPayBox.setChecked(true);
                    aliPaySelected = true;
                }
            }
        });

        weChatPayBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click on an already selected WeChat box only registers the app id
                // again; it does not change the selection.
                if (weChatSelected) {
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                } else {
                    resetSelection();
                    weChatPayBox.setChecked(true);
                    weChatSelected = true;
                }
            }
        });


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form argument becomes the request key, which onResult uses to choose the
                // SDK: 4099 leads to the Alipay branch and 4098 to the WeChat branch. If the
                // matching app is not installed, only a toast is shown and no request is sent.
                if (aliPaySelected) {
                    if (isAlipayInstalled(PayActivity.this)) {
                        requestPrepay(1, 4099);
                    } else {
                        ToastUtils.makeText(PayActivity.this, R.string.pay_module_please_install_ALiPay_first, Toast.LENGTH_SHORT).show();
                    }
                } else if (weChatSelected) {
                    if (isWeChatInstalled(PayActivity.this)) {
                        requestPrepay(2, 4098);
                    } else {
                        ToastUtils.makeText(PayActivity.this, R.string.pay_module_please_install_WeChat_first, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        agreementText = (TextView) findViewById(R.id.pay_agreement);
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(agreementText.getText().toString());
        // Colours characters 8 to 17 of the agreement text from the layout; setSpan throws if that
        // text is shorter than 18 characters.
        spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color)), 8, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableStr);
        // 跳转到支付协议
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UrlJumpProtocol("lthtml://cn.leke.letalk?data={\"url\":\"http://static.payments.example/pages/mobile/payment/index.html\"}")
                        .jumpTo(PayActivity.this);
            }
        });
    }

    /**
     * Clears both payment choices; each caller immediately sets one of them again.
     */
    private void resetSelection() {
        aliPayBox.setChecked(false);
        aliPaySelected = false;
        weChatPayBox.setChecked(false);
        weChatSelected = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any TextEvent posted on the default EventBus closes this screen; EventBus delivers it on the
     * main thread because of the onEventMainThread name.
     */
    public void onEventMainThread(TextEvent finishEvent) {
        finish();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Inflates the page content into the base activity's rootView; all later findViewById
        // calls depend on this.
        LayoutInflater.from(this).inflate(R.layout.activity_pay1, rootView);

        // StateListDrawable uses the first state set that matches, so the pressed and disabled
        // grey icons are added before the empty set, which matches every state and gives the white
        // default.
        StateListDrawable drawable = new StateListDrawable();

        Bitmap checkedBitmap = BitmapUtil.tintBitmap(PayActivity.this, R.drawable.action_back, ContextCompat.getColor(this, R.color.LeTalkGray));
        BitmapDrawable checkedDrawable = new BitmapDrawable(getResources(), checkedBitmap);
        drawable.addState(new int[]{android.R.attr.state_pressed}, checkedDrawable);

        Bitmap defaultBitmap = BitmapUtil.tintBitmap(PayActivity.this, R.drawable.action_back, ContextCompat.getColor(this, R.color.LeTalkGray));
        BitmapDrawable defaultDrawable = new BitmapDrawable(getResources(), defaultBitmap);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, defaultDrawable);

        Bitmap normalBitmap = BitmapUtil.tintBitmap(PayActivity.this, R.drawable.action_back, ContextCompat.getColor(this, R.color.color_FFFFFF));
        BitmapDrawable normalDrawable = new BitmapDrawable(getResources(), normalBitmap);
        drawable.addState(new int[0], normalDrawable);

        setLeftIcon(drawable);

        setTitleText(getResources().getString(R.string.pay));

        getLeftContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResult(HttpManager2.KeyedItem tag, ApiResponse response) {
        try {
            if (4097 == tag.key) {
                lowerPageLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Only after orderId is stored are the views wired, which lets a later
                // requestPrepay send a real order id.
                orderId = response.datas.get("orderId").getAsLong();
                alignSideWidths();

            } else if (4098 == tag.key) {
                JsonObject j = response.datas;
                // When the server reports freePay, no SDK is called and the success screen opens
                // directly.
                if (j.get("freePay").getAsBoolean()) {
                    Intent intent = new Intent(this, PaymentSuccessActivity.class);
                    intent.putExtra("COURSE_ID", (int) courseDetails.courseId);
                    intent.putExtra("PAY_FORM", 1);
                    startActivity(intent);
                } else {
                    PayReq req = new PayReq();
                    req.appId = j.get("appid").getAsString();
                    req.partnerId = j.get("partnerid").getAsString();
                    req.prepayId = j.get("prepayid").getAsString();
                    req.nonceStr = j.get("noncestr").getAsString();
                    req.timeStamp = j.get("timestamp").getAsString();
                    req.packageValue = "Sign=WXPay";
                    payForm = 1;
                    // extData packs course id and payForm separated by "##"; for courseId 42 it
                    // becomes "42##1##default##default".
                    req.extData = courseDetails.courseId + "##" + payForm + "##default##default";
                    req.sign = j.get("sign").getAsString();
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    wxApi.sendReq(req);
                }
            } else {
                // Every key other than 4097 and 4098 is handled as Alipay; in this class only 4099
                // reaches here.
                JsonObject j = response.datas;
                if (j.get("freePay").getAsBoolean()) {
                    Intent intent = new Intent(this, PaymentSuccessActivity.class);
                    intent.putExtra("COURSE_ID", (int) courseDetails.courseId);
                    intent.putExtra("PAY_FORM", 1);
                    startActivity(intent);
                } else {
                    final String orderInfo = j.get("orderInfo").getAsString();
                    // payV2 blocks until the Alipay flow finishes, so it runs on its own thread
                    // and passes the result map to handler as message 1, where the result is acted
                    // on.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem tag, String message) {
        // Errors on the order request (4097) show no toast, so the spinner stays up and the
        // payment section stays hidden.
        if (4097 != tag.key) {
            if (4098 == tag.key) {
                ToastUtils.makeText(this, getString(R.string.pay_module_weChat_pay_fail), Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeText(this, getString(R.string.pay_module_aliPay_pay_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // payType 1：支付宝 2：微信
    public void requestPrepay(int payType, int form) {
        // phoneOs is always sent as 1; payType is 1 for Alipay and 2 for WeChat.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", IMLoginManager.getInstance().getLoginId());
        params.put("orderId", orderId);
        params.put("payType", payType);
        params.put("phoneOs", 1);
        // The key carried in the tag is returned to onResult or onResultError, which is how the
        // response is routed.
        HttpManager2.KeyedItem tag = new HttpManager2.KeyedItem(form, null);
        try {
            HttpManager2.getInstance().requestParsed(SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL), "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "pay", "apiPrepay", JsonParser.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the order-creation request with key 4097; onCreate calls it once. If the logged-in
     * user has no school, only a toast is shown, no request goes out, and the page stays on the
     * spinner.
     */
    public void measureSideWidths() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", courseDetails.createTime);
        // Login id and role id are cast to int before they are sent.
        params.put("createdBy", (int) IMLoginManager.getInstance().getLoginId());

        params.put("courseId", courseDetails.courseId);
        params.put("roleId", (int) IMLoginManager.getInstance().getRoleId());
        if (IMLoginManager.getInstance().getLoginInfo().getSchools() == null) {
            ToastUtils.makeText(this, R.string.pay_module_please_bind_school_first, Toast.LENGTH_SHORT).show();
        } else {
            params.put("schoolId", IMLoginManager.getInstance().getLoginInfo().getSchools().schoolId);
            params.put("schoolName", IMLoginManager.getInstance().getLoginInfo().getSchools().schoolName);
            HttpManager2.KeyedItem tag = new HttpManager2.KeyedItem(4097, null);
            try {
                HttpManager2.getInstance().requestParsed(SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL), "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "pay", "saveOrder", JsonParser.toJson(params), tag, this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 判断微信客户端是否到装
     */
    public static boolean isWeChatInstalled(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 从pinfo中将包名字逐一取出比对
        if (pinfo != null) {
            // Linear scan of every installed package; returns false when the list is null or no
            // package name matches.
            for (int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if ("com.tencent.mm".equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断支付宝客户端是否到装
     */
    public static boolean isAlipayInstalled(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 从pinfo中将包名字逐一取出比对
        if (pinfo != null) {
            // Same scan as isWeChatInstalled, matching the Alipay package name instead.
            for (int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if ("com.eg.android.AlipayGphone".equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and can start activities.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null or empty result map leaves resultStatus null, which does not equal
                    // "9000", so the failure screen is shown.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(PayActivity.this, PaymentSuccessActivity.class);
                        intent.putExtra("COURSE_ID", (int) courseDetails.courseId);
                        intent.putExtra("PAY_FORM", 1);
                        startActivity(intent);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        Intent intent = new Intent(PayActivity.this, PaymentFailActivity.class);
                        intent.putExtra("PAY_FORM", 1);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies the three keys the Alipay result map is read for; other keys are ignored and missing
     * ones stay null.
     */
    private class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Looks up each matching key again with rawResult.get, which returns the same value as
         * entry.getValue().
         */
        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            for (Map.Entry<String, String> entry : rawResult.entrySet()) {
                if (TextUtils.equals(entry.getKey(), "resultStatus")) {
                    resultStatus = rawResult.get(entry.getKey());
                } else if (TextUtils.equals(entry.getKey(), "result")) {
                    result = rawResult.get(entry.getKey());
                } else if (TextUtils.equals(entry.getKey(), "memo")) {
                    memo = rawResult.get(entry.getKey());
                }
            }
        }

        @Override
        public String toString() {
            // Used only for logging; null fields print as "null" inside the braces.
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }

        /**
         * @return the result
         */
        public String getResult() {
            return result;
        }
    }
}
