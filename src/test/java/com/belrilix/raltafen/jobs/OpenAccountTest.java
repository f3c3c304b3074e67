/*
 * Robolectric tests for opening a trade account across the info screen (name and ID), the bank
 * screen (card, SMS code, signing) and the password screen, plus the screen shown once the account
 * is opened. Each test registers a fresh member through TraderSetup or MeSetup. It then either
 * walks in from the trade tab or builds one step's activity directly with the extras the previous
 * step would pass ("name", "identity", "pwd", "card"). Success cases check the server Store's
 * member record and the app's current user; validation cases click next with bad input, read the
 * latest toast, then confirm that no screen was started and nothing was stored.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.AppTestSupport.type;
import static com.belrilix.raltafen.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.open.OpenAccountChange;
import com.belrilix.raltafen.ui.activity.open.OpenAccountForBank;
import com.belrilix.raltafen.ui.activity.open.OpenAccountForInfo;
import com.belrilix.raltafen.ui.activity.open.OpenAccountForSuccees;
import com.belrilix.raltafen.ui.fragment.TradeOpenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.Store;

/**
 * Opening a trade account: name and ID, binding a bank and signing, setting the trade and fund
 * passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountTest {

    @Before
    public void setUp() {
        // Every test talks to the stub server, so it is switched on before each one.
        AppTestSupport.useServer();
    }

    private static Store.Member member(String mobile) {
        // Reads the server-side record directly, so assertions see what the server stored rather
        // than the app's copy.
        return AppTestSupport.SERVER.store().member(mobile);
    }

    @Test
    public void nameAndIdFromTheTradeTabLeadToTheBankStep() {
        TraderSetup.login(TraderSetup.register());
        final RaltafenActivity main = TraderSetup.tradeTab();
        // A registered member without a trade account is shown TradeOpenFragment on the trade tab,
        // and its open button starts the flow.
        TraderSetup.waitShown(main, TradeOpenFragment.class);
        main.findViewById(R.id.fragment_trade_open).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits because the start for result happens only after the click has been
                // handled.
                return shadowOf(main).peekNextStartedActivityForResult() != null;
            }
        });
        assertEquals(RaltafenActivity.TURN_OPEN, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        OpenAccountForInfo info = AppTestSupport.follow(main, OpenAccountForInfo.class);

        type(info, R.id.open_message_edit_name, "张三");
        // The ID is typed with spaces and a lowercase x; the extra checked below must equal
        // TraderSetup.ID_CARD, so the screen normalises the input before passing it on.
        type(info, R.id.open_message_edit_identity, "110105 19491231 002x");
        info.findViewById(R.id.open_message_next).performClick();

        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(OpenAccountForBank.class.getName(), next.getComponent().getClassName());
        assertEquals("张三", next.getStringExtra("name"));
        assertEquals(TraderSetup.ID_CARD, next.getStringExtra("identity"));
    }

    @Test
    public void idRulesAndTheNameFilter() {
        TraderSetup.login(TraderSetup.register());
        OpenAccountForInfo info = AppTestSupport.open(OpenAccountForInfo.class, null);
        EditText name = (EditText) info.findViewById(R.id.open_message_edit_name);
        EditText id = (EditText) info.findViewById(R.id.open_message_edit_identity);

        name.setText("Zhang");
        // The name filter drops the Latin input entirely, leaving the field empty, so next is
        // refused for empty content.
        assertEquals("", name.getText().toString());
        id.setText(TraderSetup.ID_CARD);
        info.findViewById(R.id.open_message_next).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        name.setText("张三丰张三丰张三丰");
        // Nine characters typed are cut to eight.
        assertEquals("张三丰张三丰张三", name.getText().toString());
        // Both an 18-digit number and a 14-digit number are refused with the same toast.
        id.setText("110105194912310021");
        info.findViewById(R.id.open_message_next).performClick();
        assertEquals("请填写正确的身份证号码", ShadowToast.getTextOfLatestToast());
        id.setText("11010519491231");
        info.findViewById(R.id.open_message_next).performClick();
        assertEquals("请填写正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // Null shows no refused attempt started the bank step.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    private OpenAccountForBank bankStep(String mobile) {
        TraderSetup.login(mobile);
        // Builds the bank step with the extras the info step passes, skipping the info screen.
        Intent intent = new Intent(RaltaFenApplication.getApplication(), OpenAccountForBank.class)
                .putExtra("name", "李四").putExtra("identity", TraderSetup.ID_CARD);
        return Robolectric.buildActivity(OpenAccountForBank.class, intent).setup().get();
    }

    @Test
    public void bindingABankSignsTheAccountAndOpensThePasswordStep() {
        final String mobile = TraderSetup.register();
        OpenAccountForBank bank = bankStep(mobile);
        GridView grid = (GridView) bank.findViewById(R.id.open_bank_grid);
        assertTrue(grid.getAdapter().getCount() > 0);
        // A null view is enough for the grid's item handler; the selected bank's name is read
        // afterwards and must be what the server stores.
        grid.performItemClick(null, 0, 0);
        String bankName = text(bank, R.id.select_bank_name);
        // The card is typed with spaces and must be stored without them (see bankcardid below).
        type(bank, R.id.open_bank_card, "6222 0202 0011 2230");
        type(bank, R.id.open_bank_mobile, mobile);

        bank.findViewById(R.id.open_bank_get_identity).performClick();
        waitForToast("发送成功,请查收短信");
        // Right after a successful send the button shows the start of a 60-second countdown.
        assertEquals("60秒", text(bank, R.id.open_bank_get_identity));
        // The stub server keeps the last code it issued per mobile and purpose, here "sign".
        String code = AppTestSupport.SERVER.store().lastSmsCode(mobile, "sign");

        ((CheckBox) bank.findViewById(R.id.open_bank_checked)).setChecked(true);
        ((CheckBox) bank.findViewById(R.id.open_bank_checked_zst)).setChecked(true);
        type(bank, R.id.open_bank_identity, code);
        bank.findViewById(R.id.open_bank_next).performClick();
        // Signing ends with the bank screen finishing; it opens the password step and returns
        // RESULT_CLOSE.
        AppTestSupport.waitForFinish(bank, 200);

        assertEquals("签约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(OpenAccountChange.class.getName(),
                shadowOf(bank).getNextStartedActivity().getComponent().getClassName());
        assertEquals(OpenAccountForInfo.RESULT_CLOSE, shadowOf(bank).getResultCode());
        Store.Member m = member(mobile);
        assertTrue(m.signed);
        assertEquals("李四", m.truename);
        assertEquals(TraderSetup.ID_CARD, m.idcard);
        assertEquals("6222020200112230", m.bankcardid);
        assertEquals(bankName, m.bank);
        // The server assigns a trader id when the account is signed.
        assertFalse(m.traderId.isEmpty());
    }

    @Test
    public void cardAndCodeMistakesAreRefused() {
        String mobile = TraderSetup.register();
        OpenAccountForBank bank = bankStep(mobile);
        type(bank, R.id.open_bank_mobile, mobile);
        // A 16-digit card and a 12-digit card are refused with different toasts, and neither sends
        // a code.
        type(bank, R.id.open_bank_card, "6222020200112233");
        bank.findViewById(R.id.open_bank_get_identity).performClick();
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.open_bank_card, "622202020011");
        bank.findViewById(R.id.open_bank_get_identity).performClick();
        assertEquals("银行卡长度不正确", ShadowToast.getTextOfLatestToast());

        ((CheckBox) bank.findViewById(R.id.open_bank_checked)).setChecked(true);
        // With only the first box checked, next is refused until the second confirmation box is
        // checked too.
        bank.findViewById(R.id.open_bank_next).performClick();
        assertEquals("请先阅读浙商存管通确认书", ShadowToast.getTextOfLatestToast());
        ((CheckBox) bank.findViewById(R.id.open_bank_checked_zst)).setChecked(true);
        bank.findViewById(R.id.open_bank_next).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.open_bank_identity, "123456");
        bank.findViewById(R.id.open_bank_next).performClick();
        // A code typed when none was requested is refused with its own toast, and the member stays
        // unsigned.
        assertEquals("短信验证为空", ShadowToast.getTextOfLatestToast());
        assertFalse(member(mobile).signed);
    }

    @Test
    public void aWrongSmsCodeIsShownAndLeavesTheAccountUnsigned() {
        String mobile = TraderSetup.register();
        OpenAccountForBank bank = bankStep(mobile);
        type(bank, R.id.open_bank_card, TraderSetup.BANK_CARD);
        type(bank, R.id.open_bank_mobile, mobile);
        bank.findViewById(R.id.open_bank_get_identity).performClick();
        waitForToast("发送成功,请查收短信");
        ((CheckBox) bank.findViewById(R.id.open_bank_checked)).setChecked(true);
        ((CheckBox) bank.findViewById(R.id.open_bank_checked_zst)).setChecked(true);
        String code = AppTestSupport.SERVER.store().lastSmsCode(mobile, "sign");
        // Picks a code certain to differ from the issued one: "111111" if the server issued
        // "000000", otherwise "000000".
        type(bank, R.id.open_bank_identity, code.equals("000000") ? "111111" : "000000");
        bank.findViewById(R.id.open_bank_next).performClick();
        waitForToast("短信验证码不正确");
        assertFalse(member(mobile).signed);
        assertEquals("", member(mobile).traderId);
        // The screen stays open after the wrong code so the user can retry.
        assertFalse(bank.isFinishing());
    }

    @Test
    public void settingBothPasswordsShowsSuccessAndEnablesTheTradeLogin() {
        String mobile = TraderSetup.signedMember();
        TraderSetup.login(mobile);
        OpenAccountChange change = AppTestSupport.open(OpenAccountChange.class, null);
        type(change, R.id.open_change_trade_pwd, "abc12345");
        type(change, R.id.open_change_trade_pwd_repeat, "abc12345");
        type(change, R.id.open_change_money_pwd, "135790");
        type(change, R.id.open_change_money_pwd_repeat, "135790");
        change.findViewById(R.id.open_change_sure).performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The success dialog is recognised by its cancel_dialog_text view, since other
                // dialogs may also be the latest.
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.cancel_dialog_text) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您修改成功!", ((TextView) dialog.findViewById(R.id.cancel_dialog_text)).getText().toString());
        assertEquals("abc12345", member(mobile).tradePwd);
        assertEquals("135790", member(mobile).fundPwd);
        // After saving, the app's current user carries the trader id the server assigned.
        assertEquals(member(mobile).traderId, RaltaFenApplication.getCurrentUser().getTradeId());

        dialog.findViewById(R.id.cancel_dialog_sure).performClick();
        // The screen finishes after a delay; 1100 ms of looper time passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(change.isFinishing());
    }

    @Test
    public void passwordRulesAreCheckedBeforeSending() {
        String mobile = TraderSetup.signedMember();
        TraderSetup.login(mobile);
        OpenAccountChange change = AppTestSupport.open(OpenAccountChange.class, null);
        EditText trade = (EditText) change.findViewById(R.id.open_change_trade_pwd);
        EditText trade2 = (EditText) change.findViewById(R.id.open_change_trade_pwd_repeat);
        EditText fund = (EditText) change.findViewById(R.id.open_change_money_pwd);
        EditText fund2 = (EditText) change.findViewById(R.id.open_change_money_pwd_repeat);

        // Each click fixes one rule, so the toasts follow the order of the checks: empty, trade
        // length 6 to 10, trade repeat, fund six digits, fund repeat.
        change.findViewById(R.id.open_change_sure).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        trade.setText("12345");
        trade2.setText("12345");
        fund.setText("135790");
        fund2.setText("135790");
        change.findViewById(R.id.open_change_sure).performClick();
        assertEquals("交易密码长度在6到10位", ShadowToast.getTextOfLatestToast());
        trade.setText("123456");
        change.findViewById(R.id.open_change_sure).performClick();
        assertEquals("交易密码不一致", ShadowToast.getTextOfLatestToast());
        trade2.setText("123456");
        fund.setText("13579");
        change.findViewById(R.id.open_change_sure).performClick();
        assertEquals("资金密码为6位数字", ShadowToast.getTextOfLatestToast());
        fund.setText("135791");
        change.findViewById(R.id.open_change_sure).performClick();
        assertEquals("资金密码不一致", ShadowToast.getTextOfLatestToast());
        // Null tradePwd shows no attempt reached the server.
        assertNull(member(mobile).tradePwd);
    }

    /** The account-opened screen shows digits 13 to 18 of the card as the new trade password, which then logs in. */
    @Test
    public void theOpenedScreenSetsTheTradePasswordFromTheCard() {
        // MeSetup.tradingMember gives a member whose trade account is already open; the card
        // passed has 18 digits.
        final UserBean user = MeSetup.tradingMember();
        Intent intent = new Intent(RaltaFenApplication.getApplication(), OpenAccountForSuccees.class)
                .putExtra("pwd", MeSetup.TRADE_PWD).putExtra("card", "622202020011223045");
        OpenAccountForSuccees done = AppTestSupport.open(OpenAccountForSuccees.class, intent);
        assertEquals(user.getTradeId(), text(done, R.id.open_success_traderId));
        // Digits 13 to 18 of "622202020011223045" are "223045", shown as the new trade password.
        assertEquals("223045", text(done, R.id.open_success_traderPwd));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen sets the password on the server after it opens, so the test waits
                // until the Store holds it.
                return "223045".equals(member(user.getMobile()).tradePwd);
            }
        });
        // STATE "0" from the trade login shows the new password works.
        assertEquals("0", AppTestSupport.tradeLogin(user.getTradeId(), "223045").optString("STATE"));
    }
}
