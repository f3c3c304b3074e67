/*
 * A bottom dialog for choosing where a picture comes from: the camera, the album, or cancel. The
 * owner passes a listener to the constructor. onCreate stretches the window to the full display
 * width and anchors it to the bottom. Each button forwards to the matching listener method, and
 * every button closes the dialog.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrilix.raltafen.R;

/**
 * 类 <code>PictureDialog</code>选择照片的Dialog
 */
public class PictureDialog extends Dialog implements View.OnClickListener {
    /**
     * May be null; each click checks it before calling, and the dialog closes either way.
     */
    private PictureDialogListener listener;

    public PictureDialog(Context context, PictureDialogListener listener) {
        super(context, R.style.purchase_dialog_style);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_picture_dialog);
        Window window = getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Full display width in pixels; the factor of 1.0 leaves it unchanged.
        lp.width = (int) (display.getWidth() * 1.0);
        window.setAttributes(lp);
        // A tap outside closes the dialog without calling the listener, just like the cancel
        // button.
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        View cameraView = findViewById(R.id.person_picture_camera);
        View galeryView = findViewById(R.id.person_picture_galery);
        View cancelView = findViewById(R.id.person_picture_cancel);

        cameraView.setOnClickListener(this);
        galeryView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_picture_camera:
                if (listener != null) {
                    listener.onDialogPhoto();
                }
                this.dismiss();
                break;
            case R.id.person_picture_galery:
                if (listener != null) {
                    listener.onDialogAlbum();
                }
                this.dismiss();
                break;
            case R.id.person_picture_cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The owner implements this to start the camera or the album picker; each button click calls
     * one method, just before the dialog closes.
     */
    public interface PictureDialogListener {
        /**
         * 启动照相回调
         */
        public void onDialogPhoto();

        /**
         * 启动相册选择回调
         */
        public void onDialogAlbum();
    }

}
