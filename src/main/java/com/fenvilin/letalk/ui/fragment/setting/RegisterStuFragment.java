/*
 * Collects a student's name, password, a security question picked from a wheel dialog and its
 * answer, and sends them with the host activity's invitation code through RegisterStuViewModel.
 * onAttach must run first and store the RegisterStudentActivity host, because initViews reads its
 * candidate names to build the question list and submitRegister reads its invitation code. Every
 * text change and every wheel callback calls updateRegisterButton to enable or disable the button.
 * A click validates the fields, submits, and disables the button. The LiveData observer enables it
 * again and, on success, opens the login screen with the new account and password, then finishes
 * the host.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.response.LekeIdResponse;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.activity.login.RegisterStudentActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.helper.CodeWheelDialog;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.viewmodel.RegisterStuViewModel;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.ui.widget.CodeWheelView;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;
import com.fenvilin.letalk.ui.widget.TagCloudView;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生注册界面
 */
public class RegisterStuFragment extends BaseFragment implements CodeWheelView.WheelScrollListener {

    /**
     * Set only in onAttach when the host is a RegisterStudentActivity. initViews and
     * submitRegister use it without a null check, so any other host causes a NullPointerException.
     */
    private RegisterStudentActivity registerActivity;
    private LinearLayout ll_security_question;
    private TextView tv_querstion;
    private ClearEditText Et_pwd;
    private ContainsEmojiEditText Et_name;
    private TextView callservice;
    private ContainsEmojiEditText Et_Answer;
    private TextView Tv_about;
    private Button btn_register;
    private RegisterStuViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_stu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // ViewModelProviders.of(this) scopes the view model to this fragment, and observe(this,
        // ...) ties the observer to the fragment's lifecycle.
        viewModel = ViewModelProviders.of(this).get(RegisterStuViewModel.class);
        viewModel.getResult().observe(this, new Observer<LekeIdResponse>() {
            @Override
            public void onChanged(@Nullable LekeIdResponse result) {
                handleResult(result);
            }

            public void handleResult(@Nullable LekeIdResponse data) {
                // A result can arrive after the fragment has been detached, and getString and
                // getActivity need an attached fragment.
                if (!isAdded()) {
                    return;
                }

                // The button is enabled again after every outcome, because the click handler
                // disabled it when the request was sent.
                btn_register.setEnabled(true);
                if (data == null) {
                    ToastUtils.makeText(getActivity(), getString(R.string.register_fail), 0).show();
                } else {
                    // There are three failure cases: a null response, isSuccess false (which shows
                    // the server's message), and a success with an empty lekeId.
                    if(!data.isSuccess){
                        ToastUtils.makeText(getActivity(), data.message, 0).show();
                    }else {
                        String account = data.lekeId;
                        if(TextUtils.isEmpty(account)){
                            ToastUtils.makeText(getActivity(), getString(R.string.register_fail), 0).show();
                        }else {// 注册成功
                            String number = account;
                            StatisticsUtils.reportEvent(getActivity(),"Leke_register_invite_number");
                            Intent registerIntent = new Intent(getActivity(), LoginActivity.class);
                            // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the
                            // task, the activities above it are removed and that instance receives
                            // the intent.
                            registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            registerIntent.putExtra("KEY_REGISTER_NAME", number);
                            // The password is sent as typed, without trimming, even though
                            // isPasswordValid checked the trimmed text.
                            registerIntent.putExtra("KEY_REGISTER_PSD", Et_pwd.getText().toString());
                            startActivity(registerIntent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });

    }

    private void initViews(View view) {
        setTitle(getString(R.string.register));
        callservice = (TextView) view.findViewById(R.id.tv_callservice);
        /**
         * 点击事件监听，一键呼叫客服
         */
        callservice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 ChatUiHelper.showServiceDialog(getActivity());
            }
        });
        ll_security_question = (LinearLayout) view.findViewById(R.id.ll_security_question);
        tv_querstion = (TextView) view.findViewById(R.id.tv_querstion);
        /**
         * 安全问题内容
         */
        final List<TagCloudView.Tag> tags = new ArrayList<>();
        // Each candidate name becomes one tag. The list is built once per view creation and is
        // captured by the question row's click listener.
        for (int i = 0; i < registerActivity.candidateNames.size(); i++) {
            TagCloudView.Tag tag = new TagCloudView.Tag();
            tag.text = registerActivity.candidateNames.get(i);
            tags.add(tag);
        }
        Et_name = (ContainsEmojiEditText) view.findViewById(R.id.Et_name);
        Et_name.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View editText) {
                updateRegisterButton();
            }
        });
        Et_pwd = (ClearEditText) view.findViewById(R.id.Et_password);
        Et_pwd.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View editText) {
                updateRegisterButton();
            }
        });

        Tv_about = (TextView) view.findViewById(R.id.Tv_about);
        Tv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlJumpProtocol urlJumpProtocol = new UrlJumpProtocol("http://static.platform.example/pages/mobile/accept/index.html");
                urlJumpProtocol.jumpTo(getActivity());
            }
        });
        // The span colors characters 6 through 15, because the end index is exclusive. The text
        // must be at least 16 characters long, or setSpan throws.
        SpannableStringBuilder builder = new SpannableStringBuilder(Tv_about.getText().toString());
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color));
        builder.setSpan(orangeSpan, 6, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Tv_about.setText(builder);


        Et_Answer = (ContainsEmojiEditText) view.findViewById(R.id.cet_Answer);
        Et_Answer.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View editText) {
                updateRegisterButton();
            }
        });

        btn_register = (Button) view.findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // validateAndRegister both checks the fields and sends the request. The button is
                // disabled only when a request was actually sent, so repeated taps cannot submit
                // twice before the observer enables it again.
                if (validateAndRegister()) {
                    btn_register.setEnabled(false);
                } else {
                    btn_register.setEnabled(true);
                }

            }
        });

        ll_security_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                // Dims the page to 0.6 while the wheel is open. onItemScrolled, onScrollStart and
                // onScrollEnd each set it back to 1.
                setWindowAlpha(0.6f);
                hideKeyboard(v);
                // The dialog receives tv_querstion, the tag list and this fragment as its
                // WheelScrollListener, so a choice comes back through onItemScrolled.
                CodeWheelDialog.showCodeDialog(tv_querstion, getActivity(), RegisterStuFragment.this, true, v, tags, R.string.common_select_question);
            }
        });
    }

    /**
     * The && operator short-circuits, so the name is checked first and only the first failing
     * check shows a toast. An empty question returns false without any toast.
     */
    private boolean validateAndRegister() {
        boolean valid = isNameValid() && isPasswordValid() && (!tv_querstion.getText().toString().isEmpty());
        if (valid) {
            submitRegister();
        }
        return valid;
    }

    /**
     * The map keys are the request's field names. All values are the raw field text, not trimmed.
     */
    public void submitRegister() {
        Map<String, Object> params = new HashMap<>();
        params.put("invitationCode", registerActivity.invitationCode);
        params.put("userName", Et_name.getText().toString());
        params.put("password", Et_pwd.getText().toString());
        params.put("question", tv_querstion.getText().toString());
        params.put("answer", Et_Answer.getText().toString());
        viewModel.register(params);
    }

    private boolean isNameValid() {
        // Spaces are trimmed before counting. For example, " a " trims to "a" with length 1 and is
        // rejected.
        if (Et_name.getText().toString().trim().length() < 2) {
            ToastUtils.makeText(getActivity(), R.string.teacher_name_length_error, 0).show();
            return false;
        }
        return true;
    }

    private boolean isPasswordValid() {
        // The trimmed text must be at least 8 characters and must pass
        // StringUtils.isValidPassword. Both failures show the same toast.
        if (Et_pwd.getText().toString().trim().length() < 8 || !StringUtils.isValidPassword(Et_pwd.getText().toString().trim())) {
            ToastUtils.makeText(getActivity(), R.string.please_input_psw_nub_error, 0).show();
            return false;
        }
        return true;
    }

    /**
     * 当名字、安全问题和答案有值且密码不少于8个字符时，注册按钮可用
     */
    private void updateRegisterButton() {
        // The name and answer must contain at least one non-space character, and the trimmed
        // password must be at least 8 characters. isValidPassword is not checked here, so an
        // enabled button can still fail validation on click. For example, a name of "   " is not
        // empty but trims to "", so the button stays disabled.
        if (!TextUtils.isEmpty(Et_name.getText().toString()) && !TextUtils.isEmpty(Et_name.getText().toString().trim())
                && Et_pwd.getText().toString().trim().length() >= 8
                && !TextUtils.isEmpty(tv_querstion.getText().toString()) && !TextUtils.isEmpty(tv_querstion.getText().toString().trim())
                && !TextUtils.isEmpty(Et_Answer.getText().toString()) && !TextUtils.isEmpty(Et_Answer.getText().toString().trim())
                ) {
            btn_register.setEnabled(true);
            btn_register.setBackgroundResource(R.drawable.bg_register_no);
            btn_register.setTextColor(getResources().getColor(R.color.color_ffffffff));
        } else {
            btn_register.setEnabled(false);
            btn_register.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }

    @Override
    public void onItemScrolled(TagCloudView.Tag item) {
        // Shows the chosen tag text as the question, which may enable the button.
        tv_querstion.setText(item.text);
        updateRegisterButton();
        setWindowAlpha(1f);
    }

    @Override
    public void onScrollStart() {
        // The button is re-evaluated here, so it is disabled while the question is empty.
        tv_querstion.setText("");
        updateRegisterButton();
        setWindowAlpha(1f);
    }

    @Override
    public void onScrollEnd() {
        setWindowAlpha(1f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a RegisterStudentActivity host is stored. With any other host the field stays null.
        if (context instanceof RegisterStudentActivity) {
            registerActivity = (RegisterStudentActivity) context;
        }
    }

    /**
     * Alpha 1 is fully opaque; 0.6 dims the page behind the question wheel.
     */
    private void setWindowAlpha(float alpha) {
        // Changes the attributes of the whole activity window, so the fragment must be attached
        // when this is called.
        android.view.WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }
}
