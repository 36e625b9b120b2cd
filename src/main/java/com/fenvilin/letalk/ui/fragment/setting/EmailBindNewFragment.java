/*
 * Binds a new email address to the account held by the hosting PswResetActivity. Each edit of the
 * email field re-checks its format, and a valid address enables the code field and the send-code
 * view, whose click posts a send-code request. Four or more characters in the code field enable
 * the finish button, which re-validates, shows the progress overlay and posts the bind request
 * with the email, code and account id. Both requests report to the shared onResult, which tells
 * them apart by the key in their KeyedItem; a bind reply hands login extras back to the activity
 * and finishes it.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.activity.setting.PswResetActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class EmailBindNewFragment extends BaseFragment implements HttpManager2.ResultCallback{

    private ClearEditText emailInput;
    private ClearEditText codeInput;
    private TextView codeNumberView;
    private Button nextButton;
    private FrameLayout progressLayout;
    /**
     * Trimmed email text, refreshed by the email field's listener on every change and read by
     * submit and bindEmail; it is null until the first change.
     */
    public String email;
    /**
     * Trimmed code text, assigned only while the code field holds four or more characters, so a
     * shorter edit leaves the last accepted value in place.
     */
    public String code;
    /**
     * Host activity captured in onAttach; it stays null when the fragment is attached to any other
     * activity, which bindEmail checks before reading its account.
     */
    private PswResetActivity  pswResetActivity;

    /**
     * Layout root inflated in onCreateView; initViews finds every widget through it, so it must
     * run after inflation.
     */
    private View rootView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        /**获取activity的数据*/

        if (context instanceof PswResetActivity) {
            pswResetActivity = (PswResetActivity) context;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**初始化布*/
        rootView = inflater.inflate(R.layout.email_find_pwd, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("邮箱绑定");
        /**初始化视图控件*/
        initViews();

        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(){
        emailInput = (ClearEditText) rootView.findViewById(R.id.Cet_email);
        codeInput = (ClearEditText) rootView.findViewById(R.id.Cet_code_email);
        codeNumberView = (TextView) rootView.findViewById(R.id.Tv_code_nub);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        // The overlay starts hidden; submit shows it, and the bind reply, an error reply or
        // bindEmail's early return hide it again.
        progressLayout.setVisibility(View.GONE);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setText("完成");

        // 初始化时设置下一步按钮为不可用
        nextButton.setEnabled(false);
        //邮箱验证码初始化时不可输入，邮箱格式正确时才可以输入
        codeInput.setEnabled(false);
        //获取验证码按钮初始化时不可用，邮箱格式正确时才可以输入
        codeNumberView.setEnabled(false);

        //输入框文字监听
        emailInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View v) {
                // The field is stored on every change, so submit sees the latest email even though
                // the finish button depends only on the code field.
                email = emailInput.getText().toString().trim();
                // isEmailInputValid rereads the field itself: it requires non-empty text that
                // passes isEmailFormat.
                if (isEmailInputValid()) {
                    codeInput.setEnabled(true);
                    codeNumberView.setEnabled(true);
                    codeNumberView.setBackgroundColor(getResources().getColor(R.color.color_4ea375));
                } else {
                    codeInput.setEnabled(false);
                    codeNumberView.setEnabled(false);
                    codeNumberView.setBackgroundColor(getResources().getColor(R.color.color_dbdbdb));
                }
            }
        });

        //获取验证码
        codeNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送验证码
                sendEmailCode();
            }
        });

        //下一步按钮点击事件
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        //验证码框文字监听
        codeInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View v) {
                // The code field alone gates the finish button; the email is checked again inside
                // submit.
                if (isCodeValid()) {
                    code = codeInput.getText().toString().trim();
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Checks run in order (empty email, email format, empty code) and only the first failure is
     * toasted; the keyboard is hidden and the overlay shown before bindEmail.
     */
    private void submit() {
        // validate
        if ("".equals(email)) {  //判空
            ToastUtils.makeText(getActivity(), getString(R.string.please_input_user_email), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isEmailFormat(email)) { //邮箱格式
            ToastUtils.makeText(getActivity(), getString(R.string.password_incorrect_email_format), Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(code)) {
            ToastUtils.makeText(getActivity(), getString(R.string.please_input_enter_email_verification), Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard(getActivity().getWindow().getDecorView());
        progressLayout.setVisibility(View.VISIBLE);
        bindEmail();
    }

    private void bindEmail() {

        // Sends only while the fragment is attached and its activity is neither finishing nor
        // destroyed; isDestroyed exists only from API 17, so older devices skip that part of the
        // check.
        if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {

            // Without the host or its account there is no id to send, so the overlay is removed
            // and no request is made.
            if(pswResetActivity == null|| pswResetActivity.account ==null){
                progressLayout.setVisibility(View.GONE);
                return;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("email", email);
            map.put("lekeId", pswResetActivity.account.getLeId());
            map.put("code", code);
            // Key 4104 tags this request so onResult can tell the bind reply apart from the
            // send-code reply, which is tagged 4117.
            HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(4104L, null);
            try {
                HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                        "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                        "tutor", "user_security_verify_comfirmBindEmail", JsonParser.toJson(map), item, this);
            } catch (UnsupportedEncodingException e) {

            }
        }

    }


    // validate your email input
    private Boolean isEmailInputValid() {
        String email = emailInput.getText().toString().trim();
        if ("".equals(email)) {
            return false;
        } else if (!isEmailFormat(email)) {
            return false;
        }
        return true;
    }

    /**
     * 判断字符串是否是邮箱格式
     */
    private boolean isEmailFormat(String value) {
        if (value == null)
            return false;
        return value.matches("[\\w.]+@\\w+(\\.\\w+)+");
    }

    private void initData(){
    }

    /**
     * 判断输入的验证码是否合法
     *
     * @return
     */
    private boolean isCodeValid() {
        // Lengths 0 through 3 are rejected. For example, three typed characters keep the finish
        // button disabled, and a fourth enables it.
        if (codeInput.getText().toString().length() == 0 ||
                codeInput.getText().toString().length() < 4) {//验证码不少于4位
            return false;
        }
        return true;
    }

    /**
     * Reads the field directly when clicked; the view is only clickable while the email format
     * check passes. The reply is routed by key 4117.
     */
    private void sendEmailCode() {
        Map<String, Object> emailMap = new HashMap<>();
        emailMap.put("email", emailInput.getText().toString().trim());
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(4117L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "tutor", "user_security_verify_sendEmailValidateCode_unBind", JsonParser.toJson(emailMap), item,  this);
        } catch (UnsupportedEncodingException e) {

        }
    }


    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse response) {
        // Replies that arrive after the fragment is detached are dropped, because the toasts and
        // resources below need an attached activity.
        if (null != keyedItem && isAdded()) {
            if (4117L == keyedItem.key) {
                ToastUtils.makeText(getActivity(), getString(R.string.bind_get_email_verification_success), Toast.LENGTH_SHORT).show();
                // After a send-code reply the view is disabled and greyed out; the next valid edit
                // of the email field enables it again through the listener.
                codeNumberView.setEnabled(false);
                codeNumberView.setBackgroundColor(getResources().getColor(R.color.color_dbdbdb));
            } else if (4104L == keyedItem.key) {
                // Bind reply: the overlay is cleared, success is toasted, and returnToLogin closes
                // the page.
                progressLayout.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.bind_email_success), Toast.LENGTH_SHORT).show();

                //                跳转到登录页面去
                returnToLogin();

            }
        }
    }

    private void returnToLogin() {
        // Uses the same lifecycle guard as bindEmail. With an account, the account id, the host's
        // stored password and a no-back marker return as a RESULT_OK intent; without one the
        // activity just finishes.
        if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {

            if (pswResetActivity.account != null) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("KEY_REGISTER_NAME", pswResetActivity.account.getLeId());
                intent.putExtra("KEY_REGISTER_PSD", pswResetActivity.password);

                intent.putExtra("BACK_TYPE", "NoBack");
                getActivity().setResult(getActivity().RESULT_OK,intent);
                getActivity().finish();
            }else{
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String errMsg) {
        // The overlay is hidden before the attached check, so it clears even when no toast can be
        // shown; an empty message falls back to the generic network string.
        progressLayout.setVisibility(View.GONE);
        if (null != keyedItem && isAdded()) {
            if ("".equals(errMsg)) {
                ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 页面对用户可见且已处于 resumed 状态时重新调用 onResume
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && this.isResumed()) {
            onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
