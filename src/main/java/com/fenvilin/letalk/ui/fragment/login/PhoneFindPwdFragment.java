/*
 * Lets a user recover a password by phone, guarded by an image captcha. When the view is created,
 * a captcha image is fetched under a freshly generated id (sId). The send button is enabled only
 * when the phone number and the captcha text are both valid and no resend countdown is running.
 * Sending posts the phone number, sId and captcha text under key 4101, and a confirmed send starts
 * a 60-second countdown. Checking the code uses key 4102; on success it turns off auto-login,
 * copies two reply fields into the hosting activity, hides the keyboard and swaps in the reset
 * fragment. onDestroy cancels the countdown and recycles the captcha bitmap.
 */
package com.fenvilin.letalk.ui.fragment.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.media.ResendCodeTimer;
import com.fenvilin.letalk.ui.activity.login.FindPasswordActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.fragment.setting.ResetPwdFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements three callbacks: clicks, parsed replies (onResult or onResultError) and the captcha
 * image (onBitmap).
 */
public class PhoneFindPwdFragment extends BaseFragment implements View.OnClickListener, HttpManager2.ResultCallback, HttpManager2.BitmapCallback {

	private Button sendCodeView;
	private ClearEditText phoneInput;
	private ClearEditText codeInput;
	/**
	 * Bound to sendCodeView; the listeners check isTicking so that typing cannot re-enable sending
	 * during the countdown.
	 */
	private ResendCodeTimer countDownTimer;
	private Button nextButton;
	private ImageView ivCode;
	private ClearEditText etCode;
	/**
	 * Held so that onDestroy can recycle the last captcha image shown.
	 */
	private Bitmap bitmap;
	/**
	 * Empty until refreshCaptcha runs. The phone-code request sends whatever id the latest captcha
	 * fetch used.
	 */
	private String sId = "";
	private FindPasswordActivity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FindPasswordActivity) {
			this.activity = (FindPasswordActivity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phone_find_pwd, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.showTitle();
		initViews(view);
		// The captcha fetch comes after initViews because onBitmap writes into ivCode.
		this.initCaptcha();
	}

	private void showTitle() {
		this.setTitle(this.getString(R.string.password_find_back_through_telephone));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化界面
	 *
	 * @param rootView
	 */
	private void initViews(View rootView) {
		phoneInput = (ClearEditText) rootView.findViewById(R.id.Cet_phone);
		etCode = (ClearEditText) rootView.findViewById(R.id.Cet_validate);
		codeInput = (ClearEditText) rootView.findViewById(R.id.Cet_code);
		ivCode = (ImageView) rootView.findViewById(R.id.Iv_code);
		sendCodeView = (Button) rootView.findViewById(R.id.Tv_code_nub);
		nextButton = (Button) rootView.findViewById(R.id.btn_next);
		// 60000 ms total with 1000 ms ticks gives a 60-second countdown in one-second steps.
		countDownTimer = new ResendCodeTimer(this.getActivity(), 60000, 1000, sendCodeView);
		ivCode.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Starting state: the code field, the send button and the next button stay disabled until
		// the listeners below enable them.
		codeInput.setEnabled(false);
		sendCodeView.setEnabled(false);
		nextButton.setEnabled(false);
		phoneInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {

			@Override
			public void onTextChanged(View editText) {
				// While the timer runs, this listener leaves the controls untouched, so the send
				// button cannot come back early. Both checks are repeated because editing either
				// field may complete the pair.
				if (isAdded() && (countDownTimer == null || !countDownTimer.isTicking())) {
					if (isPhoneInputValid() && isImageCodeValid()) {
						codeInput.setEnabled(true);
						sendCodeView.setEnabled(true);
					}
					else {
						codeInput.setEnabled(false);
						sendCodeView.setEnabled(false);
					}
				}
			}
		});

		// Same rule as the phone listener, since finishing the captcha text can be the step that
		// makes the pair valid.
		etCode.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
			@Override
			public void onTextChanged(View editText) {
				if (isAdded()) {
					if (countDownTimer == null || !countDownTimer.isTicking()) {
						if (isPhoneInputValid() && isImageCodeValid()) {
							codeInput.setEnabled(true);
							sendCodeView.setEnabled(true);
						}
						else {
							codeInput.setEnabled(false);
							sendCodeView.setEnabled(false);
						}
					}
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

	private boolean isCodeInputValid() {
		// The null guard covers a call before initViews; otherwise four or more untrimmed
		// characters are required.
		return !(null == codeInput || codeInput.getText().toString().length() == 0 || codeInput.getText().toString().length() < 4);
	}

	private boolean isImageCodeValid() {
		// The captcha text needs four or more characters: "ab3" is rejected and "ab3d" accepted.
		if (etCode.getText().toString().length() == 0 || etCode.getText().toString().length() < 4) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * 请求手机验证码
	 */
	private void requestPhoneCode() {
		Map<String, Object> parameters = new HashMap<>();
		// The type value 1 is sent unchanged with every phone-code request.
		parameters.put("type", 1);
		parameters.put("phone", this.phoneInput.getText().toString().trim());
		// Tapping the image changes sId, so the typed captcha must belong to the image currently
		// shown.
		parameters.put("sid", sId);
		parameters.put("imgCode", this.etCode.getText().toString().trim());
		HttpManager2.KeyedItem key = new HttpManager2.KeyedItem(4101, null);
		try {
			HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
					"tutor", "user_security_verify_sendPhoneValidateCode", JsonParser.toJson(parameters), key, this);
		}
		catch (UnsupportedEncodingException e) {
		}
	}


	/**
	 * 初始化验证码
	 */
	private void initCaptcha() {
		this.refreshCaptcha();
	}


	public void refreshCaptcha() {
		// Produces ids such as "0.4172...bind", new on every refresh.
		this.sId = Math.random() + ".bind";
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("sId", sId);
		// Key 3 marks the captcha fetch so onBitmap ignores any other bitmap reply.
		HttpManager2.KeyedItem param = new HttpManager2.KeyedItem(3, null);
		try {
			HttpManager2.getInstance().requestBitmap("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "user"
					, "getRegPhoto", JsonParser.toJson(parameters), param, this);
		}
		catch (UnsupportedEncodingException e) {
		}
	}


	@Override
	public void onBitmap(HttpManager2.KeyedItem key, Bitmap bitmap) {
		if (isAdded()) {
			if (key != null && 3 == key.key) {
				this.bitmap = bitmap;
				ivCode.setImageBitmap(this.bitmap);
			}
		}
	}

	@Override
	public void onResult(HttpManager2.KeyedItem key, ApiResponse bean) {
		if (isAdded()) {
			if (key != null) {
				if (4101 == key.key) {
					ToastUtils.makeText(this.getActivity(), this.getString(R.string.bind_module_verification_send_success_remind), Toast.LENGTH_SHORT).show();
					// The countdown starts only after the server confirms the send, not when the
					// button is clicked.
					countDownTimer.start();
				}
				else if (4102 == key.key) {
					// Auto-login is switched off before the reply's "key" and "lekeId" are stored
					// in the activity and the reset screen opens.
					IMLoginManager.getInstance().setAutoLogin(false);
					JsonObject responseHeadJson = bean.datas;
					activity.pendingAccount = responseHeadJson.get("key").getAsString();
					activity.pendingToken = responseHeadJson.get("lekeId").getAsString();
					this.goToResetPwd();
				}
			}
		}
	}

	private void goToResetPwd() {
		// The decor view is passed to hide the keyboard before the fragment is replaced.
		View view = this.getActivity().getWindow().getDecorView();
		hideKeyboard(view);
		ResetPwdFragment resetPwdFragment = new ResetPwdFragment();
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, resetPwdFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}


	@Override
	public void onResultError(HttpManager2.KeyedItem key, String errorMessage) {
		if (isAdded()) {
			if (key != null) {
				if (errorMessage == null) {
					ToastUtils.makeText(this.getActivity(), this.getString(R.string.network_check), Toast.LENGTH_SHORT).show();
				}
				else {
					ToastUtils.makeText(this.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


	private boolean isPhoneInputValid() {
		String phoneInputStr = phoneInput.getText().toString().trim();
		if ("".equals(phoneInputStr)) {
			return false;
		}
		else if (!isPhoneFormat(phoneInputStr)) {
			return false;
		}
		return true;
	}

	private boolean isPhoneFormat(String phoneNum) {
		return StringUtils.isMobileNumber(phoneNum);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer from updating a button that no longer belongs to a live view;
		// the isRecycled check avoids recycling twice.
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
		}
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Iv_code: {
				this.refreshCaptcha();
				break;
			}
			case R.id.Tv_code_nub: {
				this.requestPhoneCode();
				// The keyboard is hidden right after the request is fired, before any reply
				// arrives.
				hideKeyboard(this.sendCodeView);
				break;
			}
			case R.id.btn_next: {
				this.submitPhoneForm();
				break;
			}
		}
	}

	/**
	 * 提交表单
	 */
	private void submitPhoneForm() {
		String phoneInputStr = phoneInput.getText().toString().trim();
		if ("".equals(phoneInputStr)) {
			ToastUtils.makeText(this.getActivity(), this.getString(R.string.please_input_phone_nub), Toast.LENGTH_SHORT).show();
		}
		else if (!isPhoneFormat(phoneInputStr)) {
			ToastUtils.makeText(this.getActivity(), this.getString(R.string.bind_module_phone_number_format_incorrect), Toast.LENGTH_SHORT).show();
		}
		else {//表单合法
			String codeInputStr = codeInput.getText().toString().trim();
			// Only emptiness is checked; the four-character minimum is enforced by keeping the
			// next button disabled.
			if ("".equals(codeInputStr)) {
				ToastUtils.makeText(this.getActivity(), this.getString(R.string.please_input_phone_verification_code), Toast.LENGTH_SHORT).show();
			}
			else {
				this.verifyPhoneCode(phoneInputStr, codeInputStr);
			}
		}
	}

	private void verifyPhoneCode(String phoneInputStr, String code) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("phone", phoneInputStr);
		parameters.put("code", code);
		// Key 4102 routes a successful reply to the branch that disables auto-login and opens the
		// reset screen.
		HttpManager2.KeyedItem key = new HttpManager2.KeyedItem(4102, null);
		try {
			HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
					"tutor", "user_security_verify_checkPhoneValidateCode", JsonParser.toJson(parameters), key, this);
		}
		catch (UnsupportedEncodingException e) {
		}
	}

}
