/*
 * Renders text as a QR code bitmap, optionally pastes a logo over its centre, and writes the
 * result to a file as JPEG. saveQrCode encodes the text with ZXing into a BitMatrix and paints it
 * into an ARGB pixel array. It passes that bitmap to mergeLogo when a logo is given, then
 * compresses it to the path. A null bitmap or a caught encoding or I/O error makes it return
 * false.
 */
package com.fenvilin.letalk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

    /**
     * 生成二维码（可带logo），以JPEG格式保存到saveUrl，成功返回true
     */
    public static boolean saveQrCode(String content, int width, int hight, Bitmap logo, String saveUrl) {
        try {
            // Null or empty text is rejected before ZXing is called. A non-positive width or
            // height instead raises an exception outside the two caught types, and that exception
            // reaches the caller.
            if (content == null || "".equals(content)) {
                return false;
            }

            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置编码
            // Level H is the strongest error-correction level, so the code still decodes when the
            // centred logo hides some modules.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成二维码矩阵信息
            BitMatrix bitMatrix = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, width, hight, hints);
            // Pixels are stored row by row, so (x, y) maps to y * width + x. With width 300, the
            // point (5, 2) lands at index 605.
            int[] pixels = new int[width * hight];
            //开始利用二维码数据创建Bitmap图片，有数据的点设为0xff4ea375，其余设为白色（0xffffffff）
            for (int y = 0; y < hight; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff4ea375;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap qrBitmap = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, hight);

            //如果传进来的logo不为空，那就是带logo的二维码
            if (logo != null) {
                qrBitmap = mergeLogo(qrBitmap, logo);
            }
            // Only mergeLogo can produce null here, through its zero-size check or a drawing
            // failure.
            if (qrBitmap == null) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(saveUrl)) {
                // The boolean from compress becomes the method result, and try-with-resources
                // closes the stream even when compress fails.
                return qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     *     将logo嵌入到二维码的中间
     *     二维码为空或宽高为0时返回null；logo为空或宽高为0时直接返回二维码。logo缩放到二维码宽度的五分之一，
     * 用Canvas将二维码和logo都绘制到imgBitmap上，返回
     *
     */

    private static Bitmap mergeLogo(Bitmap bitmap, Bitmap logo) {
        if (bitmap == null) {
            return null;
        }
        if (logo == null) {
            return bitmap;
        }
        //获取图片的宽高
        int qrWidth = bitmap.getWidth();
        int qrHeight = bitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bitmap;
        }
        //logo缩放

        float scaleFactor = qrWidth * 1.0f / 5 / logoWidth;
        Bitmap imgBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas cv = new Canvas(imgBitmap);
            cv.drawBitmap(bitmap, 0, 0, null);
            // Scaling leaves the pivot fixed, and the logo's own centre sits at the code centre,
            // so the shrunken logo stays centred.
            cv.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
            cv.drawBitmap(logo, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
        } catch (Exception e) {
            // A failure while drawing becomes a null result, which saveQrCode reports as false.
            imgBitmap = null;
            e.getStackTrace();
        }

        return imgBitmap;

    }


}
