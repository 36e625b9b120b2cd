/*
 * Runs the checkout screen for one order passed in as a PayDetail: the user picks Alipay or
 * WeChat, agrees to the service terms and taps pay. The pay button calls requestPrepay with a pay
 * type and a request key, and HttpManager2 answers through onResult or onResultError, where the
 * key tells the two methods apart. A free order opens the success page at once. Alipay runs on a
 * worker thread whose result comes back through the handler, and WeChat is handed to the WeChat
 * SDK with sendReq. Result pages are opened with request code 1, and onActivityResult closes this
 * screen when they return RESULT_OK with data.
 */
package com.fenvilin.letalk.ui.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.pay.PayDetail;
import com.fenvilin.letalk.imservice.event.TextEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.base.LeTalkBaseActivity;
import com.fenvilin.libs.view.SmoothCheckBox;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.graphics.BitmapTint;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付界面
 */
public class PayScActivity extends LeTalkBaseActivity implements HttpManager2.ResultCallback {

    // 是否选择了支付宝支付
    private boolean aliPaySelected = false;

    // 是否选择了微信支付
    private boolean weChatPaySelected = false;

    // 是否选择了阅读服务协议
    private boolean protocolChecked = true;

    private SmoothCheckBox aliPayCheckBox;
    private SmoothCheckBox weChatPayCheckBox;
    private SmoothCheckBox protocolCheckBox;

    private TextView priceText;
    private Button payButton;
    private TextView agreementText;

    /**
     * Parsed from payDetail.orderId in onCreate and sent as the orderId parameter of every prepay
     * request.
     */
    private Long orderId;  //订单id
    private PayDetail payDetail;

    private IWXAPI wxApi;
    /**
     * Set to 2 just before the WeChat extData string is built, and read only there.
     */
    private int payType = 0;

    /**
     * Created with the activity on the main thread, so the Alipay worker thread can post its
     * result here and the result page is started from the main thread. Only what == 1 is handled,
     * and msg.obj is the map from PayTask.payV2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // A null map leaves resultStatus null, which fails the 9000 check and leads to
                    // the failure page.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // "9000" 表示支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Intent intent = new Intent(PayScActivity.this, PaymentSuccessActivity.class);
                        // PAY_FORM 2 selects the result pages' branch that returns RESULT_OK to
                        // this screen, and request code 1 is the one onActivityResult checks.
                        intent.putExtra("PAY_FORM", 2);
                        intent.putExtra("viewOrderAddress", payDetail.viewOrderAddress);
                        intent.putExtra("toBuyAddress", payDetail.toBuyAddress);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(PayScActivity.this, PaymentFailActivity.class);
                        intent.putExtra("PAY_FORM", 2);
                        intent.putExtra("viewOrderAddress", payDetail.viewOrderAddress);
                        intent.putExtra("toBuyAddress", payDetail.toBuyAddress);
                        startActivityForResult(intent, 1);

                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        payDetail = getIntent().getParcelableExtra("PAY_INFO");
        // Without PAY_INFO, or with an empty orderId, the screen closes before any view setup or
        // EventBus registration. This is why onDestroy checks isRegistered.
        if(payDetail==null){
            finish();
            return;
        }

        if(TextUtils.isEmpty(payDetail.orderId)){
            finish();
            return;
        }
        // orderId must be numeric text: for example "1024" becomes 1024L, while any other text
        // makes parseLong throw NumberFormatException.
        orderId=Long.parseLong(payDetail.orderId);

        // initTitleBar inflates the page layout into rootView, so it has to run before initViews
        // looks up views by id.
        initTitleBar();
        // Registered so that onEventMainThread receives TextEvent posts, and undone in onDestroy.
        EventBus.getDefault().register(this);
        initViews();



    }

    private void initViews() {
        aliPayCheckBox = (SmoothCheckBox) findViewById(R.id.SCB_aliPay);
        weChatPayCheckBox = (SmoothCheckBox) findViewById(R.id.SCB_WeiXinPay);
        protocolCheckBox = (SmoothCheckBox) findViewById(R.id.SCB_protocol);
        payButton = (Button) findViewById(R.id.Bt_pay);


        // 默认选择支付宝支付
        aliPaySelected = true;
        // The initial UI matches the flags: Alipay and the agreement are checked and the pay
        // button is enabled.
        aliPayCheckBox.setChecked(true);
        protocolCheckBox.setChecked(true);
        payButton.setEnabled(true);
        payButton.setBackgroundResource(R.drawable.bg_register_no);
        payButton.setTextColor(getResources().getColor(R.color.color_ffffff));



        priceText = (TextView) findViewById(R.id.Tv_coursePrice);

        LinearLayout layout = (LinearLayout) findViewById(R.id.choose_layout_ali);
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.choose_layout_wx);


        // The price is joined as it is, without formatting; for example a price of 19.9 shows as
        // ￥19.9.
        priceText.setText("￥" + payDetail.price);
        // 支付协议，默认是同意
        protocolCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag, not the checkbox, decides the state: it is flipped first, and then the
                // checkbox, the button's enabled state and its background are set to match. An
                // unchecked agreement disables the pay button, so no prepay request can start.
                protocolChecked = !protocolChecked;
                if (protocolChecked) {
                    protocolCheckBox.setChecked(true);
                    payButton.setEnabled(true);
                    payButton.setBackgroundResource(R.drawable.bg_register_no);
                    payButton.setTextColor(getResources().getColor(R.color.color_ffffffff));
                } else {
                    protocolCheckBox.setChecked(false);
                    payButton.setEnabled(false);
                    payButton.setBackgroundResource(R.drawable.bg_register_yes);
                }
            }
        });


        // 选择支付宝支付
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetPayChecks clears both choices before Alipay is set, so at most one of the
                // two flags is true. A click when Alipay is already selected does nothing.
                if (!aliPaySelected) {
                    resetPayChecks();
                    aliPayCheckBox.setChecked(true);
                    aliPaySelected = true;
                }

            }
        });

        // 选择微信支付

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When WeChat is already selected, the click only registers the app id with the
                // WeChat API. Otherwise WeChat becomes the single selection in the same way as
                // Alipay.
                if (weChatPaySelected) {
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                } else {
                    resetPayChecks();
                    weChatPayCheckBox.setChecked(true);
                    weChatPaySelected = true;
                }
            }
        });


        // 支付

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each method maps to a fixed pay type and key: Alipay uses 1 and 4099, WeChat
                // uses 2 and 4098. onResult and onResultError compare the key with 4098 to choose
                // their branch. If neither method is selected, the click does nothing.
                if (aliPaySelected) {
                    if (isAlipayInstalled(PayScActivity.this)) {
                        requestPrepay(1, 4099);
                    } else {
                        ToastUtils.makeText(PayScActivity.this,
                                R.string.pay_module_please_install_ALiPay_first,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (weChatPaySelected) {
                    if (isWeChatInstalled(PayScActivity.this)) {
                        requestPrepay(2, 4098);
                    } else {
                        ToastUtils.makeText(PayScActivity.this,
                                R.string.pay_module_please_install_WeChat_first,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // 阅读服务协议
        agreementText = (TextView) findViewById(R.id.pay_agreement);
        // The span colours characters 8 through 17 of the agreement text, since the end index 18
        // is exclusive. The indices are fixed, so the string resource needs at least 18
        // characters.
        SpannableStringBuilder builder = new SpannableStringBuilder(agreementText.getText().toString());
        // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color));
        builder.setSpan(blackSpan, 8, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(builder);
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the agreement text opens the payment terms page through UrlJumpProtocol.
                UrlJumpProtocol urlJumpProtocol = new UrlJumpProtocol("http://static.example/pages/mobile/payment/index.html");
                urlJumpProtocol.jumpTo(PayScActivity.this);
            }
        });
    }

    /**
     * Clears both methods in the UI and in the flags; callers then set exactly one of them.
     */
    private void resetPayChecks() {
        aliPayCheckBox.setChecked(false);
        aliPaySelected = false;
        weChatPayCheckBox.setChecked(false);
        weChatPaySelected = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is needed because onCreate can finish before register is reached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    // 收到事件后带上是否结束的结果退出
    public void onEventMainThread(TextEvent event) {
        // Any TextEvent closes this screen with RESULT_OK. Only the text "finish" sets go_finish
        // to finish, and any other text sets it to noFinish.
        if ("finish".equals(event.getText())) {
            Intent intent = new Intent();
            intent.putExtra("go_finish", "finish");
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("go_finish", "noFinish");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    private void initTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();

        }
        // Inflates the checkout layout into the base class's rootView, which every findViewById in
        // initViews depends on.
        LayoutInflater.from(this).inflate(R.layout.acticity_pay_sc, rootView);

        // A StateListDrawable uses the first state set that matches. The pressed and disabled
        // entries therefore come first, and the empty set, which matches any state, is added last
        // as the default.
        StateListDrawable stateListDrawable = new StateListDrawable();

        Bitmap b = BitmapTint.tintResource(this, R.drawable.ic_back,
                ContextCompat.getColor(this, R.color.LeTalkBlack));
        BitmapDrawable bStateSelected = new BitmapDrawable(getResources(), b);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                bStateSelected);

        Bitmap b1 = BitmapTint.tintResource(this, R.drawable.ic_back,
                ContextCompat.getColor(this, R.color.LeTalkBlack));
        BitmapDrawable bStateDisable = new BitmapDrawable(getResources(), b1);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
                bStateDisable);

        Bitmap b2 = BitmapTint.tintResource(this, R.drawable.ic_back,
                ContextCompat.getColor(this, R.color.LeTalkBlack));
        BitmapDrawable bUnable = new BitmapDrawable(getResources(), b2);

        stateListDrawable.addState(new int[]{}, bUnable);

        setLeftIcon(stateListDrawable);
        setTitleText(getResources().getString(R.string.pay));

        // The back area closes the screen without calling setResult.
        getLeftContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResult(HttpManager2.KeyedItem key, ApiResponse response) {
        try {
            // Key 4098 is the WeChat request; any other key is handled as Alipay. If a field is
            // missing from response.datas, get returns null and the call on it throws, and the
            // catch below only logs that.
            if (4098L == key.key) {
                JsonObject responseHeader = response.datas;
                if (responseHeader.get("freePay").getAsBoolean()) {  //免费支付
                    // A freePay order involves no payment app and goes straight to the success
                    // page with the same extras as a paid one.
                    Intent intent = new Intent(PayScActivity.this, PaymentSuccessActivity.class);
                    intent.putExtra("PAY_FORM", 2);
                    intent.putExtra("viewOrderAddress", payDetail.viewOrderAddress);
                    intent.putExtra("toBuyAddress", payDetail.toBuyAddress);
                    startActivityForResult(intent, 1);

                } else {
                    // Copies the server's prepay fields into a WeChat PayReq; packageValue is a
                    // constant rather than a server value.
                    PayReq req = new PayReq();
                    req.appId = responseHeader.get("appid").getAsString();
                    req.partnerId = responseHeader.get("partnerid").getAsString();
                    req.prepayId = responseHeader.get("prepayid").getAsString();
                    req.nonceStr = responseHeader.get("noncestr").getAsString();
                    req.timeStamp = responseHeader.get("timestamp").getAsString();
                    req.packageValue = "Sign=WXPay";
                    payType = 2;
                    // extData joins four parts with ##, for example
                    // 0##2##<toBuyAddress>##<viewOrderAddress>, and is sent along with the
                    // request.
                    req.extData = "0" + "##" + payType + "##" + payDetail.toBuyAddress + "##" + payDetail.viewOrderAddress;
                    req.sign = responseHeader.get("sign").getAsString();
                    // The WeChat API is registered here before every sendReq, because the
                    // selection click registers it only on a repeated tap.
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    wxApi.sendReq(req);
                }
            } else {
                JsonObject responseHeader = response.datas;
                if (responseHeader.get("freePay").getAsBoolean()) {  //免费支付
                    Intent intent = new Intent(PayScActivity.this, PaymentSuccessActivity.class);
                    intent.putExtra("PAY_FORM", 2);
                    intent.putExtra("viewOrderAddress", payDetail.viewOrderAddress);
                    intent.putExtra("toBuyAddress", payDetail.toBuyAddress);
                    startActivityForResult(intent, 1);

                } else {
                    final String orderInfo = responseHeader.get("orderInfo").getAsString();   // 订单信息
                    // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its
                    // result map is posted to the handler as what 1, and the true argument makes
                    // PayTask show its loading UI.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayScActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };
                    // 在子线程中调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResultError(HttpManager2.KeyedItem key, String error) {
        // Uses the same key rule as onResult: 4098 reports a WeChat failure and any other key an
        // Alipay failure. The screen stays open for another try.
        if (4098L == key.key) {
            ToastUtils.makeText(PayScActivity.this, getString(R.string.pay_module_weChat_pay_fail), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeText(PayScActivity.this, getString(R.string.pay_module_aliPay_pay_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求预支付订单
     */
    public void requestPrepay(int payType, int key) {
        // phoneOs is always 1 here, and payType comes from the pay button (1 for Alipay, 2 for
        // WeChat).
        Map<String, Object> para = new HashMap<>();
        para.put("userId", IMLoginManager.getInstance().getPeerId());
        para.put("orderId", orderId);
        para.put("payType", payType);
        para.put("phoneOs", 1);
        // The key travels on the KeyedItem and comes back in onResult or onResultError, which is
        // how one callback tells the two requests apart.
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(key, null);
        try {
            // The base URL comes from the SystemConfig WEB_URL entry, and the body is the
            // parameter map as JSON. An UnsupportedEncodingException is only logged.
            HttpManager2.getInstance().requestParsed(
                    SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL),
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "pay",
                    "apiPrepay",
                    JsonParser.toJson(para),
                    item,
                    this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    // 是否安装了微信
    public static boolean isWeChatInstalled(Context context) {
        // Scans every installed package for the name com.tencent.mm; a null list counts as not
        // installed.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (null != packageInfoList) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String pn = packageInfoList.get(i).packageName;
                if ("com.tencent.mm".equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 是否安装了支付宝
    public static boolean isAlipayInstalled(Context context) {
        // Does the same linear scan as isWeChatInstalled, this time for the Alipay package name.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (null != packageInfoList) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String pn = packageInfoList.get(i).packageName;
                if ("com.eg.android.AlipayGphone".equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the result pages, is handled. Any RESULT_OK with data also
        // closes this screen, and go_finish is passed on only when it equals finish. A cancelled
        // result leaves this screen open.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    Intent mIntent = new Intent();
                    if (data.getStringExtra("go_finish") != null) {
                        if ("finish".equals(data.getStringExtra("go_finish"))) {
                            mIntent.putExtra("go_finish", "finish");
                        }
                    }
                    // 设置结果，并进行传送
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                }
            }
        }
    }

    /**
     * 支付宝支付结果
     */
    private class PayResult {
        /**
         * Holds the three fields of an Alipay payV2 result map.
         */
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            // Keys other than resultStatus, result and memo are ignored, and a missing key leaves
            // its field null.
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            // Null fields print as null inside their braces.
            StringBuilder sb = new StringBuilder();
            sb.append("resultStatus={").append(resultStatus).append("};memo={")
                    .append(memo).append("};result={").append(result)
                    .append("}");
            return sb.toString();
        }
    }


}
