/*
 * Progress dialog that swaps the default look for its own layout on a transparent window and shows
 * a stored text message.
 */
package com.belrilix.raltafen.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.belrilix.raltafen.R;

public class LoadingDialog2 extends ProgressDialog {
    private String message;
    private TextView messageView;

    public LoadingDialog2(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        messageView = (TextView) findViewById(R.id.temp_progress_text);
        // The stored text is copied into the view only here, so it must be set before the dialog
        // is first created.
        messageView.setText(message);
    }

    public void setMessage(String text) {
        this.message = text;
    }
}
