/*
 * Sends the registration requests through HttpManager2 and turns each reply into a value on a
 * MutableLiveData the caller supplies. Every request goes to the address webUrl picks, with the
 * same fixed ticket, the "user" service, a method name and the parameters serialized to JSON by
 * JsonParser. Depending on the request, the callbacks post a parsed response, a (success, message)
 * pair, an image pair or null. A serialization failure takes the same failure path as a network
 * failure. Each method returns the LiveData it was given, so callers observe the object they
 * passed in.
 */
package com.fenvilin.letalk.chat;

import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.response.EmptyResponse;
import com.fenvilin.letalk.http.response.LekeIdResponse;
import com.fenvilin.letalk.http.response.RegisterInvitationResponse;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The requests of the registration screens (captcha image, register with or without an
 * invitation code, submit of the basic info). Each one posts its result to the LiveData it is
 * given and returns that same LiveData.
 */
public class ApiRequests {

    /**
     * Sent unchanged with every request of this class, JSON and image alike.
     */
    private static final String TICKET = "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy";
    /**
     * One shared generator for all session ids.
     */
    private static final SecureRandom SID_RANDOM = new SecureRandom();

    /**
     * The server's address once a login fetched it; before any login (registering) the API host
     * the register screens themselves call.
     */
    private static String webUrl() {
        // SystemConfig is read only once it is initialized, so this also works before any config
        // is loaded. A missing or empty value falls back to the fixed address.
        String url = SystemConfig.getInstance().isInitialized()
                ? SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL) : null;
        return TextUtils.isEmpty(url) ? "https://api.service.example/api/w/invoke.htm" : url;
    }

    /**
     * Loads a captcha image for a new session id. On success the pair is (session id, image);
     * on failure (error message, null).
     */
    public static MutableLiveData<Pair<String, Bitmap>> loadQrCode(final MutableLiveData<Pair<String, Bitmap>> result) {
        // A random double in [0, 1) plus ".reg", for example "0.48213.reg". The same id goes into
        // the request and into the success pair, so the caller knows which session the image
        // belongs to.
        final String sId = SID_RANDOM.nextDouble() + ".reg";
        Map<String, Object> map = new HashMap<>();
        map.put("sId", sId);
        try {
            HttpManager2.getInstance().requestBitmap(webUrl(), TICKET, "user", "getRegPhoto", JsonParser.toJson(map),
                    new HttpManager2.KeyedItem(), new HttpManager2.BitmapCallback() {
                        @Override
                        public void onBitmap(HttpManager2.KeyedItem extra, Bitmap bitmap) {
                            // A reply without a bitmap also counts as a failure. The failure pair
                            // puts a fixed text where the session id would go, so observers must
                            // check the second element for null to tell the two cases apart.
                            result.setValue(bitmap == null ? new Pair<String, Bitmap>("验证码获取失败", null)
                                    : new Pair<>(sId, bitmap));
                        }

                        @Override
                        public void onResultError(HttpManager2.KeyedItem extra, String msg) {
                            // Falls back to the same fixed text when the server gives no message.
                            result.setValue(new Pair<String, Bitmap>(msg == null ? "验证码获取失败" : msg, null));
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // A serialization failure is posted synchronously, before the method returns.
            result.setValue(new Pair<String, Bitmap>(e.getMessage(), null));
        }
        return result;
    }

    /**
     * Sends the same request as loadQrCode; both names lead to a single captcha request.
     */
    public static MutableLiveData<Pair<String, Bitmap>> loadBitmap(MutableLiveData<Pair<String, Bitmap>> result) {
        return loadQrCode(result);
    }

    /**
     * Registers with an invitation code; posts the parsed response, or one with success false and
     * the failure text.
     */
    public static MutableLiveData<RegisterInvitationResponse> registerWithInviteCode(Map<String, Object> params,
                                                                                   final MutableLiveData<RegisterInvitationResponse> result) {
        request("registerByInvitationCode", params, new HttpManager2.SimpleCallback() {
            @Override
            public void onResponse(HttpManager2.KeyedItem item) {
                // Network failure: a fresh response with only the message set, while its other
                // fields keep their defaults.
                RegisterInvitationResponse response = new RegisterInvitationResponse();
                response.message = "网络异常，请稍后重试";
                result.setValue(response);
            }

            @Override
            public void onResponseText(HttpManager2.KeyedItem item, String text) {
                RegisterInvitationResponse response;
                try {
                    // Any runtime failure while parsing turns into a response that carries a
                    // parse-failure text instead.
                    response = JsonParser.parseResult(text, RegisterInvitationResponse.class);
                } catch (RuntimeException e) {
                    response = new RegisterInvitationResponse();
                    response.message = "数据解析失败";
                }
                result.setValue(response);
            }
        });
        return result;
    }

    /**
     * Registers a student account; posts the parsed response (its lekeId is the new account), or
     * null when the request or the parsing fails.
     */
    public static MutableLiveData<LekeIdResponse> registerStudent(Map<String, Object> params,
                                                                  final MutableLiveData<LekeIdResponse> result) {
        request("registerStudent", params, new HttpManager2.SimpleCallback() {
            @Override
            public void onResponse(HttpManager2.KeyedItem item) {
                // Unlike the other requests, failures here post null rather than an error value,
                // so observers must handle null.
                result.setValue(null);
            }

            @Override
            public void onResponseText(HttpManager2.KeyedItem item, String text) {
                try {
                    result.setValue(JsonParser.parseResult(text, LekeIdResponse.class));
                } catch (RuntimeException e) {
                    result.setValue(null);
                }
            }
        });
        return result;
    }

    public static MutableLiveData<Pair<Boolean, String>> registerWithoutInviteCode(Map<String, Object> params,
                                                                                   MutableLiveData<Pair<Boolean, String>> result) {
        // The result is the (success, message) pair built by postStatus.
        return postStatus("register", params, result);
    }

    public static MutableLiveData<Pair<Boolean, String>> submitInfo(Map<String, Object> params,
                                                                    MutableLiveData<Pair<Boolean, String>> result) {
        return postStatus("register", params, result);
    }

    /**
     * Posts (success, server message) for a parsed reply, (false, failure text) otherwise.
     */
    private static MutableLiveData<Pair<Boolean, String>> postStatus(String method, Map<String, Object> params,
                                                                     final MutableLiveData<Pair<Boolean, String>> result) {
        request(method, params, new HttpManager2.SimpleCallback() {
            @Override
            public void onResponse(HttpManager2.KeyedItem item) {
                // Network or serialization failure maps to (false, fixed text).
                result.setValue(new Pair<>(false, "网络异常，请稍后重试"));
            }

            @Override
            public void onResponseText(HttpManager2.KeyedItem item, String text) {
                try {
                    EmptyResponse response = JsonParser.parseResult(text, EmptyResponse.class);
                    // The server's own success flag and message pass through unchanged, so a reply
                    // that parsed can still report false.
                    result.setValue(new Pair<>(response.isSuccess, response.message));
                } catch (RuntimeException e) {
                    result.setValue(new Pair<>(false, "数据解析失败"));
                }
            }
        });
        return result;
    }

    /**
     * Every JSON request of this class goes through here, each with a new KeyedItem.
     */
    private static void request(String method, Map<String, Object> params, HttpManager2.SimpleCallback callback) {
        try {
            HttpManager2.getInstance().requestJson(webUrl(), TICKET, "user", method, JsonParser.toJson(params),
                    new HttpManager2.KeyedItem(), callback);
        } catch (UnsupportedEncodingException e) {
            // Serialization failure calls onResponse with null, the hook each callback above
            // treats as a network failure. The failure value is therefore posted synchronously.
            callback.onResponse(null);
        }
    }
}
