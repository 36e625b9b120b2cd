/*
 * Finishes account registration by taking a four-character SMS code and sending it with the
 * details that the previous screen passed in. onCreate reads those details from the launching
 * Intent. It picks phone registration for mode 1 and school registration for any other mode.
 * initViews starts a countdown and wires the code field so the finish button is enabled only for a
 * code of the right length. Pressing finish sends the registration request through ApiClient with
 * this activity as the callback. onRequestSuccess then clears the activity stack and opens
 * LoginActivity, while onRequestFailed reports the error. Leaving through back or the toolbar home
 * button goes through a confirmation dialog.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Context;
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
import com.fenvilin.letalk.util.CodeCountDownTimer;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.base.ActivityStack;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements ApiClient.HttpCallback so request results come back to onRequestSuccess and
 * onRequestFailed, which branch on the RequestTag's requestCode.
 */
public class VerificationActivity extends BaseActivity implements ApiClient.HttpCallback {

    private String userName;
    private String password;
    private String phone;
    private String code;

    /**
     * Role id from the ROLE extra; only registerBySchool sends it, as roleId.
     */
    private int role;

    private String sid;
    /**
     * School-mode details, read only when registerMode is not 1 and sent only by registerBySchool.
     */
    public String invitationCode;
    public String departmentName;
    public int departmentId;

    /**
     * Started in initViews and again on a success with request code 4; cancelled in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    private TextView phoneView;
    private Button finishButton;
    private Button timeButton;

    private ClearEditText codeInput;

    private InputMethodManager inputMethodManager;

    /**
     * Built on the first back press and then reused, so later presses reconfigure the same
     * instance.
     */
    private DialogBuilder dialog;

    /**
     * 1 selects phone registration; any other value, including the default 0 when the KEY extra is
     * missing, selects school registration in onCreate, on finish and after success.
     */
    private int registerMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the KEY extra no field is read, so every string stays null and registerMode 0
        // sends submission to registerBySchool.
        if (intent != null && intent.hasExtra("KEY")) {
            registerMode = intent.getIntExtra("KEY", 0);
            // Phone mode takes the user name from EXTRA_NAME, while the school branch reads it
            // from NAME.
            if (registerMode == 1) {//手机注册
                if (intent.hasExtra("PHONE_NUM")) {
                    phone = intent.getStringExtra("PHONE_NUM");
                }
                if (intent.hasExtra("EXTRA_CODE")) {
                    code = intent.getStringExtra("EXTRA_CODE");
                }
                if (intent.hasExtra("EXTRA_SID")) {
                    sid = intent.getStringExtra("EXTRA_SID");
                }
                if (intent.hasExtra("EXTRA_PSD")) {
                    password = intent.getStringExtra("EXTRA_PSD");
                }
                if (intent.hasExtra("ROLE")) {
                    role = intent.getIntExtra("ROLE", 0);
                }
                if (intent.hasExtra("EXTRA_NAME")) {
                    userName = intent.getStringExtra("EXTRA_NAME");
                }
            } else {//学校注册
                if (intent.hasExtra("invitationCode")) {
                    invitationCode = intent.getStringExtra("invitationCode");
                }
                if (intent.hasExtra("NAME")) {
                    userName = intent.getStringExtra("NAME");
                }
                if (intent.hasExtra("EXTRA_PSD")) {
                    password = intent.getStringExtra("EXTRA_PSD");
                }
                if (intent.hasExtra("PHONE_NUM")) {
                    phone = intent.getStringExtra("PHONE_NUM");
                }

                if (intent.hasExtra("departmentName")) {
                    departmentName = intent.getStringExtra("departmentName");
                }

                if (intent.hasExtra("departmentId")) {
                    departmentId = intent.getIntExtra("departmentId", 0);
                }

                if (intent.hasExtra("ROLE")) {
                    role = intent.getIntExtra("ROLE", 0);
                }
                if (intent.hasExtra("EXTRA_CODE")) {
                    code = intent.getStringExtra("EXTRA_CODE");
                }
                if (intent.hasExtra("EXTRA_SID")) {
                    sid = intent.getStringExtra("EXTRA_SID");
                }

            }
        }

        // Views are set up after the extras are read because initViews shows the phone value in
        // phoneView.
        initTitleBar();

        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verification;
    }

    private void initTitleBar() {
        initToolbar();
        setToolbarTitle(getString(R.string.register), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toolbar home button goes through onBackPressed, so it also asks for confirmation
        // instead of closing at once.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        finishButton = (Button) findViewById(R.id.bt_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDestroyed exists only from API 17, so on older versions the short-circuit
                // skips it and only isFinishing is checked.
                if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
                    inputMethodManager.hideSoftInputFromWindow(finishButton.getWindowToken(), 0);
                    if (registerMode == 1) {//手机注册
                        registerByPhone();
                    } else {
                        registerBySchool();
                    }
                    // Disabled after sending so a second tap cannot submit twice; onRequestFailed
                    // turns it back on when the server returns a message, and any edit to the code
                    // re-checks it through updateSubmitState.
                    finishButton.setEnabled(false);
                }
            }
        });

        // Starts disabled because the code field is empty; updateSubmitState turns it on once the
        // input is valid.
        finishButton.setEnabled(false);
        timeButton = (Button) findViewById(R.id.Btn_time);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button asks for no new code; it only shows a toast telling the user to go
                // back.
                ToastUtils.makeText(VerificationActivity.this, VerificationActivity.this.getString(R.string.verification_code_reset_to_please_back)
                        , Toast.LENGTH_SHORT).show();
            }
        });
        phoneView = (TextView) findViewById(R.id.Tv_phone_nub);
        phoneView.setText(phone);
        // Given a 60000 ms span, a 1000 ms interval and timeButton, and started as soon as the
        // screen opens.
        countDownTimer = new CodeCountDownTimer(this, 60000L, 1000L, timeButton);
        countDownTimer.start();

        //验证码
        codeInput = (ClearEditText) findViewById(R.id.cet_verification_code);
        // Each text change re-checks the code so the finish button follows the current input.
        codeInput.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View v) {
                updateSubmitState();
            }
        });

    }

    //手机注册
    public void registerByPhone() {

        // The code is sent as typed, without trimming, so spaces around four characters that
        // passed updateSubmitState's trimmed check are sent too.
        HashMap<String, Object> params = new HashMap<>();

        params.put("userName", userName);
        params.put("password", password);
        params.put("phone", phone);
        params.put("code", codeInput.getText().toString());

        // Request code 5 marks registration; onRequestSuccess and onRequestFailed branch on it.
        ApiClient.RequestTag requestTag = new ApiClient.RequestTag(5L, null);
        try {
            ApiClient.getInstance().request("https://api.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "register_defult_phone"
                    , JsonUtils.toJson(params), requestTag, VerificationActivity.this);
        } catch (UnsupportedEncodingException e) {

        }
    }

    //学校注册
    public void registerBySchool() {
        // Sends the same user fields as registerByPhone plus the invitation code, department name
        // and id, and roleId; any extra that was missing goes in as null or 0.
        HashMap<String, Object> params = new HashMap<>();
        params.put("invitationCode", invitationCode);
        params.put("userName", userName);
        params.put("password", password);
        params.put("phone", phone);
        params.put("code", codeInput.getText().toString());
        params.put("departmentName", departmentName);
        params.put("departmentId", departmentId);
        params.put("roleId", role);


        ApiClient.RequestTag requestTag = new ApiClient.RequestTag(5L, null);
        try {
            ApiClient.getInstance().request("https://api.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "register_school_phone"
                    , JsonUtils.toJson(params), requestTag, VerificationActivity.this);
        } catch (UnsupportedEncodingException e) {

        }
    }

    @Override
    public void onRequestSuccess(ApiClient.RequestTag requestTag, HttpResponse httpResponse) {
        if (requestTag != null) {
            // Code 4 restarts the countdown; code 5 is the registration tag set by both register
            // methods.
            if (4L == requestTag.requestCode) {
                countDownTimer.start();
            } else if (5L == requestTag.requestCode) {
                // Auto-login is switched off before the user is returned to the login screen.
                LoginManager.getInstance().setAutoLogin(false);
                ToastUtils.makeText(VerificationActivity.this, getResources().getString(R.string.register_success)
                        , Toast.LENGTH_SHORT).show();
                //成功
                if (registerMode == 1) {//手机注册
                    // Both modes do the same thing: every activity tracked by ActivityStack is
                    // finished, then LoginActivity starts with the phone number, the password and
                    // login_not_auto set to true as extras.
                    ActivityStack.finishAll();
                    //手机注册返回登录界面
                    Intent intent = new Intent(VerificationActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("KEY_REGISTER_NAME", phone);
                    intent.putExtra("KEY_REGISTER_PSD", password);
                    intent.putExtra("login_not_auto", true);
                    startActivity(intent);
                    finish();
                } else {//学校注册

                    ActivityStack.finishAll();

                    Intent intent = new Intent(VerificationActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("KEY_REGISTER_NAME", phone);
                    intent.putExtra("KEY_REGISTER_PSD", password);
                    intent.putExtra("login_not_auto", true);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestFailed(ApiClient.RequestTag requestTag, String msg) {
        if (4L == requestTag.requestCode) {
            ToastUtils.makeText(VerificationActivity.this, getResources().getString(R.string.register_sms_send_fail)
                    , Toast.LENGTH_SHORT).show();
        } else if (5L == requestTag.requestCode) {
            // With no message only a network hint is shown and the button stays disabled until the
            // code text changes; with a server message the button is turned back on so the user
            // can retry.
            if (msg == null) {
                ToastUtils.makeText(VerificationActivity.this, getString(R.string.network_check), Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeText(VerificationActivity.this, msg, Toast.LENGTH_SHORT).show();
                finishButton.setEnabled(true);
            }
        }
    }

    private void updateSubmitState() {
        String code = codeInput.getText().toString();
        // Null, empty or whitespace-only input disables submission.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
            finishButton.setEnabled(false);
            return;
        }

        // Only exactly four characters after trimming pass: " 1234 " trims to length 4 and enables
        // the button, while "123" (length 3) or "12 34" (length 5) disable it.
        if (code.trim().length() != 4) {
            finishButton.setEnabled(false);
            return;
        }

        finishButton.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        if (null == dialog) {
            dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        }
        // Each press reconfigures the same builder: no title, a transparent divider, the delay tip
        // message, a 300 ms fade-in, and cancel and confirm buttons.
        DialogBuilder dialogBuilder = dialog.withTitle((CharSequence) null).withTitleColor(R.color.color_ff333333).withDividerColor("#00000000").withMessage(getString(R.string.verification_code_delay_tip)).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").setCancelableOnTouchOutside(true).withDuration(300).withEffect(AnimationType.Fadein).withButton1Text((CharSequence) getString(R.string.tt_cancel)).withButton2Text((CharSequence) getString(R.string.common_confirm)).setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm returns RESULT_OK with register_end set to false to the caller and
                // closes this screen, but only while the activity is still alive.
                if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
                    dialog.dismiss();

                    Intent intent = new Intent();
                    intent.putExtra("register_end", false);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // The dialog is shown only while the activity is neither finishing nor destroyed, so it is
        // never attached to a window that is going away.
        if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
            dialogBuilder.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the countdown once the screen is destroyed; the null check covers
        // a timer that was never created.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
