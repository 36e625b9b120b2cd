/*
 * Runs a student sign-up screen. The hosting RegisterStudentActivity supplies the invitation code
 * and the studentNames list that fills the security-question picker, and the user types a name,
 * password and answer. Every text change and picker callback reruns updateSubmitButton to enable
 * or disable the register button. A click runs validateInputs, which on success builds the request
 * map and hands it to RegisterStuViewModel. The view model's LiveData result is observed in
 * onViewCreated: a success with a user name opens LoginActivity and finishes this activity, and
 * any other outcome shows a toast and re-enables the button.
 */
package com.fenvilin.letalk.ui.fragment;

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
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.response.RegisterResult2;
import com.fenvilin.letalk.link.DeepLinkOpener;
import com.fenvilin.letalk.ui.activity.LoginActivity;
import com.fenvilin.letalk.ui.activity.RegisterStudentActivity;
import com.fenvilin.letalk.ui.helper.CallSelector;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.RegisterStuViewModel;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.ui.widget.CodeWheelView;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;
import com.fenvilin.letalk.ui.widget.TagCloudView;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effects.AnimationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:注册
 */

public class RegisterStuFragment extends BaseFragment implements CodeWheelView.CodeWheelListener {

    /**
     * Set only in onAttach when the host is a RegisterStudentActivity; initViews reads
     * studentNames and submitRegister reads invitationCode from it, so the host must be that
     * activity.
     */
    private RegisterStudentActivity registerActivity;

    //密保问题
    private LinearLayout securityQuestionLayout;
    /**
     * Holds the chosen security question. Its text is the only record of the selection: the picker
     * callbacks set or clear it, and validation, updateSubmitButton and the request map read it.
     */
    private TextView questionText;
    //姓名
    private ContainsEmojiEditText nameEdit;
    //密码
    private ClearEditText passwordEdit;
    //答案
    private ContainsEmojiEditText answerEdit;
    //协议
    private TextView aboutText;
    //注册按钮
    private Button registerButton;

    // 联系客服
    private TextView callServiceText;
    /**
     * Created in initViews and reconfigured on each showCallServiceDialog call. The cancel and
     * confirm handlers dismiss this field, while show is called on the builder returned by the
     * configuration chain.
     */
    private DialogBuilder callServiceDialog;

    /**
     * Obtained in onViewCreated after initViews and scoped to this fragment; submitRegister calls
     * it, which works because the register button only gets a click listener during that same
     * onViewCreated.
     */
    private RegisterStuViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_stu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        viewModel = ViewModelProviders.of(this).get(RegisterStuViewModel.class);
        // With the fragment as lifecycle owner, results are delivered only while it is at least
        // started; the isAdded check below still guards getActivity and getString.
        viewModel.getRegisterResult().observe(this, new Observer<RegisterResult2>() {
            @Override
            public void onChanged(@Nullable RegisterResult2 registerResult2) {
                handleRegisterResult(registerResult2);
            }

            public void handleRegisterResult(@Nullable RegisterResult2 response) {
                if (isAdded()) {
                    // Re-enabled on every delivered result, undoing the disable from the click
                    // handler so a failed attempt can be retried.
                    registerButton.setEnabled(true);
                    if (response == null) {
                        ToastUtils
                                .makeText(getActivity(), getString(R.string.register_fail), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (!response.success) {
                            ToastUtils
                                    .makeText(getActivity(), response.message, Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            // A success without a user name is handled like a failure, because the
                            // name is the extra handed on to the login screen.
                            if (!TextUtils.isEmpty(response.userName)) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity in the
                                // task and removes the activities above it; finish then also
                                // closes this registration activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("KEY_REGISTER_NAME", response.userName);
                                // The password is read from the field when the result arrives, so
                                // the field's current text is what gets passed, not necessarily
                                // what was submitted.
                                intent.putExtra("KEY_REGISTER_PSD", passwordEdit.getText().toString());
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                ToastUtils
                                        .makeText(getActivity(), getString(R.string.register_fail), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run after onAttach, because the picker items are copied here, once, from the activity's
     * studentNames list; later changes to that list are not reflected in the picker.
     */
    private void initViews(View view) {
        setTitle("注册");
        callServiceDialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        callServiceText = (TextView) view.findViewById(R.id.tv_callservice);
        callServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallServiceDialog();
            }
        });

        securityQuestionLayout = (LinearLayout) view.findViewById(R.id.ll_security_question);
        questionText = (TextView) view.findViewById(R.id.tv_querstion);
        final List<TagCloudView.TagCloudItem> items = new ArrayList<>();
        for (int i = 0; i < registerActivity.studentNames.size(); i++) {
            TagCloudView.TagCloudItem item = new TagCloudView.TagCloudItem();
            item.name = registerActivity.studentNames.get(i);
            items.add(item);
        }
        nameEdit = (ContainsEmojiEditText) view.findViewById(R.id.Et_name);
        // Name, password and answer all route text changes to updateSubmitButton, so the button
        // state follows every keystroke.
        nameEdit.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });

        //密码
        passwordEdit = (ClearEditText) view.findViewById(R.id.Et_password);
        passwordEdit.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });

        aboutText = (TextView) view.findViewById(R.id.Tv_about);
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the agreement text hands a fixed deep link to DeepLinkOpener, which
                // opens it against the hosting activity.
                DeepLinkOpener opener = new DeepLinkOpener(
                        "lthtml://app.example?data={\"url\":\"http://static.example/pages/mobile/accept/index.html\"}");
                opener.open(getActivity());
            }
        });
        SpannableStringBuilder builder = new SpannableStringBuilder(aboutText.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.btn_press_color));
        // Colors the characters at offsets 7 through 18 of the layout-supplied text. setSpan
        // throws IndexOutOfBoundsException if that text is shorter than 19 characters, so changing
        // the string resource means checking these offsets.
        builder.setSpan(colorSpan, 7, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutText.setText(builder);

        answerEdit = (ContainsEmojiEditText) view.findViewById(R.id.cet_Answer);
        answerEdit.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });

        registerButton = (Button) view.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                // validateInputs also sends the request when it passes, so the button stays
                // disabled until the observer re-enables it on the result. On failure a toast has
                // already been shown, unless the question was empty.
                if (validateInputs()) {
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                }
            }
        });


        securityQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // Dims the window while the picker is open; all three CodeWheelListener
                    // callbacks restore alpha 1.0.
                    setBackgroundAlpha(0.6f);
                    hideSoftInput(v);
                    //密保选择
                    CallSelector.showPicker(questionText, getActivity(), RegisterStuFragment.this, true, v, items, R.string.common_select_question);
                }
            }
        });

    }

    /**
     * The checks short-circuit, so only the first failing one shows a toast. For example, a name
     * of "a " trims to length 1, shows the name toast, and the password is never checked. An empty
     * question fails silently, and the answer is not checked here at all, only in
     * updateSubmitButton.
     */
    private boolean validateInputs() {
        boolean result = false;
        if (validateName() && validatePassword() && !questionText.getText().toString().isEmpty()) {
            submitRegister();
            result = true;
        }
        return result;
    }

    /**
     * Values are the raw field text, untrimmed, so leading or trailing spaces in the name,
     * password and answer go to viewModel.register exactly as typed.
     */
    public void submitRegister() {
        Map<String, Object> map = new HashMap<>();
        map.put("invitationCode", registerActivity.invitationCode);
        map.put("userName", nameEdit.getText().toString());
        map.put("password", passwordEdit.getText().toString());
        map.put("question", questionText.getText().toString());
        map.put("answer", answerEdit.getText().toString());
        viewModel.register(map);
    }

    private boolean validateName() {
        boolean result = false;
        // Length is measured after trimming, so " a " counts as 1 and is rejected, even though
        // submitRegister would send the untrimmed text.
        if (nameEdit.getText().toString().trim().length() < 2) {
            ToastUtils
                    .makeTextFromResource(getActivity(),
                            R.string.teacher_name_length_error, Toast.LENGTH_SHORT)
                    .show();
        } else {
            result = true;
        }
        return result;
    }

    private boolean validatePassword() {
        boolean result = false;
        // Requires at least 8 characters after trimming, then FileUtils.isValidPassword on the
        // same trimmed string. A 7-character password fails before the second check runs, and both
        // failures show the same toast.
        if (passwordEdit.getText().toString().trim().length() >= 8
                && FileUtils.isValidPassword(passwordEdit.getText().toString().trim())) {
            result = true;
        } else {
            ToastUtils
                    .makeTextFromResource(getActivity(),
                            R.string.please_input_psw_nub_error, Toast.LENGTH_SHORT)
                    .show();
        }
        return result;
    }

    private void updateSubmitButton() {
        // Enables the button only when the name, question and answer each contain non-blank text
        // and the trimmed password is at least 8 characters long. isValidPassword is not run here,
        // so the full password rule is applied only on click.
        if (!TextUtils.isEmpty(nameEdit.getText().toString()) &&
                !TextUtils.isEmpty(nameEdit.getText().toString().trim()) &&
                (passwordEdit.getText().toString().trim().length() >= 8) &&
                !TextUtils.isEmpty(questionText.getText().toString()) &&
                !TextUtils.isEmpty(questionText.getText().toString().trim()) &&
                !TextUtils.isEmpty(answerEdit.getText().toString()) &&
                !TextUtils.isEmpty(answerEdit.getText().toString().trim())) {
            registerButton.setEnabled(true);
            registerButton.setBackgroundResource(R.drawable.bg_register_no);
            // Only the enabled branch sets the text color; the disabled branch leaves whatever
            // color was last set.
            registerButton.setTextColor(getResources().getColor(R.color.color_ffffffff));
        } else {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }


    @Override
    public void onTagSelected(TagCloudView.TagCloudItem item) {
        // Setting the question programmatically fires no listener, so updateSubmitButton is called
        // explicitly afterwards.
        questionText.setText(item.name);
        updateSubmitButton();
        setBackgroundAlpha(1.0f);
    }

    @Override
    public void onTagCleared() {
        // Emptying the question makes updateSubmitButton disable the register button.
        questionText.setText("");
        updateSubmitButton();
        setBackgroundAlpha(1.0f);
    }

    @Override
    public void onPickerDismissed() {
        setBackgroundAlpha(1.0f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegisterStudentActivity) {
            registerActivity = (RegisterStudentActivity) context;
        }
    }


    /**
     * Built lazily on each tap from the shared callServiceDialog instance created in initViews.
     */
    private void showCallServiceDialog() {
        DialogBuilder dialogBuilder = callServiceDialog.withTitle(getResources().getString(R.string.letalk_lx_kefu))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#11000000")
                .withMessage(R.string.letalk_call_service_message)
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelable(true)
                .withDuration(300)
                .withEffect(AnimationType.Fadein)
                .withButton1Text(getString(R.string.tt_cancel))
                .withButton2Text(getString(R.string.tt_ok))

                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callServiceDialog.dismiss();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The call only happens while the fragment is attached, since getContext
                        // returns null after detach; otherwise the dialog stays open.
                        if (isAdded()) {
                            GroupNavigator.callService(getContext());
                            callServiceDialog.dismiss();
                        }
                    }
                });

        // Nothing is shown once the fragment is no longer attached to its activity.
        if (isAdded()) {
            dialogBuilder.show();
        }
    }


}
