/*
 * Shows the payment success page in one of two layouts chosen by PAY_FORM. With 1 it offers a
 * course home page button and posts TextEvent("success") on EventBus as soon as the views are set
 * up. With any other value, such as the 2 that PayScActivity sends, it shows an order detail
 * button and a continue-to-buy button. Both of these return RESULT_OK, and the second also sets
 * go_finish to finish. onCreate reads COURSE_ID, PAY_FORM, viewOrderAddress and toBuyAddress from
 * the intent before calling initViews.
 */
package com.fenvilin.letalk.ui.activity.pay;

import android.app.Activity;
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

import de.greenrobot.event.EventBus;

/**
 * 支付成功
 */
public class PaymentSuccessActivity extends LeTalkBaseActivity {
    private TextView resultText;
    private ImageView resultImage;
    private SpinKitView progressBar;
    private Button backButton;
    private Button continueButton;

    /**
     * Stays 0 when COURSE_ID is absent, and 0 means no course id is put on the course detail
     * intent.
     */
    private int courseId;

    private int payForm = 0;
    public String viewOrderAddress;
    public String toBuyAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getIntExtra("COURSE_ID", 0);
        payForm = getIntent().getIntExtra("PAY_FORM", 0);//支付列表形式
        viewOrderAddress = getIntent().getStringExtra("viewOrderAddress");//查看订单详情
        toBuyAddress=getIntent().getStringExtra("toBuyAddress");//继续购买的地址
        initViews();
    }

    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Inflating first is required for the view lookups below.
        LayoutInflater.from(this).inflate(R.layout.activity_pay_result, rootView);

        StateListDrawable stateListDrawable = new StateListDrawable();

        Bitmap b = BitmapTint.tintResource(this, R.drawable.ic_back,
                ContextCompat.getColor(this, R.color.LeTalkGray));
        BitmapDrawable bStateSelected = new BitmapDrawable(getResources(), b);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                bStateSelected);

        Bitmap b1 = BitmapTint.tintResource(this, R.drawable.ic_back,
                ContextCompat.getColor(this, R.color.LeTalkGray));
        BitmapDrawable bStateDisable = new BitmapDrawable(getResources(), b1);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
                bStateDisable);

        Bitmap b2 = BitmapTint.tintResource(this, R.drawable.ic_back,
                ContextCompat.getColor(this, R.color.color_FFFFFF));
        BitmapDrawable bUnable = new BitmapDrawable(getResources(), b2);

        stateListDrawable.addState(new int[]{}, bUnable);

        setLeftIcon(stateListDrawable);
        setTitle(R.string.pay_result);

        progressBar= (SpinKitView) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        resultImage= (ImageView) findViewById(R.id.iv_payResult);
        resultText= (TextView) findViewById(R.id.tv_payResult);
        backButton= (Button) findViewById(R.id.bt_back);
        continueButton= (Button) findViewById(R.id.bt_back_sc);

        resultImage.setImageResource(R.drawable.pay_success_bg);
        resultText.setText(R.string.pay_success);
        if (payForm==1) {
            getLeftContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            backButton.setText(R.string.common_look_the_course_home_page);
            // Read once when the page is built and cast to int. The click compares this captured
            // value with 100 and opens CourseDetailActivity only on a match; otherwise it just
            // closes.
            final int lastLoginTime= (int) IMLoginManager.getInstance().getLastLoginTime();
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lastLoginTime==100) {
                        Intent intent=new Intent(PaymentSuccessActivity.this, CourseDetailActivity.class);
                        if (courseId!=0) {
                            // Sends the same number as a long; for example courseId 35 goes out as
                            // course_detail_id 35L.
                            intent.putExtra("course_detail_id", Long.parseLong(courseId + ""));
                        }
                        // finish() only schedules the close, so this context can still start the
                        // next activity right after it.
                        finish();
                        startActivity(intent);
                    }                    else {
                        finish();
                    }
                }
            });
            //课程详情-发送支付成功事件
            EventBus.getDefault().post(new TextEvent("success"));
        }
        else {
            getLeftContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(PaymentSuccessActivity.this, PayScActivity.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
                // Only this branch makes the continue button visible; in the PAY_FORM 1 branch it
                // keeps its layout visibility.
                continueButton.setVisibility(View.VISIBLE);
                backButton.setText(getString(R.string.pay_module_check_order_detail));
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no extras, PayScActivity closes but passes no go_finish on to its
                        // caller.
                        Intent intent=new Intent(PaymentSuccessActivity.this, PayScActivity.class);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                continueButton.setText(getString(R.string.pay_module_continue_to_buy));
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(PaymentSuccessActivity.this, PayScActivity.class);
                        // PayScActivity passes this go_finish on to its own caller. This page
                        // closes first, then opens toBuyAddress as a link if UrlJumpProtocol gets
                        // a URL from it, and otherwise as an image preview.
                        intent.putExtra("go_finish","finish");
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                        UrlJumpProtocol jumpProtocol = new UrlJumpProtocol(toBuyAddress);
                        if (!TextUtils.isEmpty(jumpProtocol.getUrl())) {
                            jumpProtocol.jumpTo(PaymentSuccessActivity.this);
                        } else {
                            ChatUiHelper.showImagePreview(PaymentSuccessActivity.this, toBuyAddress);
                        }
                    }
                });

        }
    }
    @Override
    public void onBackPressed() {
        // PAY_FORM 2 returns RESULT_OK, which closes PayScActivity too. Other values use the
        // default back, which leaves the caller with RESULT_CANCELED.
        if (payForm==2) {
            Intent intent = new Intent(PaymentSuccessActivity.this, PayActivity.class);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }
}
