/*
 * Robolectric tests cover the trade-account info screen and the four password flows: changing or
 * resetting the trade password and changing or resetting the fund password. Most tests start from
 * MeSetup.tradingMember, which opens a signed trade account and logs in to the exchange, so the
 * user carries a trade token. Each test checks the screen's text and toasts, then reads the member
 * record in the server Store to confirm what changed there. For the trade password it also tries
 * exchange logins with the old and new passwords. The helpers change and enterSmsCode hold the
 * shared click sequences, and SUCCESS_DELAY lets the screens' delayed finish run.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.person.information.NanInformationActivity;
import com.belrilix.raltafen.ui.activity.person.information.NanMoneyChangeActivity;
import com.belrilix.raltafen.ui.activity.person.information.NanMoneyResetActivity;
import com.belrilix.raltafen.ui.activity.person.information.NanTradeChangeActivity;
import com.belrilix.raltafen.ui.activity.person.information.NanTradeResetActivity;
import com.raltafen.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** The trade account info screen and changing / resetting the trade and fund passwords. */
@RunWith(RobolectricTestRunner.class)
public class MeTradeAccountJobsTest {

    @Before
    public void setUp() {
        // Clears the logged-in user so each test builds its own member.
        MeSetup.before();
    }

    /** Me tab -> 个人信息更改 -> NanInformationActivity. */
    private static NanInformationActivity openInformation() {
        // The Me tab must be shown first; the 个人信息更改 item lives in its content.
        RaltafenActivity main = MeSetup.meTab();
        main.findViewById(R.id.person_content_item_genggai).performClick();
        // Returns the NanInformationActivity the click started, so tests act on it rather than on
        // the main screen.
        return AppTestSupport.follow(main, NanInformationActivity.class);
    }

    /**
     * The order is old password, new, new again, then the confirm button; change reads the fields
     * by these indexes.
     */
    private static final int[] TRADE_CHANGE = {R.id.change_trade_password_0, R.id.change_trade_password_1,
            R.id.change_trade_password_2, R.id.change_trade_sure};
    /**
     * Same layout as TRADE_CHANGE, for the fund password screen.
     */
    private static final int[] FUND_CHANGE = {R.id.change_money_password_0, R.id.change_money_password_1,
            R.id.change_money_password_2, R.id.change_money_sure};

    /** Past the screens' 1 s delayed success step. */
    private static final long SUCCESS_DELAY = 1100;

    /** Types the old password and the new one twice into a change screen's fields, then confirms. */
    private static void change(Activity screen, int[] fields, String old, String fresh, String again) {
        type(screen, fields[0], old);
        type(screen, fields[1], fresh);
        type(screen, fields[2], again);
        // No waiting here: a local refusal shows its toast at once, while a server answer must be
        // awaited by the caller.
        screen.findViewById(fields[3]).performClick();
    }

    /** Waits for the SMS code the server sent for the purpose, types it, confirms and waits for the screen to close. */
    private static void enterSmsCode(Activity screen, String mobile, String purpose, int input, int sure) {
        // The code is read from what the server stored for this mobile and purpose, so the test
        // never guesses it.
        type(screen, input, AppTestSupport.waitForSmsCode(mobile, purpose));
        screen.findViewById(sure).performClick();
        // The screen closes only after its delayed success step, so the wait must outlast
        // SUCCESS_DELAY.
        AppTestSupport.waitForFinish(screen, SUCCESS_DELAY);
    }

    private static boolean tradeLoginWorks(UserBean user, String pwd) {
        // A "0" STATE means the exchange accepted the password; on success MeSetup.tradeLogin also
        // overwrites the user's trade token.
        return "0".equals(MeSetup.tradeLogin(user, pwd).optString("STATE"));
    }

    /** The trade id; a long press copies the firm bank number. */
    @Test
    public void tradeAccountInfo() {
        UserBean user = MeSetup.tradingMember();
        NanInformationActivity info = openInformation();
        // The account line is the trade id followed by the exchange's name in brackets.
        assertEquals(user.getTradeId() + "(南交所)",
                text(info, R.id.nan_information_account));
        // The expected bank number comes from the server's member record, which is where the app
        // loaded it from.
        String firmBankNo = MeSetup.store().member(user.getMobile()).firmbankno;
        assertEquals(firmBankNo + "(长按可复制)", text(info, R.id.nan_firm_bank_no));

        // The long press goes on the message row, not on the text view that shows the number.
        info.findViewById(R.id.nan_firm_bank_no_message).performLongClick();
        assertEquals("复制成功", MeSetup.toast());
        ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the bare number without the 长按可复制 hint.
        assertEquals(firmBankNo, clip.getText().toString());
    }

    /** Unsigned members only get a toast; signed without an exchange login the change screens are refused. */
    @Test
    public void tradeAccountInfoGates() {
        MeSetup.loggedInMember();
        RaltafenActivity main = MeSetup.meTab();
        // With no trade account the item only toasts 未开通交易账户 and opens nothing.
        main.findViewById(R.id.person_content_item_genggai).performClick();
        assertEquals("未开通交易账户", MeSetup.toast());

        // A second member replaces the logged-in user; clearing its token leaves it signed but not
        // logged in to the exchange.
        UserBean user = MeSetup.tradingMember();
        user.setTradeToken(null);
        NanInformationActivity info = openInformation();
        assertEquals("南交所账号还没登录", text(info, R.id.nan_information_account));
        // Changing the trade password is refused with a toast when there is no token.
        info.findViewById(R.id.nan_information_transaction_pass_modify).performClick();
        assertEquals("南交所账号还没登录", MeSetup.toast());
        info.findViewById(R.id.nan_information_capital_pass_reset).performClick();
        // Resetting the fund password still opens its screen without an exchange login.
        assertEquals(NanMoneyResetActivity.class.getName(), MeSetup.nextStarted(info).getComponent().getClassName());
    }

    /** 011032 changes the trade password; the saved passwords and the token are cleared. */
    @Test
    public void changeTradePassword() {
        UserBean user = MeSetup.tradingMember();
        // A saved trade password is planted so the test can see the success path clear it.
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_pass_key", MeSetup.TRADE_PWD);
        NanInformationActivity info = openInformation();
        info.findViewById(R.id.nan_information_transaction_pass_modify).performClick();
        NanTradeChangeActivity change = AppTestSupport.follow(info, NanTradeChangeActivity.class);

        change(change, TRADE_CHANGE, MeSetup.TRADE_PWD, "newtrade9", "newtrade9");
        AppTestSupport.waitForFinish(change, SUCCESS_DELAY);
        // After a change the user must log in again, so the token is dropped and the saved
        // password is emptied.
        assertEquals("交易密码修改成功,请重新登录", MeSetup.toast());
        assertNull(user.getTradeToken());
        assertEquals("", PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString("tran_pass_key"));
        assertEquals("newtrade9", MeSetup.store().member(user.getMobile()).tradePwd);
        // The old password now fails; the next line's successful login also puts a new token on
        // the user.
        assertFalse(tradeLoginWorks(user, MeSetup.TRADE_PWD));
        assertTrue(tradeLoginWorks(user, "newtrade9"));
    }

    /** Trade password change: empty fields, a mismatch, and a wrong old password are refused. */
    @Test
    public void changeTradePasswordMistakes() {
        UserBean user = MeSetup.tradingMember();
        NanTradeChangeActivity change = AppTestSupport.open(NanTradeChangeActivity.class, null);
        // An empty new password is refused on the screen before any request.
        change(change, TRADE_CHANGE, MeSetup.TRADE_PWD, "", "");
        assertEquals("内容不能为空", MeSetup.toast());

        // Matching is checked locally too, with its own toast text.
        change(change, TRADE_CHANGE, MeSetup.TRADE_PWD, "newtrade9", "newtrade8");
        assertEquals("密码不一直,请重新输入", MeSetup.toast());

        // A wrong old password passes the local checks and is refused by the server, so the toast
        // must be awaited.
        change(change, TRADE_CHANGE, "wrongold1", "newtrade9", "newtrade9");
        AppTestSupport.waitForToast("修改失败: 原交易密码不正确");
        // A failed change leaves the screen open, and the server keeps the original password.
        assertFalse(change.isFinishing());
        assertEquals(MeSetup.TRADE_PWD, MeSetup.store().member(user.getMobile()).tradePwd);
    }

    /** SMS code (vtype chgnjstpwd), then csrpme/resetpwd action=1 sets a new trade password. */
    @Test
    public void resetTradePasswordBySms() {
        UserBean user = MeSetup.tradingMember();
        final Store.Member member = MeSetup.store().member(user.getMobile());
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_pass_key", MeSetup.TRADE_PWD);
        NanInformationActivity info = openInformation();
        info.findViewById(R.id.nan_information_transaction_pass_reset).performClick();
        NanTradeResetActivity reset = AppTestSupport.follow(info, NanTradeResetActivity.class);

        type(reset, R.id.reset_trade_mobile_input, user.getMobile());
        reset.findViewById(R.id.reset_trade_sms_get).performClick();
        // Requesting a code starts a countdown, shown as 60秒 on the button.
        assertEquals("60秒", text(reset, R.id.reset_trade_sms_get));
        enterSmsCode(reset, member.mobile, "chgnjstpwd", R.id.reset_trade_sms_input, R.id.reset_trade_sure);
        assertEquals("交易密码重置成功,请查看短信", MeSetup.toast());
        assertEquals("", PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString("tran_pass_key"));
        // The server generates the new trade password; the test reads it from the member record to
        // log in with it.
        assertNotEquals(MeSetup.TRADE_PWD, member.tradePwd);
        assertFalse(tradeLoginWorks(user, MeSetup.TRADE_PWD));
        assertTrue(tradeLoginWorks(user, member.tradePwd));
    }

    /** Trade password reset: a short mobile and an empty code are refused locally, a wrong code by the server. */
    @Test
    public void resetTradePasswordMistakes() {
        UserBean user = MeSetup.tradingMember();
        NanTradeResetActivity reset = AppTestSupport.open(NanTradeResetActivity.class, null);
        // Seven digits is too short for a mobile, so no code is requested.
        type(reset, R.id.reset_trade_mobile_input, "1380000");
        reset.findViewById(R.id.reset_trade_sms_get).performClick();
        assertEquals("请填写正确的手机号码", MeSetup.toast());
        // Confirming with no code is refused locally.
        reset.findViewById(R.id.reset_trade_sure).performClick();
        assertEquals("验证码不能为空", MeSetup.toast());

        type(reset, R.id.reset_trade_mobile_input, user.getMobile());
        reset.findViewById(R.id.reset_trade_sms_get).performClick();
        // A code the server never sent reaches the server and is refused there; the trade password
        // stays unchanged.
        type(reset, R.id.reset_trade_sms_input, "000000x");
        reset.findViewById(R.id.reset_trade_sure).performClick();
        AppTestSupport.waitForToast("验证码不正确");
        assertEquals(MeSetup.TRADE_PWD, MeSetup.store().member(user.getMobile()).tradePwd);
    }

    /** 013003 changes the fund password. */
    @Test
    public void changeFundPassword() {
        UserBean user = MeSetup.tradingMember();
        NanInformationActivity info = openInformation();
        info.findViewById(R.id.nan_information_capital_pass_modify).performClick();
        NanMoneyChangeActivity change = AppTestSupport.follow(info, NanMoneyChangeActivity.class);
        // New and repeated passwords match and have six digits, so only the server decides.
        change(change, FUND_CHANGE, MeSetup.FUND_PWD, "135790", "135790");
        AppTestSupport.waitForFinish(change, SUCCESS_DELAY);
        assertEquals("资金密码修改成功", MeSetup.toast());
        assertEquals("135790", MeSetup.store().member(user.getMobile()).fundPwd);
    }

    /** Fund password change: too short, and a wrong old password. */
    @Test
    public void changeFundPasswordMistakes() {
        UserBean user = MeSetup.tradingMember();
        NanMoneyChangeActivity change = AppTestSupport.open(NanMoneyChangeActivity.class, null);
        // Five digits is below the six-digit minimum, so the screen refuses before any request.
        change(change, FUND_CHANGE, MeSetup.FUND_PWD, "13579", "13579");
        assertEquals("资金密码不能少于6位", MeSetup.toast());

        // An old password that does not match is refused by the server, and the stored fund
        // password stays as it was.
        change(change, FUND_CHANGE, "111111", "135790", "135790");
        AppTestSupport.waitForToast("修改失败: 原资金密码不正确");
        assertEquals(MeSetup.FUND_PWD, MeSetup.store().member(user.getMobile()).fundPwd);
    }

    /** The member's own mobile, SMS code chgnjsbpwd, then resetpwd action=2 sets a new fund password. */
    @Test
    public void resetFundPasswordBySms() {
        UserBean user = MeSetup.tradingMember();
        final Store.Member member = MeSetup.store().member(user.getMobile());
        NanInformationActivity info = openInformation();
        info.findViewById(R.id.nan_information_capital_pass_reset).performClick();
        NanMoneyResetActivity reset = AppTestSupport.follow(info, NanMoneyResetActivity.class);

        type(reset, R.id.reset_money_mobile_input, user.getMobile());
        reset.findViewById(R.id.reset_money_sms_get).performClick();
        enterSmsCode(reset, member.mobile, "chgnjsbpwd", R.id.reset_money_sms_input, R.id.reset_money_sure);
        assertEquals("资金密码重置成功,请查看短信", MeSetup.toast());
        assertNotEquals(MeSetup.FUND_PWD, member.fundPwd);
        // The reset fund password is six digits, and the trade password is untouched.
        assertTrue(member.fundPwd.matches("\\d{6}"));
        assertEquals(MeSetup.TRADE_PWD, member.tradePwd);
    }

    /** Fund password reset: another mobile than the member's is refused before any SMS is sent. */
    @Test
    public void resetFundPasswordOtherMobile() {
        UserBean user = MeSetup.tradingMember();
        NanMoneyResetActivity reset = AppTestSupport.open(NanMoneyResetActivity.class, null);
        // Another registered member's mobile, so the number is valid but is not this user's.
        String other = MeSetup.registerMember();
        type(reset, R.id.reset_money_mobile_input, other);
        reset.findViewById(R.id.reset_money_sms_get).performClick();
        assertEquals("手机号码有误", MeSetup.toast());
        // Waiting 300 ms gives any stray request time to reach the server before the absence of
        // codes is checked.
        AppTestSupport.settle(300);
        assertNull(MeSetup.store().lastSmsCode(other, "chgnjsbpwd"));
        // The button keeps its 获取验证码 text, so no countdown started.
        assertEquals("获取验证码", text(reset, R.id.reset_money_sms_get));
        // No code was stored for the user's own mobile either.
        assertNull(MeSetup.store().lastSmsCode(user.getMobile(), "chgnjsbpwd"));
    }
}
