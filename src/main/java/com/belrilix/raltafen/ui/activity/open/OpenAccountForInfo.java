/*
 * Collects the account holder's name and 18-character ID number, checks the number, and starts
 * OpenAccountForBank for a result with both values. The name field takes at most 8 Chinese
 * characters, and one shared text watcher enables the next button only while both fields hold
 * text. On every resume the current user is checked; if the account is already open, both fields
 * are filled from the user and made read-only. A RESULT_CLOSE result calls finishActivity, while
 * RESULT_REFRESH reloads user data and then refills the fields.
 */
package com.belrilix.raltafen.ui.activity.open;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.raltafen.util.ToastUtils;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.account.request.UserInfoLoader;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.widget.AccountEditText;
import com.belrilix.raltafen.widget.dialog.ConfirmDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 开户的页面
 */
public class OpenAccountForInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Result codes checked in onActivityResult; 1 and 2 do not clash with the platform's RESULT_OK
     * (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_CLOSE = 1;
    public static final int RESULT_REFRESH = 2;
    private static final String TAG = OpenAccountForInfo.class.getSimpleName();

    private EditText nameEdit;
    private AccountEditText identityEdit;
    private View nextButton;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.open_account_info_layout);
        bindViews();
    }

    private void bindViews() {
        View backView = findViewById(R.id.open_message_back);
        nameEdit = (EditText) findViewById(R.id.open_message_edit_name);
        identityEdit = (AccountEditText) findViewById(R.id.open_message_edit_identity);
        nextButton = findViewById(R.id.open_message_next);

        backView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        /**
         * 设置输入的最大长度为8，只允许输入汉字
         */
        nameEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(8),
                new InputFilter() {

                    // source is the text being inserted. For a deletion it is empty, which also
                    // fails the pattern, but returning an empty string still lets the deletion
                    // through. A pasted chunk containing any non-Chinese character is dropped
                    // whole, and returning null keeps the insertion as typed.
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        //如果输入的不全是汉字，则返回空字符串不让输入
                        if(!source.toString().matches("[\u4E00-\u9FA5]+")) {
                            return "";
                        }
                        return null;
                    }
                },
        });


        FormTextWatcher textWatcher = new FormTextWatcher();
        nameEdit.addTextChangedListener(textWatcher);
        identityEdit.addTextChangedListener(textWatcher);
    }


    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
        // Refills the fields each time the screen comes back to the foreground, including on
        // return from OpenAccountForBank.
        loadUserInfo();
    }

    private void loadUserInfo() {
        UserBean user = RaltaFenApplication.getCurrentUser();
        if(user != null && user.isOpen()) {
            nameEdit.setText(user.getTrueName());
            // A null key listener stops keyboard editing, so an opened account's name and ID
            // cannot be changed here; setting the text also fires the watcher, which enables the
            // next button.
            nameEdit.setKeyListener(null);

            identityEdit.setText(user.getIdCard());
            identityEdit.setKeyListener(null);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_message_back:
                confirmAbandon();
                break;
            case R.id.open_message_next:
                submit();
                break;
        }
    }

    private void submit() {

        String name = nameEdit.getText().toString();
        String identity = identityEdit.getTextWithinSpace();

        Intent intent;
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(identity)) {
            // Anything shorter than 18 characters is rejected here; longer input is caught by the
            // pattern below, which requires exactly 17 digits followed by a digit, X or x.
            if(identity.length() < 18) {
                ToastUtils.showShort("请填写正确的身份证号码");
                return;
            }

            Pattern p = Pattern.compile("^[0-9]{17}([0-9]|X|x)$");
            Matcher m = p.matcher(identity);
            if (m.matches() == false) {
                ToastUtils.showShort("请填写正确的身份证号码");
                return;
            }

            //将字符串中字母x转换大写
            if(String.valueOf(identity.charAt(17)).equals("x")){
                // The check-code table holds an uppercase X and the comparison is case-sensitive,
                // so a trailing x must be uppercased before the checksum; the uppercased number is
                // also the one passed on.
                StringBuilder builder = new StringBuilder(identity);
                builder.replace(17, 18, "X");
                identity = builder.toString();
            }
            //计算出比较身份证号码的最后一位
            boolean identityVerify = isValidIdentity(identity);
            if(!identityVerify) {
                ToastUtils.showShort("请填写正确的身份证号码");
                return;
            }

            intent = new Intent(this, OpenAccountForBank.class);
            intent.putExtra("name", name);
            intent.putExtra("identity", identity);

            startActivityForResult(intent, 0);
        } else {
            ToastUtils.showShort("内容不能为空");
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the on-screen back view instead of
        // closing at once.
        confirmAbandon();
    }

    private void confirmAbandon() {
        ConfirmDialog dialog = new ConfirmDialog(this, "确定要放弃开户吗?");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                finishActivity();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_CLOSE) {
            finishActivity();
        } else if(resultCode == RESULT_REFRESH) {
            // Reloads the user through UserInfoLoader; on success loadUserInfo refills and locks
            // the fields.
            loadBankList();
        }
    }

    private void loadBankList() {
        UserInfoLoader loader = UserInfoLoader.getInstance();
        // The listener is set on the shared loader instance before load starts; on failure
        // finishActivity is called after the toast.
        loader.setListener(new UserInfoLoader.UserInfoListener() {
            @Override
            public void onResult(boolean success, String errorInfo) {
                if(success) {
                    loadUserInfo();
                } else {
                    ToastUtils.showLong("加载数据失败");
                    finishActivity();
                }
            }
        });
        loader.load(this);
    }


    class FormTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Editable name = nameEdit.getText();
            Editable identity = identityEdit.getText();

            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(identity)) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }

        }
    }

    /**
     * Checks the 18th character against a check code computed from the first 17 digits. Each digit
     * is multiplied by its weight in Wi, the products are summed, and sum % 11 picks the expected
     * code from lastCode. For example, a sum of 189 gives 189 % 11 = 2, so the last character must
     * be X. Expects a string that already matches the 17-digit pattern and uses an uppercase X,
     * since parseInt runs on each of the first 17 characters.
     */
    private boolean isValidIdentity(String identity){
        boolean identity_verify=false;

        //加权因子
        Integer[] Wi = new Integer[]{ 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
        //校验码
        String[] lastCode = new String[] { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };

        int sum = 0;
        for(int i=0; i<17; i++){
            int tmp = Integer.parseInt(identity.substring(i, i+1));
            sum += tmp * Wi[i];
        }
        String last = lastCode[sum%11];
        String trCode = identity.substring(17);
        if(trCode.equals(last)){
            identity_verify=true;
        }else{
            identity_verify=false;
        }

        return identity_verify;
    }

    @Override
    protected void onPause() {
        // Pairs with StatService.onResume in onResume so the analytics library sees where each
        // visit starts and ends.
        StatService.onPause(this);
        super.onPause();
    }
}
