/*
 * Stand-in for com.soundcloud.android.crop.CropImageActivity (android-crop): crops the image in
 * the intent's data without asking the user: the centred largest area of the requested aspect,
 * scaled down to the requested largest size, written to the EXTRA_OUTPUT uri (PNG for a .png name,
 * JPEG otherwise). Returns RESULT_OK with that uri, or Crop.RESULT_ERROR with the error.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /**
     * The library's activity shows a crop frame and waits for the user, so a back press can
     * cancel. Here the result is set and the activity finishes inside onCreate, so no cancel ever
     * comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap source = decode(intent.getData());
            Bitmap cropped = crop(source, intent.getIntExtra(Crop.ASPECT_X, 0), intent.getIntExtra(Crop.ASPECT_Y, 0),
                    intent.getIntExtra(Crop.MAX_X, 0), intent.getIntExtra(Crop.MAX_Y, 0));
            save(cropped, output);
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.ERROR, e));
        }
        finish();
    }

    private Bitmap decode(Uri source) throws Exception {
        InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
                : getContentResolver().openInputStream(source);
        try {
            // Unlike the library, the image is decoded at full size with no sampling down, and no
            // EXIF rotation is applied.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private static Bitmap crop(Bitmap source, int aspectX, int aspectY, int maxX, int maxY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float scale = Math.min(maxX * 1f / width, maxY * 1f / height);
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        return result;
    }

    private void save(Bitmap bitmap, Uri output) throws Exception {
        OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output);
        try {
            boolean png = output.getPath() != null && output.getPath().toLowerCase().endsWith(".png");
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
