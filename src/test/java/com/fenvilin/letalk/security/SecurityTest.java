package com.fenvilin.letalk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fenvilin.letalk.zbar.crypto.AesCipher;

import org.junit.Test;

import java.nio.charset.Charset;

/** Message bodies and QR texts pass through the native cipher; scanned plain text is not in its scheme. */
public class SecurityTest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Test
    public void messageBodyRoundTrip() {
        String content = "{\"text\":\"你好, hello\"}";
        String encrypted = new String(Security.getInstance().EncryptMsg(content), UTF_8);
        assertNotEquals(content, encrypted);
        assertEquals(content, new String(Security.getInstance().DecryptMsg(encrypted), UTF_8));
    }

    @Test
    public void plainQrTextIsNotDecrypted() {
        // CaptureActivity.onQrDecoded: an empty result from both ciphers means a plain QR code.
        assertEquals(0, Security.getInstance().DecryptMsg("http://www.example.com/a").length);
        assertEquals(0, Security.getInstance().DecryptMsg("QUJDREVGR0hJSktMTU5PUA==").length);
        assertEquals("", AesCipher.decrypt("http://www.example.com/a"));
        assertEquals("{\"qr\":1}", AesCipher.decrypt(AesCipher.encrypt("{\"qr\":1}")));
    }
}
