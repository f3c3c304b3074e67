package com.belrilix.raltafen.ui.activity.home.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the photos picked for the three image slots of a new bill, packed from slot 0 on. One
 * more slot than there are photos is shown (the "add" slot), up to three. An empty slot reads as
 * the placeholder through getPhoto and as null through findPhoto.
 */
public class PhotoHolder {
    private static final int MAX_PHOTOS = 3;

    private final Bitmap placeholder;
    private final List<Bitmap> photos = new ArrayList<>();

    public PhotoHolder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Puts a photo into a slot: it replaces the photo there, or is added after the last photo. A
     * null bitmap (an image that could not be read) leaves the slots as they are.
     */
    public void setPhoto(int index, Bitmap bitmap) {
        if (bitmap == null || index < 0 || index >= MAX_PHOTOS) {
            return;
        }
        if (index < photos.size()) {
            photos.set(index, bitmap);
        } else {
            photos.add(bitmap);
        }
    }

    public Bitmap getPhoto(int index) {
        Bitmap photo = findPhoto(index);
        return photo == null ? placeholder : photo;
    }

    public Bitmap findPhoto(int index) {
        return index >= 0 && index < photos.size() ? photos.get(index) : null;
    }

    /**
     * Removes the photo of a slot; the photos after it move up one slot.
     */
    public void removePhoto(int index) {
        if (index >= 0 && index < photos.size()) {
            photos.remove(index);
        }
    }

    public int getPhotoCount() {
        return photos.size();
    }

    public int getShowCount() {
        return Math.min(photos.size() + 1, MAX_PHOTOS);
    }

    public void release() {
        for (Bitmap photo : photos) {
            if (!photo.isRecycled()) {
                photo.recycle();
            }
        }
        photos.clear();
    }
}
