/*
 * Encrypts text to Base64 and decrypts it back with one fixed key and IV. Each call builds its own
 * Cipher through cipher(), so the static methods share no mutable state. encrypt reports failure
 * as an exception, while decrypt turns any failure into an empty string.
 */
package com.fenvilin.letalk.zbar.crypto;

import com.fenvilin.letalk.security.codec.Base64Codec;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（AES/CBC/PKCS5Padding，128位密钥），密文以Base64文本传递.
 */
public class AesCipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The key and IV are constants, so anything encrypt produces decrypts with decrypt wherever
     * this class runs.
     */
    private static final byte[] KEY = "LeDisrJnOgnAcf32".getBytes(UTF_8);
    private static final byte[] IV = "LeTalkQrAesIv016".getBytes(UTF_8);

    /** Encrypts the UTF-8 text; null when the text is null. */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return Base64Codec.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts text made by encrypt; an empty string when the text is not in that form. */
    public static String decrypt(String encrypted) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64Codec.decode(encrypted)), UTF_8);
        } catch (Exception e) {
            // Bad Base64, or padding that fails its check after decryption, ends here; callers
            // cannot tell this from an encrypted empty text, which also decrypts to "".
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher is made per call because Cipher objects keep state and are not safe to
        // share between threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
