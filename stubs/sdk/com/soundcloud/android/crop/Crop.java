/*
 * Stand-in for com.soundcloud.android.crop.Crop (android-crop) with the (obfuscated) names this app
 * calls: of(source, output), a(maxX, maxY) for the largest size, asSquare(), and a(activity), which
 * starts CropImageActivity for result under REQUEST_CROP (6709).
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;

    static final String ASPECT_X = "aspect_x";
    static final String ASPECT_Y = "aspect_y";
    static final String MAX_X = "max_x";
    static final String MAX_Y = "max_y";
    static final String ERROR = "error";

    private final Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * The cropped image is scaled down to fit maxX by maxY.
     */
    public Crop a(int maxX, int maxY) {
        cropIntent.putExtra(MAX_X, maxX);
        cropIntent.putExtra(MAX_Y, maxY);
        return this;
    }

    public Crop asSquare() {
        cropIntent.putExtra(ASPECT_X, 1);
        cropIntent.putExtra(ASPECT_Y, 1);
        return this;
    }

    public void a(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }
}
