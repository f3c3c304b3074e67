/*
 * Loads images with a two-pass decode: the first pass only measures the image, and the second
 * loads it downsampled by a power of two. Writes bitmaps as JPEG files, creating missing parent
 * directories first.
 */
package com.raltafen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类说明：图片文件读写
 */
public class BitmapUtils {
    /**
     * decodeFile shrinks images whose longer side exceeds this, by powers of two.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 读取图片文件，过大的图片按2的幂缩小；不是图片或读取失败返回null
     */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass fills only outWidth and outHeight and allocates no pixels. For a missing or
        // non-image file both stay -1, the loop never runs, and the second decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: for a 4000x3000 image, 4000/1 and 4000/2 both exceed 1280 but 4000/4 = 1000
        // does not, so sample is 4 and the result is 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把图片以JPEG格式写到path，返回该文件；bitmap为null或写入失败返回null
     */
    public static File saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 90 of 100. When compress returns false, null is returned, although the
            // file has already been created by the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
