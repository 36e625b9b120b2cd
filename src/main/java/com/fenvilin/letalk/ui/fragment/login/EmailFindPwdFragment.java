/*
 * Lets a user recover a password by email: type an address, request a code, type the code, have it
 * checked, then move on to the reset-password screen. Text listeners gate the controls in order: a
 * well-formed address enables the code field and the send button, and a code of four or more
 * characters enables the next button. Both requests go through the shared HttpManager2 singleton
 * with this fragment as callback, and onResult tells them apart by key number, 4103 for sending
 * and 4104 for checking. A successful check copies two response fields into the hosting activity
 * before this fragment is replaced.
 */
package com.fenvilin.letalk.ui.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.ui.activity.login.FindPasswordActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.fragment.setting.ResetPwdFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener and HTTP result callback, so both requests report back to
 * onResult or onResultError.
 */
public class EmailFindPwdFragment extends BaseFragment implements View.OnClickListener, HttpManager2.ResultCallback {
	private View rootView = null;
	/**
	 * Set only when the host is a FindPasswordActivity; otherwise it stays null, and the 4104
	 * branch of onResult writes into it.
	 */
	private FindPasswordActivity activity;
	private ClearEditText emailInput;
	private ClearEditText codeInput;
	private TextView sendCodeView;
	private Button nextButton;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FindPasswordActivity) {
			this.activity = (FindPasswordActivity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept in a field because initViews looks up its child views through it rather
		// than through a parameter.
		rootView = inflater.inflate(R.layout.email_find_pwd, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews depends on rootView, which onCreateView has already assigned by this point.
		initTitle();
		initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initTitle() {
		this.setTitle(this.getString(R.string.password_find_email_back));
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		emailInput = (ClearEditText) rootView.findViewById(R.id.Cet_email);
		codeInput = (ClearEditText) rootView.findViewById(R.id.Cet_code_email);
		sendCodeView = (TextView) rootView.findViewById(R.id.Tv_code_nub);
		nextButton = (Button) rootView.findViewById(R.id.btn_next);
		// Starting state: nothing past the email field is usable until the email listener sees a
		// valid address.
		codeInput.setEnabled(false);
		sendCodeView.setEnabled(false);
		nextButton.setEnabled(false);
		sendCodeView.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		emailInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
			@Override
			public void onTextChanged(View editText) {
				if (isEmailInputValid()) {
					codeInput.setEnabled(true);
					sendCodeView.setEnabled(true);
					// The background colour mirrors the enabled state: green when a code can be
					// requested, grey otherwise.
					sendCodeView.setBackgroundColor(getResources().getColor(R.color.color_4ea375));
				}
				else {
					codeInput.setEnabled(false);
					sendCodeView.setEnabled(false);
					sendCodeView.setBackgroundColor(getResources().getColor(R.color.color_dbdbdb));
				}
			}

		});
		codeInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
			@Override
			public void onTextChanged(View editText) {
				if (isCodeInputValid()) {
					nextButton.setEnabled(true);
				}
				else {
					nextButton.setEnabled(false);
				}
			}
		});


	}

	private Boolean isEmailInputValid() {
		String userNameInput = emailInput.getText().toString().trim();

		if ("".equals(userNameInput)) {
			return false;
		}
		else if (!isEmailFormat(userNameInput)) {
			return false;
		}
		return true;
	}

	private boolean isEmailFormat(String email) {
		if (email == null) {
			return false;
		}
		String regex = "[\\w.]+@\\w+(\\.\\w+)+";
		return email.matches(regex);
	}

	private boolean isCodeInputValid() {
		// The length check alone covers the empty case: "123" is rejected and "1234" accepted. The
		// text is not trimmed here.
		if (codeInput.getText().toString().length() == 0 || codeInput.getText().toString().length() < 4) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * 请求邮箱验证码
	 */
	private void requestEmailCode() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("email", this.emailInput.getText().toString().trim());
		// Key 4103 is how onResult recognises the reply to this send request.
		HttpManager2.KeyedItem key = new HttpManager2.KeyedItem(4103, null);
		try {
			HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
					"tutor", "user_security_verify_sendEmailValidateCode", JsonParser.toJson(parameters), key, this);
		} catch (UnsupportedEncodingException e) {
		}
	}

	@Override
	public void onResult(HttpManager2.KeyedItem key, ApiResponse bean) {
		// Replies can arrive after the fragment has left its activity; getString and getResources
		// need an attached fragment, so late replies are dropped.
		if (isAdded() && key != null) {

			if (4103 == key.key) {
				ToastUtils.makeText(this.getActivity(), this.getString(R.string.bind_get_email_verification_success), Toast.LENGTH_SHORT).show();
				// After a successful send, the button is greyed out again. Only a later edit of
				// the email field, through its listener, re-enables it.
				sendCodeView.setEnabled(false);
				sendCodeView.setBackgroundColor(getResources().getColor(R.color.color_dbdbdb));
			}
			else if (4104 == key.key) {
				// Reads the "key" and "lekeId" fields of the reply data into the activity's
				// pendingAccount and pendingToken before switching screens.
				JsonObject responseHeadJson = bean.datas;
				activity.pendingAccount = responseHeadJson.get("key").getAsString();
				activity.pendingToken = responseHeadJson.get("lekeId").getAsString();
				this.goToResetPwd();
			}
		}
	}

	private void goToResetPwd() {
		ResetPwdFragment resetPwdFragment = new ResetPwdFragment();
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		// Adding to the back stack lets the back button return to this form from the reset screen.
		transaction.replace(R.id.fragment_container, resetPwdFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onResultError(HttpManager2.KeyedItem key, String errorMessage) {
		if (isAdded() && key != null) {
			// A null message gets a generic network-check text instead.
			if (errorMessage == null) {
				ToastUtils.makeText(this.getActivity(), this.getString(R.string.network_check), Toast.LENGTH_SHORT).show();
			}
			else {
				ToastUtils.makeText(this.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Tv_code_nub: {
				this.requestEmailCode();
				break;
			}
			case R.id.btn_next: {
				this.submitEmailForm();
				break;
			}
		}
	}

	/**
	 * 提交表单
	 */
	private void submitEmailForm() {
		String userNameInput = emailInput.getText().toString().trim();

		// Re-validates on submit, independent of the button state, and shows a message for the
		// first failing check only.
		if ("".equals(userNameInput)) {
			ToastUtils.makeText(this.getActivity(), this.getString(R.string.please_input_user_email), Toast.LENGTH_SHORT).show();
		}
		else if (!isEmailFormat(userNameInput)) {
			ToastUtils.makeText(this.getActivity(), this.getString(R.string.password_incorrect_email_format), Toast.LENGTH_SHORT).show();
		}
		else {//表单合法
			String codeInputStr = codeInput.getText().toString().trim();
			// Only emptiness is checked here; the four-character minimum is enforced by keeping
			// the next button disabled.
			if ("".equals(codeInputStr)) {
				ToastUtils.makeText(this.getActivity(), this.getString(R.string.please_input_enter_email_verification), Toast.LENGTH_SHORT).show();
			}
			else {
				this.verifyEmailCode(userNameInput, codeInputStr);
			}
		}

	}

	private void verifyEmailCode(String userNameInput, String code) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("email", userNameInput);
		parameters.put("code", code);
		// Key 4104 routes the reply to the branch that stores the reply data and opens the reset
		// screen.
		HttpManager2.KeyedItem key = new HttpManager2.KeyedItem(4104, null);
		try {
			HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
					"tutor", "user_security_verify_checkEmailValidateCode", JsonParser.toJson(parameters), key, this);
		} catch (UnsupportedEncodingException e) {
		}
	}

}
