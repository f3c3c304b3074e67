/*
 * Encodes a Bitmap as PNG into an in-memory byte array and can recycle the Bitmap afterwards.
 */
package com.belrilix.raltafen.ui.activity.share.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap图像工具类
 */

public class BitmapUtil {

    /**
     * Bitmap 转 byte[]
     * @param bitmap 图像
     * @param recycle 转换后是否释放图像
     * @return byte[]
     */
    public static byte[] compressToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Recycling happens after compress has written all the bytes. With recycle true, the
        // caller must not use the Bitmap again.
        if (recycle) {
            bitmap.recycle();
        }
        byte[] data = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
