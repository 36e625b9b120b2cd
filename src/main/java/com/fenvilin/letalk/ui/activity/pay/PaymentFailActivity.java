/*
 * Shows the payment failure page. onCreate reads PAY_FORM and viewOrderAddress from the intent,
 * then inflates the shared result layout, hides its spinner and wires the back icon, the back
 * button and the system back key. With PAY_FORM 1 the icon and the button only close the page.
 * With any other value, including the 2 that PayScActivity sends, they return RESULT_OK so the
 * payment screen closes too.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.LeTalkBaseActivity;
import com.fenvilin.libs.graphics.BitmapTint;
import com.fenvilin.libs.spinkit.SpinKitView;

/**
 * 支付失败结果界面
 */
public class PaymentFailActivity extends LeTalkBaseActivity {
    private TextView resultText;
    private ImageView resultImage;
    private SpinKitView progressBar;
    private Button backButton;

    public String viewOrderAddress;
    /**
     * Stays 0 when the extra is absent, which takes the branch for values other than 1.
     */
    private int payForm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payForm = getIntent().getIntExtra("PAY_FORM", 0);//支付列表形式
        viewOrderAddress = getIntent().getStringExtra("viewOrderAddress");//查看订单详情
        initViews();
    }

    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Must run before the findViewById calls below, since all these views live in
        // activity_pay_result.
        LayoutInflater.from(this).inflate(R.layout.activity_pay_result, rootView);

        // Gray for pressed and disabled, white as the default. The empty state set is added last
        // because the first matching entry wins.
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
        // The shared layout includes a spinner, which this page hides.
        progressBar.setVisibility(View.GONE);

        resultImage= (ImageView) findViewById(R.id.iv_payResult);
        resultText= (TextView) findViewById(R.id.tv_payResult);
        backButton= (Button) findViewById(R.id.bt_back);

        resultText.setText(R.string.pay_fail);

        resultImage.setImageResource(R.drawable.pay_fail_bg);
        if (payForm==1) {
            // finish() without setResult gives the caller RESULT_CANCELED, so PayScActivity stays
            // open for another attempt.
            getLeftContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            backButton.setText(R.string.pay_module_return_payment_interface);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else {
            getLeftContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries no extras, so PayScActivity closes without passing on
                    // go_finish.
                    Intent intent = new Intent(PaymentFailActivity.this, PayScActivity.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }
            });
            backButton.setText(getString(R.string.pay_module_check_order_detail));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PaymentFailActivity.this, PayScActivity.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

        }
    }
    @Override
    public void onBackPressed() {
        // System back acts like the branch for values other than 1 whatever the PAY_FORM, always
        // returning RESULT_OK.
        Intent intent = new Intent(PaymentFailActivity.this, PayScActivity.class);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }
}
