/*
 * Round-trips a group JSON payload through encryption, a QR image turned into a camera-style frame
 * and the scanner. It then checks that decryption restores the exact JSON.
 */
package com.fenvilin.letalk.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvilin.letalk.security.Security;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.nio.charset.Charset;

/** A group QR code as QrCodeHelper makes and reads it: JSON, EncryptMsg, code image, scan, DecryptMsg. */
public class GroupQrCodeTest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Test
    public void scannedGroupCodeDecryptsToItsContent() throws Exception {
        String json = "{\"type\":2,\"content\":{\"groupId\":9,\"groupName\":\"一班\"}}";
        // The encrypted bytes are read as UTF-8 text, which is what the QR code carries.
        String text = new String(Security.getInstance().EncryptMsg(json), UTF_8);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // The buffer holds 1.5 bytes per pixel. The first 300 × 300 bytes are the luma plane, with
        // dark modules at 0 and light at 255, and the chroma bytes after it stay zero.
        byte[] yuv = new byte[300 * 300 * 3 / 2];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                yuv[y * 300 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        ZbarManager manager = new ZbarManager();
        String scanned = manager.decode(yuv, 300, 300, true, 0, 0, 300, 300);
        assertEquals(json, new String(Security.getInstance().DecryptMsg(scanned), UTF_8));
        // A frame with no code in it gives no result.
        assertNull(manager.decode(new byte[300 * 300 * 3 / 2], 300, 300, false, 0, 0, 0, 0));
    }
}
