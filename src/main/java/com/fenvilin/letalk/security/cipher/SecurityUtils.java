package com.fenvilin.letalk.security.cipher;

import com.fenvilin.letalk.zbar.crypto.AesCipher;

/**
 * 网页交互数据解密，与AesCipher同一算法.
 */
public class SecurityUtils {

    public static String decrypt(String encrypted) {
        return AesCipher.decrypt(encrypted);
    }
}
