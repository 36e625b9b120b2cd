/*
 * Passes text straight to AesCipher.encrypt, so its output decrypts with AesCipher.decrypt.
 */
package com.fenvilin.letalk.zbar.crypto;

/**
 * 网页交互数据加密，与AesCipher同一算法.
 */
public class CipherUtils {

    public static String encrypt(String plain) {
        return AesCipher.encrypt(plain);
    }
}
