package com.belrilix.raltafen.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 账号输入框 (bank card, mobile, identity number): shows what is typed in groups of four
 * separated by spaces; getTextWithinSpace() gives the text without them.
 */
public class AccountEditText extends EditText {

    private static final int GROUP = 4;
    private boolean formatting = false;

    public AccountEditText(Context context) {
        super(context);
        init();
    }

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AccountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String text = s.toString();
                String raw = text.replace(" ", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < raw.length(); i++) {
                    if (i > 0 && i % GROUP == 0) {
                        grouped.append(' ');
                    }
                    grouped.append(raw.charAt(i));
                }
                if (grouped.toString().equals(text)) {
                    return;
                }
                // keep the cursor after the same character it followed before
                int cursor = getSelectionEnd();
                int charsBefore = 0;
                for (int i = 0; i < cursor && i < text.length(); i++) {
                    if (text.charAt(i) != ' ') {
                        charsBefore++;
                    }
                }
                int newCursor = charsBefore + (charsBefore > 0 ? (charsBefore - 1) / GROUP : 0);
                formatting = true;
                s.replace(0, s.length(), grouped.toString());
                formatting = false;
                if (newCursor > s.length()) {
                    newCursor = s.length();
                }
                if (cursor >= 0) {
                    setSelection(newCursor);
                }
            }
        });
    }

    /**
     * The text with the grouping spaces taken out.
     */
    public String getTextWithinSpace() {
        return getText().toString().replace(" ", "");
    }
}
