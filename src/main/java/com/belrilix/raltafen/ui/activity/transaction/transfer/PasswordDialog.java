package com.belrilix.raltafen.ui.activity.transaction.transfer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrilix.raltafen.R;

/**
 * 资金密码输入Dialog. It holds a TransferPwdLayout; once the six digits of the fund password are in,
 * the dialog closes and hands the password to its listener.
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {

    private PasswordInputListener listener;

    public PasswordDialog(Context context) {
        super(context);
    }

    public void setPasswordInputListener(PasswordInputListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(this, R.layout.transfer_password_dialog);
        // The keyboard is shown for the password field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        findViewById(R.id.password_dialog_close).setOnClickListener(this);
        TransferPwdLayout pwdLayout = (TransferPwdLayout) findViewById(R.id.password_dialog_input);
        pwdLayout.setListener(new TransferPwdLayout.PwdCompleteListener() {
            @Override
            public void onComplete(String password) {
                dismiss();
                if (listener != null) {
                    listener.onPasswordInput(password);
                }
            }
        });
    }

    /**
     * 窗口适配: shows layout in dialog without a title, 90% of the screen width.
     */
    public static void setUp(Dialog dialog, int layout) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.password_dialog_close) {
            dismiss();
        }
    }

    /**
     * 资金密码输入完成
     */
    public interface PasswordInputListener {
        void onPasswordInput(String password);
    }
}
