/*
 * Registration verification screen. It reads the sign-up data passed by the previous screen and
 * shows the phone number. It runs a resend countdown on the timer button and enables the finish
 * button only once the typed code trims to four characters. Pressing finish posts either a phone
 * registration or an invitation-code registration through HttpManager2, depending on the "KEY"
 * extra. Each request carries key 5, and this activity is the callback, so onResult and
 * onResultError branch on that same key. On success it calls ActivityTracker.finishOthers and
 * opens LoginActivity with the phone number and password and with auto-login turned off.
 */
package com.fenvilin.letalk.ui.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.media.ResendCodeTimer;
import com.fenvilin.letalk.ui.activity.base.ActivityTracker;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effects.DialogAnimation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VerificationActivity extends BaseActivity implements HttpManager2.ResultCallback  {

    private Button finishButton;
    private Button timeButton;
    private ResendCodeTimer countDownHelper;
    private TextView phoneNumberView;
    private ClearEditText verificationCodeEdit;

    private String phoneNum ;
    private String code;
    private String sid;
    private String password;
    /**
     * Read from the "KEY" extra: 1 selects phone registration and any other value selects
     * invitation-code registration. If "KEY" is absent, this stays 0 and every other extra stays
     * unread.
     */
    private int registerType;
    private String userName;
    private int roleId;

    /**
     * Set only in the invitation branch of onCreate. The phone branch leaves these null and 0.
     */
    public String invitationCode;
    public String departmentName;//部门名称
    public int departmentId;



    private InputMethodManager im;

    private DialogBuilder backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // Each extra is read only if present, so a missing one leaves its field null or 0, and
        // those values go into the request body as they are.
        if(intent!=null&&intent.hasExtra("KEY")){
            registerType = intent.getIntExtra("KEY",0);
            // The phone branch reads the user name from "EXTRA_NAME", while the invitation branch
            // reads it from "NAME".
            if(registerType == 1){//手机号注册
                if(intent.hasExtra("PHONE_NUM")){
                    phoneNum=intent.getStringExtra("PHONE_NUM");
                }
                if(intent.hasExtra("EXTRA_CODE")){
                    code=intent.getStringExtra("EXTRA_CODE");
                }
                if(intent.hasExtra("EXTRA_SID")){
                    sid=intent.getStringExtra("EXTRA_SID");
                }
                if(intent.hasExtra("EXTRA_PSD")){
                    password=intent.getStringExtra("EXTRA_PSD");
                }
                if(intent.hasExtra("ROLE")){
                    roleId = intent.getIntExtra("ROLE",0);
                }
                if(intent.hasExtra("EXTRA_NAME")){
                    userName = intent.getStringExtra("EXTRA_NAME");
                }
            }else{//邀请码注册
                if(intent.hasExtra("invitationCode")){
                    invitationCode = intent.getStringExtra("invitationCode");
                }
                if(intent.hasExtra("NAME")){
                    userName = intent.getStringExtra("NAME");
                }
                if(intent.hasExtra("EXTRA_PSD")){
                    password=intent.getStringExtra("EXTRA_PSD");
                }
                if(intent.hasExtra("PHONE_NUM")){
                    phoneNum = intent.getStringExtra("PHONE_NUM");
                }
                if(intent.hasExtra("departmentName")){
                    departmentName = intent.getStringExtra("departmentName");
                }
                if(intent.hasExtra("departmentId")){
                    departmentId = intent.getIntExtra("departmentId",0);
                }
                if(intent.hasExtra("ROLE")){
                    roleId = intent.getIntExtra("ROLE",0);
                }

                if(intent.hasExtra("EXTRA_CODE")){
                    code = intent.getStringExtra("EXTRA_CODE");
                }
                if(intent.hasExtra("EXTRA_SID")){
                    sid = intent.getStringExtra("EXTRA_SID");
                }
            }
        }
        // Must run after the extras are read, because initViews puts phoneNum into the phone
        // number view.
        initTitleBar();
        initViews();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verification;
    }

    private void initTitleBar() {
        setupToolbar();
        setToolbarTitle(getString(R.string.register),false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * @Description 初始化控件
     */
    private void initViews() {
        im= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        finishButton = (Button) findViewById(R.id.bt_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks that arrive while the activity is closing; isDestroyed exists
                // only from API 17, hence the version check.
                if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    return;
                }

                im.hideSoftInputFromWindow(finishButton.getWindowToken(), 0);
                if(registerType == 1){//手机号注册
                    submitRegisterPhone();
                }else{
                    submitRegisterSchool();
                }
                // Disabling after submitting stops repeat taps from sending the registration
                // twice. It is enabled again only by onResultError when the server sends a
                // message, or by a later edit of the code field.
                finishButton.setEnabled(false);
            }
        });
        // Starts disabled until updateSubmitButton sees a four-character code.
        finishButton.setEnabled(false);

        timeButton = (Button) findViewById(R.id.Btn_time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer button never requests a new code; it only shows this toast.
                ToastUtils.makeText(VerificationActivity.this, getString(R.string.verification_code_reset_to_please_back), Toast.LENGTH_SHORT).show();//不允许验证码重新获取
            }
        });

        phoneNumberView = (TextView) findViewById(R.id.Tv_phone_nub);

        phoneNumberView.setText(phoneNum);//获取输入的电话号码


        // Built with a 60000 ms total and a 1000 ms interval, that is 60 ticks, and given the time
        // button. It is started as soon as the screen opens.
        countDownHelper = new ResendCodeTimer(this, 60000L, 1000L, timeButton);
        countDownHelper.start();

        verificationCodeEdit = (ClearEditText) findViewById(R.id.cet_verification_code);
        verificationCodeEdit.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View v) {
                updateSubmitButton();
            }
        });
    }

    /**
     * 手机号注册
     */
    public void submitRegisterPhone(){
        // Builds the phone registration body and serialises it to JSON. The code is read from the
        // field at submit time, and roleId is not sent on this path.
        Map<String,Object> data = new HashMap<>();
        data.put("userName",userName);
        data.put("password",password);
        data.put("phone",phoneNum);
        data.put("code",verificationCodeEdit.getText().toString());
        // Key 5 is what onResult and onResultError use to recognise the registration reply.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(5L, null);

        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "register_defult_phone", JsonParser.toJson(data), keyedItem, this);
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * 邀请码注册
     */
    public void submitRegisterSchool(){
        // Sends all eight fields. departmentId and roleId go as 0 when their extras were missing.
        Map<String,Object> data = new HashMap<>();
        data.put("invitationCode",invitationCode);
        data.put("userName",userName);
        data.put("password",password);
        data.put("phone",phoneNum);
        data.put("code",verificationCodeEdit.getText().toString());
        data.put("departmentName",departmentName);
        data.put("departmentId",departmentId);
        data.put("roleId",roleId);
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(5L, null);

        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "register_school_phone", JsonParser.toJson(data), keyedItem, this);
        } catch (UnsupportedEncodingException e) {

        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse apiResponse) {
        if (keyedItem != null) {
            // Key 4 restarts the countdown; key 5 is the registration reply.
            if(4==keyedItem.key){
                countDownHelper.start();
            }else if(5==keyedItem.key){
                // Auto-login is turned off before LoginActivity opens, matching the
                // "login_not_auto" extra below.
                IMLoginManager.getInstance().setAutoLogin(false);
                ToastUtils.makeText(this, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                if(registerType ==1){//手机号注册成功

                    StatisticsUtils.reportEvent(this, "Leke_register_phone_number");

                    // Both success branches differ only in the reported statistics event name.
                    ActivityTracker.finishOthers();
                    Intent intent = new Intent(this, LoginActivity.class);
                    // With CLEAR_TOP, if a LoginActivity is already in the task, the activities
                    // above it are removed rather than a second one being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("KEY_REGISTER_NAME",phoneNum);
                    intent.putExtra("KEY_REGISTER_PSD",password);
                    intent.putExtra("login_not_auto", true);
                    startActivity(intent);
                    finish();
                }else {//邀请码注册成功

                    StatisticsUtils.reportEvent(this, "Leke_register_invite_number");

                    ActivityTracker.finishOthers();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("KEY_REGISTER_NAME",phoneNum);
                    intent.putExtra("KEY_REGISTER_PSD",password);
                    intent.putExtra("login_not_auto", true);
                    startActivity(intent);
                    finish();
                }
            }
        }

    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String s) {

        // A null keyedItem is not checked here, unlike in onResult.
        if(4==keyedItem.key){
            ToastUtils.makeText(this, getResources().getString(R.string.register_sms_send_fail), Toast.LENGTH_SHORT).show();
        }else if(5==keyedItem.key){
            // A null message is treated as a network failure. The finish button stays disabled, so
            // the user must edit the code to trigger updateSubmitButton again. A server message
            // re-enables it directly.
            if(s==null) {
                ToastUtils.makeText(this, getString(R.string.network_check), Toast.LENGTH_SHORT).show();
            }else {
                ToastUtils.makeText(this, s, Toast.LENGTH_SHORT).show();
                finishButton.setEnabled(true);
            }
        }
    }

    //输入框是否为空有改变时,改变完成按钮的状态
    private void updateSubmitButton() {
        // Enables only when the trimmed text is exactly four characters. For example, " 1234 "
        // trims to 4 and enables, while "12 34" trims to 5 and disables.
        if (!TextUtils.isEmpty(verificationCodeEdit.getText().toString())
                && !TextUtils.isEmpty(verificationCodeEdit.getText().toString().trim())
                && verificationCodeEdit.getText().toString().trim().length() ==4) {
            finishButton.setEnabled(true);
        }else{
            finishButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it does not keep ticking against this screen's button after it
        // is destroyed.
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The builder is created once and reused; every back press sets all its options again
        // before showing it.
        if (backDialog == null) {
            backDialog = new DialogBuilder(VerificationActivity.this, R.style.LeTalk_Dialog);
        }
        DialogBuilder dialog = backDialog.withTitle(null)
                .withTitleColor(R.color.color_ff333333).withDividerColor("#00000000")
                .withMessage(getString(R.string.verification_code_delay_tip))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(true)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein).withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.common_confirm))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backDialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (VerificationActivity.this.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && VerificationActivity.this.isDestroyed())) {
                            return;
                        }
                        backDialog.dismiss();

                        //跳转回注册填写信息页面，并提示用户
                        Intent intent = new Intent();
                        // "register_end" false tells the caller that registration did not finish.
                        intent.putExtra("register_end", false);
                        setResult(RESULT_OK, intent);

                        VerificationActivity.this.finish();
                    }
                });

        // The dialog is not shown if the activity is already closing.
        if (this.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed())) {
            return;
        }
        dialog.show();
    }

}
