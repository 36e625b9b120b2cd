package com.fenvilin.letalk.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 从 YUV420SP 图像中识别二维码/条码（识别由 ZXing 完成）。
 */
public class ZbarManager {

    /**
     * Decodes the code in a YUV420SP frame, reading only its luminance plane. With isCrop the
     * rectangle (x, y, cwidth, cheight) is scanned, otherwise the whole frame.
     *
     * @return the text of the code, or null when none is found
     */
    public String decode(byte[] data, int width, int height, boolean isCrop, int x, int y, int cwidth, int cheight) {
        PlanarYUVLuminanceSource source = isCrop
                ? new PlanarYUVLuminanceSource(data, width, height, x, y, cwidth, cheight, false)
                : new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return new MultiFormatReader().decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            // A saved code image (QrCodeHelper decodes those) holds nothing but the code, which
            // the pure-barcode reading finds when the finder-pattern search misses it.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                return new MultiFormatReader().decode(bitmap, hints).getText();
            } catch (ReaderException pure) {
                return null;
            }
        }
    }
}
