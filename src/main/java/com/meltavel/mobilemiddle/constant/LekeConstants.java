/*
 * Keeps the user token and an app version in the COMMON shared-preference module. The token is
 * cached at two levels: setToken writes the static field and the preference together, and getToken
 * reads the field first, then the preference, then DEFAULT, so callers always get a non-empty
 * string.
 */
package com.meltavel.mobilemiddle.constant;

import android.text.TextUtils;

import com.meltavel.mobilemiddle.utils.SharedPreferenceUtil;
import com.meltavel.util.Logger;

public class LekeConstants {

    public static class Token {
        public static final String DEFAULT = "VDBSVlBRPT07Wm5kbVlIYz07ODU4NQ==";
        private static final String TAG = "SharedDataHelper";
        private static final String LEKE_TOKEN = "leke_token";
        /**
         * 用户token，用作缓存
         */
        private static String sToken;

        /**
         * 设置token，同时缓存一份到sharedPreference
         * @param token 用户token，为null时清除缓存
         */
        public static void setToken(String token) {
            Token.sToken = token;
            // commit writes synchronously. A null token is stored as an empty string, which
            // getToken treats as absent, so after setToken(null) it returns DEFAULT.
            SharedPreferenceUtil.get(SharedPreferenceUtil.Module.COMMON).putString(
                    LEKE_TOKEN, token == null ? "" : token).commit();
            Logger.error(TAG, "设置用户 token 到 sp 缓存成功 ");
            if (token == null){
                Logger.error(TAG, "token 被清除");
            }
        }

        /**
         * 获取Token信息
         * @return 获取之前已经存储到sp中的token信息，没有时返回默认值
         */
        public static String getToken() {
            String token = DEFAULT;
            // An empty in-memory token triggers a preference read. A non-empty stored value is
            // copied into sToken so later calls skip the read.
            if (TextUtils.isEmpty(sToken)) {
                token = SharedPreferenceUtil.get(SharedPreferenceUtil.Module.COMMON).getString(LEKE_TOKEN, null);
                if(!TextUtils.isEmpty(token)){
                    Logger.error(TAG,"获取sp的缓存信息  token 成功 ");
                    sToken = token;
                }else{
                    Logger.error(TAG,"获取sp的缓存信息  token 失败");
                    token = DEFAULT;
                }
            } else {
                token = sToken == null ? DEFAULT : sToken;
            }
            return token;
        }

    }

    public static String getVersion(){
        // Returns an empty string when no version has been stored.
        return SharedPreferenceUtil.get(SharedPreferenceUtil.Module.COMMON).getString("VERSION","");
    }

    public static void setVersion(String version){
        SharedPreferenceUtil.get(SharedPreferenceUtil.Module.COMMON).putString("VERSION",version).commit();
    }
}
