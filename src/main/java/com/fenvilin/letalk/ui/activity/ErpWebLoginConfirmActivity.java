/*
 * Confirms a QR-code login from the phone, either for the ERP system (scan type 1) or for the PC
 * web client (scan type 2). initViews reads the scan type, session uuid and expiry from the
 * intent, then setupView fills the hint with the logged-in account name and wires the buttons.
 * Confirm first checks the network and the expiry, then disables the button and sends one of two
 * requests. The ERP request is an AES-encrypted JSON post whose reply reaches onSuccess or
 * onFailure by key 16406. The PC request is a form post handled by an inline callback. Failure
 * paths re-enable the button so the user can retry.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ActivityWebErpLoginBinding;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.zbar.crypto.AesCipher;
import com.fenvilin.libs.device.AppInfo;
import com.fenvilin.libs.view.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: ERP系统/PC端 扫描二维码登录
 */
public class ErpWebLoginConfirmActivity extends BaseDataBindingActivity<ActivityWebErpLoginBinding> implements HttpManager2.DataCallback {

    /**
     * Stays 0 when the extra is absent. Only 1 and 2 send a request; for any other value, confirm
     * disables the button and sends nothing.
     */
    private int scanType;
    private String uuid;
    /**
     * Raw string that isExpired parses with dateFormat, so it must follow the pattern yyyy/MM/dd
     * HH:mm:ss.
     */
    private String expireTime;
    private String accountNo;

    /**
     * Parses in the device's default time zone, so expiry is compared against local wall-clock
     * time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_erp_login;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setupToolbar();
        setToolbarTitle(getString(R.string.scan_login), false);

        // Must run before setupView, which branches on scanType.
        readIntentExtras();

        setupView();
    }

    @Override
    protected void onDataLoaded(Bundle args) {
        // do nothing.
    }

    @Override
    protected void onDataError(Bundle args) {
        // do nothing.
    }

    /**
     * The hasExtra checks leave a field at its default (0 or null) when its extra is missing,
     * rather than overwriting it.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("scan_type")) {
                scanType = intent.getIntExtra("scan_type", 0);
            }
            if (intent.hasExtra("uuid")) {
                uuid = intent.getStringExtra("uuid");
            }
            if (intent.hasExtra("expireTime")) {
                expireTime = intent.getStringExtra("expireTime");
            }
        }
    }

    private void setupView() {
        // Read once here and reused both in the highlighted label and as the account number in
        // confirmErpLogin.
        accountNo = LoginPrefs.getInstance().getLoginInfo().getLoginName();
        String friendlyHint = "";
        // 1: ERP login, 2: PC web login
        if (scanType == 1) {
            friendlyHint = getString(R.string.erp_web_login);
            binding.confirmPoint.setVisibility(View.VISIBLE);
        } else {
            friendlyHint = getString(R.string.pc_web_login);
            binding.confirmPoint.setVisibility(View.GONE);
        }
        StringUtils.setHighlightText(binding.confirmAccountLabel, getString(R.string.qr_scan_will_login), accountNo,
                friendlyHint, "#4ea375");

        binding.erpLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.d("ErpWebLogin", "click confirm scan login");
                if (!NetworkUtils.isNetworkAvailable(ErpWebLoginConfirmActivity.this)) {
                    ToastUtils.makeText(ErpWebLoginConfirmActivity.this, getText(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                } else if (isExpired()) {
                    ToastUtils.makeText(ErpWebLoginConfirmActivity.this, R.string.qr_code_expire_time_please_refresh, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Blocks double submission while a request is in flight; only the response
                // handlers set it clickable again.
                binding.erpLogin.setClickable(false);
                if (scanType == 1) {
                    confirmErpLogin();
                } else if (scanType == 2) {
                    confirmPcLogin();
                }
            }
        });

        binding.cancelLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.d("ErpWebLogin", "click cancel scan login");
                // Only PC logins tell the server about the cancel. The request is not awaited: the
                // activity goes back to MainActivity and finishes right away.
                if (scanType == 2) {
                    cancelScanLogin();
                }
                Intent intent = new Intent(ErpWebLoginConfirmActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void confirmErpLogin() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("erp_id", uuid);
        params.put("leke_no", accountNo);
        params.put("app_version", StringUtils.getVersionName(this));
        params.put("device_type", AppInfo.getDeviceType());
        params.put("system_version", AppInfo.getSystemVersion());

        // The whole parameter map becomes one JSON string, which is encrypted as the request body.
        // The key 16406 in the KeyedItem is what onSuccess and onFailure match to recognise this
        // reply.
        String securityStr = AesCipher.encrypt(JsonParser.toJson(params));
        HttpManager2.getInstance().postData("https://erp.example/app/confirmLogin", securityStr, new HttpManager2.KeyedItem(16406L, null), this);
    }

    private void confirmPcLogin() {
        Debugger.e("ErpWebLogin", "PCConfirmLogin start");
        // The session uuid is sent as a form argument. The reply is handled by this anonymous
        // callback, not by the activity's DataCallback methods.
        HttpManager2.getInstance().postForm("https://api.example/api/w/invoke.htm", "tutor", "confirmScanLogin", "w", this.uuid, null, new HttpManager2.SimpleCallback() {
            @Override
            public void onResponseText(HttpManager2.KeyedItem item, String responseStr) {
                try {
                    JSONObject json = new JSONObject(responseStr);
                    boolean success = json.optBoolean("success");
                    int code = json.optInt("code");
                    // Both the success flag and code 200 are required; anything else shows the
                    // generic timeout message.
                    if (success && code == 200) {
                        JSONObject result = json.optJSONObject("data");
                        String state = result.optString("state");
                        String msg = result.optString("error");
                        // Only state 4 counts as a completed login and closes the screen. Any
                        // other state shows the server's error text, or the timeout text when that
                        // is empty. A state that is not a number throws NumberFormatException,
                        // which the JSONException catch does not handle.
                        if (Integer.parseInt(state) == 4) {
                            ToastUtils.makeText(ErpWebLoginConfirmActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                msg = getString(R.string.network_timeout);
                            }
                            ToastUtils.makeText(ErpWebLoginConfirmActivity.this, msg, Toast.LENGTH_SHORT).show();
                            binding.erpLogin.setClickable(true);
                        }
                    } else {
                        ToastUtils.makeText(ErpWebLoginConfirmActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                        binding.erpLogin.setClickable(true);
                    }
                } catch (JSONException e) {
                    Debugger.e("ErpWebLogin", "PCConfirmLogin e " + e.getMessage());
                    ToastUtils.makeText(ErpWebLoginConfirmActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                    binding.erpLogin.setClickable(true);
                }
            }

            @Override
            public void onResponse(HttpManager2.KeyedItem item) {
                ToastUtils.makeText(ErpWebLoginConfirmActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                binding.erpLogin.setClickable(true);
            }
        });
    }

    private void cancelScanLogin() {
        HttpManager2.getInstance().postForm("https://api.example/api/w/invoke.htm", "tutor", "cancelScanLogin", "w", uuid, null, new HttpManager2.SimpleCallback() {
            @Override
            public void onResponseText(HttpManager2.KeyedItem item, String responseStr) {
                // do nothing.
            }

            @Override
            public void onResponse(HttpManager2.KeyedItem item) {
                // do nothing.
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(HttpManager2.KeyedItem item, String result) {
        // Only the ERP confirm reply (key 16406) is handled; replies under other keys are ignored.
        if (item.key == 16406L) {
            binding.erpLogin.setClickable(true);
            // The server's result text is shown as-is, then the user is sent to MainActivity.
            ToastUtils.makeText(this, result, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onFailure(HttpManager2.KeyedItem item, String msg) {
        if (item.key == 16406L) {
            binding.erpLogin.setClickable(true);
            // A null message falls back to the timeout text; otherwise the server's message is
            // shown.
            if (msg == null) {
                ToastUtils.makeText(this, getText(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                return;
            }
            ToastUtils.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the expiry string parses and the current time is strictly later. If
     * parsing throws ParseException, the result stays false, so confirm goes ahead.
     */
    public boolean isExpired() {
        boolean result = false;
        Long currentTime = System.currentTimeMillis();
        // This local variable shadows the expireTime field, which is why the field is read as
        // this.expireTime below.
        Long expireTime = 0L;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(this.expireTime));
            expireTime = calendar.getTimeInMillis();
            if (currentTime > expireTime) {
                result = true;
            }
        } catch (ParseException e) {
            Debugger.e("ErpWebLogin", e.getMessage());
        }
        return result;
    }
}
