/*
 * Shows the outcome of a WeChat payment. The screen starts with a spinner, and when the SDK
 * delivers the response to onResp it shows the result image, text and buttons instead. onCreate
 * inflates the layout and builds the back icon, and measureSideWidth looks up the views that
 * onResp writes to; both happen before the launching intent reaches the SDK. The payment's extData
 * string carries the course id, the pay type, a target id and a target. The pay type chooses
 * between the course-purchase layout (payType 1) and the general layout. The button and back
 * handlers post TextEvent messages on EventBus and close the screen.
 */
package com.fenvilin.letalk.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.event.TextEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.base.LeTalkBaseActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.libs.graphics.BitmapTint;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.player.strongclasslib.course.CourseDetailActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信付款回调
 *
 */
public class WXPayEntryActivity extends LeTalkBaseActivity implements IWXAPIEventHandler{

    private IWXAPI wxApi;
    /**
     * payTarget and payTargetId are filled from extData in onResp; payTargetId is later opened as
     * a jump URL or an image preview.
     */
    public String payTarget;
    public String payTargetId;
    private PayResp payResp;
    private LinearLayout belowView;
    private SpinKitView progressBar;
    private ImageView resultImage;
    private TextView resultText;
    private Button backButton;

    /**
     * Both default to 0, so a response that is not a PayResp leaves payType at 0 and takes the
     * general branch.
     */
    private int courseDetailId=0;
    private int payType=0;//1--当做课程详情支付（课程支付）

    private Button backCourseButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.hide();
        }
        LayoutInflater.from(this).inflate(R.layout.activity_pay_result, rootView);

        // StateListDrawable uses the first state set that matches, in the order they were added:
        // pressed, then disabled, then the empty set. The empty set matches every state, so it
        // must be added last as the fallback. All three bitmaps use the same tint.
        StateListDrawable selector = new StateListDrawable();

        Bitmap selectIconB = BitmapTint.tintResource(this,R.drawable.ic_back, ContextCompat.getColor(this,R.color.LeTalkBlack));
        BitmapDrawable selectIconD = new BitmapDrawable(getResources(),selectIconB);
        selector.addState(new int[]{android.R.attr.state_pressed},selectIconD);

        Bitmap disableIconB = BitmapTint.tintResource(this,R.drawable.ic_back,ContextCompat.getColor(this,R.color.LeTalkBlack));
        BitmapDrawable disableIconD = new BitmapDrawable(getResources(),disableIconB);
        selector.addState(new int[]{-android.R.attr.state_enabled},disableIconD);

        Bitmap normalIconB = BitmapTint.tintResource(this,R.drawable.ic_back, ContextCompat.getColor(this,R.color.LeTalkBlack));
        BitmapDrawable normalIconD = new BitmapDrawable(getResources(),normalIconB);
        selector.addState(new int[]{},normalIconD);

        setLeftIcon(selector);
        setTitle(R.string.pay_result);
        // onResp writes to the views looked up here, so this call must come before handleIntent
        // passes the intent to the SDK.
        measureSideWidth();
        wxApi = WXAPIFactory.createWXAPI(this,"");
        wxApi.handleIntent(getIntent(),this);
    }

    private void measureSideWidth(){
        belowView=(LinearLayout) findViewById(R.id.ll_belowView);
        progressBar=(SpinKitView) findViewById(R.id.progress_bar);
        // The result area stays hidden and the spinner shows until onResp swaps them.
        belowView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        resultImage=(ImageView) findViewById(R.id.iv_payResult);
        resultText=(TextView) findViewById(R.id.tv_payResult);
        backButton=(Button) findViewById(R.id.bt_back);
        backCourseButton=(Button) findViewById(R.id.bt_back_sc);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike the login screen, this activity does not finish here, so the new result stays on
        // screen.
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(final BaseResp resp) {
        if(resp instanceof PayResp) {
            payResp = (PayResp) resp;
            // extData is split as "id##type##targetId##target". For example, "12##1##abc##course"
            // gives courseDetailId 12, payType 1, payTargetId "abc" and payTarget "course". There
            // must be at least four parts, and the first two must be integers, or parseInt or the
            // array index throws.
            String[] extDatas=  payResp.extData.split("##");
            courseDetailId=Integer.parseInt(extDatas[0]);
            payType=Integer.parseInt(extDatas[1]);
            payTargetId=extDatas[2];
            payTarget=extDatas[3];
            // Every branch below replaces this text with the pay-success or pay-fail string.
            resultText.setText(extDatas[0]+extDatas[1]+extDatas[2]+extDatas[3]);
        }
        // Read once, as an int, when the response arrives. The course button below checks it
        // against 100.
        final int userIsVip = (int)IMLoginManager.getInstance().getLastLoginTime();
        belowView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // payType 1 is the course-purchase flow, where the title-bar back button only closes the
        // screen and posts no event.
        if (payType==1) {
            getLeftContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXPayEntryActivity.this.finish();
                }
            });
            // An errCode of 0 is ERR_OK. In this flow the "success" event is posted as soon as the
            // payment succeeds, not when the user leaves.
            if(resp.errCode == 0) {
                EventBus.getDefault().post(new TextEvent("success"));
                resultImage.setImageResource(R.drawable.pay_success_bg);
                resultText.setText(R.string.pay_success);

                backButton.setText(R.string.common_look_the_course_home_page);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The course detail page opens only when the value read earlier equals
                        // 100; otherwise the button just closes the screen.
                        if (userIsVip == 100) {
                            Intent intent = new Intent(WXPayEntryActivity.this, CourseDetailActivity.class);
                            // A courseDetailId of 0 means extData supplied no id, so the extra is
                            // left out. Otherwise it is widened to a long, so 12 becomes 12L.
                            if (courseDetailId != 0) {
                                long courseDetailLong = Long.parseLong("" + courseDetailId);
                                intent.putExtra("course_detail_id", courseDetailLong);
                            }
                            finish();
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    }
                });
            }else{
                resultImage.setImageResource(R.drawable.pay_fail_bg);
                resultText.setText(R.string.pay_fail);

                backButton.setText(R.string.pay_module_return_payment_interface);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WXPayEntryActivity.this.finish();
                    }
                });
            }
        }else{
            // In the general flow, leaving by the title-bar back button posts "success", just like
            // the back key and the main button.
            getLeftContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new TextEvent("success"));
                    WXPayEntryActivity.this.finish();
                }
            });

            if(resp.errCode == 0) {
                resultImage.setImageResource(R.drawable.pay_success_bg);
                resultText.setText(R.string.pay_success);

                // The second button appears only after a successful payment and is hidden again on
                // failure.
                backCourseButton.setVisibility(View.VISIBLE);
                backButton.setText("");
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new TextEvent("success"));
                        WXPayEntryActivity.this.finish();
                    }});
                backCourseButton.setText("");
                backCourseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This path posts "finish" instead of "success". It then opens payTargetId
                        // through UrlJumpProtocol when that yields a non-empty URL, or else shows
                        // it as an image preview.
                        EventBus.getDefault().post(new TextEvent("finish"));
                        WXPayEntryActivity.this.finish();
                        UrlJumpProtocol urlJumpProtocol=new UrlJumpProtocol(payTargetId);
                        if (!TextUtils.isEmpty(urlJumpProtocol.getUrl())) {
                            urlJumpProtocol.jumpTo(WXPayEntryActivity.this);
                        }else{
                            ChatUiHelper.showImagePreview(WXPayEntryActivity.this,payTargetId);
                        }
                    }});

            }else{
                resultImage.setImageResource(R.drawable.pay_fail_bg);
                resultText.setText(R.string.pay_fail);
                backCourseButton.setVisibility(View.GONE);
                backButton.setText("");
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new TextEvent("success"));
                        WXPayEntryActivity.this.finish();
                    }});

            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key posts "success" in both flows and does not call super; finish is the only
        // step that closes the screen.
        EventBus.getDefault().post(new TextEvent("success"));
        finish();
    }
}
