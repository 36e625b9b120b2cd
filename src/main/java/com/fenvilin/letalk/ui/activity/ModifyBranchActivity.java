/*
 * Lets a logged-in user enter an invitation code plus a four-character image captcha, has the
 * server confirm it, then completes either through ModifyNoStuInfoActivity or by applying the code
 * directly. onDataLoaded builds the views and loads a captcha, typing in either field re-evaluates
 * the register button, and pressing it sends the confirm request. Replies return through onResult,
 * onBitmap or onResultError, routed by the numeric key of each request's KeyedItem. The confirm
 * reply's invitationType picks a confirmation dialog; a successful application or a "modify"
 * result from the child screen ends this screen.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import android.databinding.ViewDataBinding;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.contact.InvitationCodeInfoNoStu;
import com.fenvilin.letalk.http.entity.contact.RoleChoice;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyBranchActivity extends BaseDataBindingActivity<ViewDataBinding> implements HttpManager2.ResultCallback, HttpManager2.BitmapCallback {

    private Toolbar toolbar;
    private ImageView captchaImage;
    private TextView aboutText;
    private Bitmap captchaBitmap;
    private InputMethodManager inputMethodManager;
    private IMService imService;
    private DialogBuilder dialog;
    private ClearEditText invitationCodeInput;
    private ClearEditText validateCodeInput;
    private Button registerButton;
    /**
     * Regenerated on each captcha load and sent with both the captcha request and the confirm
     * request, so the confirm request carries the tag of the image last requested.
     */
    private String captchaTag = "";
    /**
     * Guards against double submission. The click handler clears it before sending, and the
     * confirm reply or any error sets it back to true; updateRegisterButton also sets it from the
     * field contents.
     */
    private Boolean canRegister = false;
    /**
     * Filled from the confirm reply when invitationType is 1, then forwarded together with
     * roleChoices to ModifyNoStuInfoActivity.
     */
    private  List<InvitationCodeInfoNoStu> codeInfos = new ArrayList<>();
    private  List<RoleChoice> roleChoices = new ArrayList<>();
    private long userId;
    /**
     * Taken from the "schoolId" extra (0 when absent) and handed back unchanged in the success
     * result.
     */
    private int schoolId;
    private RelativeLayout bottomLayout;
    /**
     * Set to 100 in the invitationType 2 branch and sent as roleId by applyInvitation.
     */
    private int roleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        // Views and the first captcha request are set up before the IM service is checked. Without
        // a service the screen closes before userId, which both server requests send, is read.
        schoolId=getIntent().getIntExtra("schoolId",0);
        initModifyViews();
        initToolbar();
        loadCaptchaOnStart();

        imService = IMProxy.getInstance().getIMService();
        if (imService==null){
            finish();
            return;
        }
        userId=imService.getUserInfoManager().getPeerId();

    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        // Finishes only if the activity is not already finishing or destroyed. isDestroyed exists
        // only from API 17 on, so the version check comes first and short-circuits the call on
        // older devices.
        if (!this.isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed())) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_branch;
    }

    //初始化View
    private void initModifyViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        invitationCodeInput = (ClearEditText) findViewById(R.id.cet_invitation_code);
        invitationCodeInput.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                updateRegisterButton();
            }
        });
        validateCodeInput = (ClearEditText) findViewById(R.id.Et_validate);
        validateCodeInput.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                updateRegisterButton();
            }
        });
        captchaImage = (ImageView) findViewById(R.id.Iv_code);
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        registerButton = (Button) findViewById(R.id.btn_register);
        // Starts disabled until both fields pass updateRegisterButton's checks.
        registerButton.setEnabled(false);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and clears canRegister before the request, so further taps do
                // nothing until a reply or an error re-enables submission.
                if (canRegister) {
                    inputMethodManager.hideSoftInputFromWindow(registerButton.getWindowToken(), 0);
                    canRegister = false;
                    attemptRegister();
                }

            }
        });

        aboutText=(TextView)findViewById(R.id.Tv_about);
        aboutText.setVisibility(View.GONE);
        bottomLayout=(RelativeLayout)findViewById(R.id.bottom);
        bottomLayout.setVisibility(View.GONE);
    }

    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(getString(R.string.modify), false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The toolbar's home arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    private void loadCaptchaOnStart(){
        loadCaptcha();
    }

    //更新注册按钮状态
    private void updateRegisterButton() {
        // Enabled only when the invitation code is non-blank after trimming and the captcha field
        // holds exactly four characters. For example, code "AB12" with captcha "123" stays
        // disabled, and typing a fourth captcha character enables it.
        if (TextUtils.isEmpty(invitationCodeInput.getText().toString()) || TextUtils.isEmpty(invitationCodeInput.getText().toString().trim()) || !isCaptchaValid()) {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.bg_register_yes);
            canRegister=false;

        } else {
            registerButton.setEnabled(true);
            registerButton.setBackgroundResource(R.drawable.bg_register_no);
            registerButton.setTextColor(getResources().getColor(R.color.color_ffffffff));
            canRegister=true;
        }
    }

    //加载验证码
    public void loadCaptcha() {

        // Every call, including each tap on the image, makes a new random tag, so the tag always
        // belongs to the newest image requested. Key 3 routes the returned bitmap to onBitmap, or
        // a failure to onResultError.
        captchaTag = randomValue() + ".bind";
        final Map<String, Object> params = new HashMap<>();
        params.put("", captchaTag);
        HttpManager2.KeyedItem requestTag = new HttpManager2.KeyedItem(3L, null);
        try {
            HttpManager2.getInstance().requestBitmap("https://api.service.example/api/w/invoke.htm",
                    "", "user", "getRegPhoto", JsonUtils.toJson(params), requestTag, this);
        } catch (UnsupportedEncodingException e) {

        }

    }

    private double randomValue() {
        return Math.random();

    }

    @Override
    public void onBitmap(HttpManager2.KeyedItem requestTag, Bitmap bitmap) {
        // Only replies tagged with key 3 are shown as the captcha; other bitmaps are ignored.
        if (requestTag != null && 3 == requestTag.key) {
            captchaBitmap = bitmap;
            captchaImage.setImageBitmap(captchaBitmap);
        }


    }

    @Override
    public void onResult(HttpManager2.KeyedItem requestTag, ApiResponse response) {
        if (requestTag != null) {
            if (264 == requestTag.key) {
                // Submission is re-enabled as soon as the confirm reply arrives, so the user can
                // retry after cancelling a dialog.
                canRegister=true;
                JsonObject json=response.datas;
                int invitationType=json.get("invitationType").getAsInt();
                // invitationType 1 confirms the school only and passes the parsed code and role
                // lists on. Type 2 confirms school, class and the student role, then applies the
                // code here. Any other value shows nothing.
                if (invitationType==1) {
                    if (json.has("") && json.get("").isJsonArray()) {
                        codeInfos = JsonUtils.parseList(json.getAsJsonArray(""), InvitationCodeInfoNoStu.class);
                    }
                    // roleChoices is replaced only when the reply holds roleList as a JSON array;
                    // otherwise the previous list, empty at first, is forwarded.
                    if (json.has("roleList") && json.get("roleList").isJsonArray()) {
                        roleChoices = JsonUtils.parseList(json.getAsJsonArray("roleList"), RoleChoice.class);
                    }
                    final String schoolName = json.get("schoolName").getAsString();
                    dialog.withTitle(getString(R.string.my_info_please_confirm_your_school))
                            .withTitleColor(R.color.color_ff333333).withDividerColor("").withMessage(StringUtils.concat(getString(R.string.common_school_comma), schoolName))
                            .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("").withCancelable(true)
                            .withDuration(300).withEffect(AnimationType.Slidetop)
                            .withCancelText(getString(R.string.tt_cancel)).withConfirmText(getString(R.string.tt_ok))
                            .setCancelClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).setConfirmClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The child screen gets the code lists, the school name and the
                            // trimmed code; its reply arrives in onActivityResult under request
                            // code 1002.
                            Intent codeIntent = new Intent(ModifyBranchActivity.this,ModifyNoStuInfoActivity.class);
                            codeIntent.putParcelableArrayListExtra("codeInfo", (ArrayList<? extends Parcelable>) codeInfos);
                            codeIntent.putParcelableArrayListExtra("roleInfo", (ArrayList<? extends Parcelable>) roleChoices);
                            codeIntent.putExtra("codeSchool",schoolName);
                            codeIntent.putExtra("invitationCode",invitationCodeInput.getText().toString().trim());
                            startActivityForResult(codeIntent,1002);
                        }
                    }).show();
                } else if (invitationType==2){
                    String school=json.get("schoolName").getAsString();
                    String className=json.get("className").getAsString();
                    roleId = 100;
                    dialog.withTitle(getString(R.string.my_info_check_school_class_info))
                            .withTitleColor(R.color.color_ff333333)
                            .withDividerColor("")
                            .withMessage(StringUtils.concat(getString(R.string.common_school_comma), school, "",getString(R.string.common_class_comma), className, "", getString(R.string.common_role_student)))
                            .withMessageColor(R.color.color_ff5a5a5a)
                            .withDialogColor("").withCancelable(true)
                            .withDuration(300).withEffect(AnimationType.Slidetop)
                            .withCancelText(getString(R.string.tt_cancel)).withConfirmText(getString(R.string.tt_ok))
                            .setCancelClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Confirming applies the code at once; the reply comes back to
                            // onResult under key 16386.
                            applyInvitation();

                        }
                    }).show();
                }

            }else if (16386==requestTag.key){
                // The application succeeded, so the caller receives the school id that was passed
                // in and this screen closes.
                Intent intent=new Intent();
                intent.putExtra("schoolId",schoolId);
                setResult(RESULT_OK,intent);
                finish();

            }
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem requestTag, String errorMsg) {
        // Any failure re-enables submission. A captcha failure (key 3) replaces the image with an
        // error picture, which the user can tap to reload. Every failure shows the server message,
        // or a network hint when the message is null.
        canRegister = true;
        if (3 ==requestTag.key){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.code_err);
            captchaImage.setImageBitmap(bitmap);

            if (errorMsg==null){
                ToastUtils.makeText(this,getString(R.string.network_check),Toast.LENGTH_SHORT).show();
            }else {
                ToastUtils.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
            }


            return;
        }
        if (errorMsg==null){
            ToastUtils.makeText(this,getString(R.string.network_check),Toast.LENGTH_SHORT).show();
        }else {
            ToastUtils.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 尝试注册
     */
    private void attemptRegister() {
        // The confirmation is sent only when both checks pass; the captcha length is checked again
        // here at submit time.
        if (isFormValid() && isCaptchaValid()) {
            confirmInvitation();
        }
    }

    //检查验证码的有效性
    private boolean isCaptchaValid() {
        // Counts untrimmed characters, so spaces count toward the four, while the confirm request
        // sends the trimmed value.
        return validateCodeInput.getText().toString().length() == 4;
    }

    private boolean isFormValid() {
        return true;
    }

    private void confirmInvitation() {

        final Map<String, Object> params = new HashMap<>();
        // The code and captcha are trimmed before sending, matching the trimmed code later
        // forwarded to the child screen. The reply is tagged 264 for onResult.
        params.put("invitationCode", invitationCodeInput.getText().toString().trim());
        params.put("userId",   userId);
        params.put("imgCode", validateCodeInput.getText().toString().trim());
        params.put("", captchaTag);

        HttpManager2.KeyedItem requestTag = new HttpManager2.KeyedItem(264L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "", "tutor", "register_invitation_confirm", JsonUtils.toJson(params), requestTag, this);
        } catch (UnsupportedEncodingException e) {

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void applyInvitation() {
        final Map<String, Object> params = new HashMap<>();
        // Uses roleId as set by the type 2 branch. The reply is tagged 16386, so onResult returns
        // the school id and closes the screen.
        params.put("invitationCode", invitationCodeInput.getText().toString().trim());
        params.put("roleId",  roleId);
        params.put("departmentId", "");
        params.put("departmentName", "");
        params.put("userId",   userId);

        HttpManager2.KeyedItem requestTag = new HttpManager2.KeyedItem(16386L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "", "tutor", "user_apply_invitationCode", JsonUtils.toJson(params), requestTag, this);
        } catch (UnsupportedEncodingException e) {

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with an empty intent is recorded for any child result, so the caller receives
        // RESULT_OK even if this screen stays open and the user backs out later. The screen closes
        // only when the child returned "modify" as true.
        Intent intent=new Intent();
        setResult(RESULT_OK,intent );
        if (data!=null){
            boolean modify = data.getBooleanExtra("modify", false);
            if (modify){
                finish();

            }
        }


    }
}
