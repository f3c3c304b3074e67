/*
 * Drives the account screens under Robolectric against the test server. Each test types into the
 * real views and clicks them, then checks the outcome in the server's Store, in the latest toast
 * or in the application's held user. The set-up step points the app at that server and clears the
 * current user, so every test starts logged out. Tests that need an existing member create one
 * with AppTestSupport.register. SMS codes are read back from the Store, since no message reaches a
 * phone, and filledRegister holds the steps shared by tests that need a register screen ready to
 * submit.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.AppTestSupport.type;
import static com.belrilix.raltafen.AppTestSupport.waitForToast;
import static com.belrilix.raltafen.AppTestSupport.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.person.PersonAccountActivity;
import com.belrilix.raltafen.ui.activity.person.login.ForgetPasswordActivity;
import com.belrilix.raltafen.ui.activity.person.login.LoginActivity;
import com.belrilix.raltafen.ui.activity.person.login.RegisterActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.Store;

/** Register, log in, reset the login password by SMS, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * One password for every member these tests create. At six characters it passes the length
     * check that refuses the five-character value in registerChecksEachFieldBeforeAskingTheServer.
     */
    private static final String PASS = "abc123";

    /**
     * The server's member, token and SMS records, read directly to see what the app's requests
     * changed.
     */
    private Store store;

    @Before
    public void connect() {
        store = AppTestSupport.SERVER.store();
        AppTestSupport.useServer();
        // Clears whatever user an earlier test left in the application's static state, so login
        // and logout checks start from no user.
        RaltaFenApplication.setUser(null);
    }

    // ------------------------------------------------------------------ register

    @Test
    public void registerFromTheGuideSendsACodeCreatesTheMemberAndLogsIn() {
        // The "guide" extra set to "register" makes the main screen start the register screen on
        // its own; follow then takes that started screen.
        RaltafenActivity main = Robolectric.buildActivity(RaltafenActivity.class,
                new Intent().putExtra("guide", "register")).setup().get();
        RegisterActivity reg = AppTestSupport.follow(main, RegisterActivity.class);
        String mobile = AppTestSupport.newMobile();
        type(reg, R.id.regist_mobile, mobile);
        reg.findViewById(R.id.regist_sms_get).performClick();
        // The button shows the 60-second countdown as soon as it is clicked, before any server
        // answer is awaited.
        assertEquals("60秒", text(reg, R.id.regist_sms_get));
        // The code is taken from the Store under the "reg" purpose, because the app gets no SMS in
        // a test.
        String code = AppTestSupport.waitForSmsCode(mobile, "reg");

        type(reg, R.id.regist_sms_input, code);
        type(reg, R.id.regist_pass, PASS);
        type(reg, R.id.regist_pass_repeat, PASS);
        ((CheckBox) reg.findViewById(R.id.regist_cb_agree)).setChecked(true);
        reg.findViewById(R.id.regist_go).performClick();
        AppTestSupport.waitForFinish(reg, 0);

        // The register screen logs the new member in after creating them, so the login toast is
        // the latest one.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Store.Member member = store.member(mobile);
        assertNotNull(member);
        assertEquals(PASS, member.pass);
        // A code is single use: once registration consumes it, the Store holds none for this
        // mobile and purpose.
        assertNull("the code is used up", store.lastSmsCode(mobile, "reg"));
        UserBean user = RaltaFenApplication.getCurrentUser();
        assertEquals(mobile, user.getMobile());
        // The held user's id matches the Store member, which shows the app took its user from the
        // server's answer rather than from the typed fields.
        assertEquals(member.id, user.getId());
    }

    @Test
    public void registerChecksEachFieldBeforeAskingTheServer() {
        RegisterActivity reg = AppTestSupport.open(RegisterActivity.class, null);
        // Ten digits, so the mobile check refuses the SMS request locally and the button stays
        // clickable, with no countdown started.
        type(reg, R.id.regist_mobile, "1380013800");
        reg.findViewById(R.id.regist_sms_get).performClick();
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.regist_sms_get).isClickable());

        // The local checks run in a fixed order: password length, then the repeat, then the code,
        // then the agreement box. Each step fixes the previous fault so the next check's toast is
        // the one shown.
        type(reg, R.id.regist_pass, "abc12");
        type(reg, R.id.regist_pass_repeat, "abc12");
        reg.findViewById(R.id.regist_go).performClick();
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.regist_pass, PASS);
        type(reg, R.id.regist_pass_repeat, "abc124");
        reg.findViewById(R.id.regist_go).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.regist_pass_repeat, PASS);
        // A five-digit code counts as not filled in. The six-digit one below passes this check
        // without the server being asked.
        type(reg, R.id.regist_sms_input, "12345");
        reg.findViewById(R.id.regist_go).performClick();
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.regist_sms_input, "123456");
        reg.findViewById(R.id.regist_go).performClick();
        assertEquals("请阅读协议", ShadowToast.getTextOfLatestToast());
        // An unticked agreement is the last local check, and like the others it leaves the screen
        // open.
        assertFalse(reg.isFinishing());

        reg.findViewById(R.id.regist_protocol).performClick();
        // The agreement link opens the web screen, which gets its title and page address through
        // intent extras.
        X5WebActivity page = AppTestSupport.follow(reg, X5WebActivity.class);
        assertEquals("服务协议", page.getIntent().getStringExtra("title"));
        assertEquals(ApiUrls.AGREEMENT_URL, page.getIntent().getStringExtra("uri"));
    }

    @Test
    public void registerRefusesARegisteredMobileAWrongCodeAndAnUnknownIntroducer() {
        // Creates a member so this mobile is already known to the server.
        String known = AppTestSupport.register(PASS);
        // Passing a code makes filledRegister expect the SMS request to fail, since the server
        // sends no register code to a known mobile. The server then refuses the registration on
        // the mobile.
        RegisterActivity reg = filledRegister(known, "123456");
        reg.findViewById(R.id.regist_go).performClick();
        waitForToast("手机号码已经注册");

        String mobile = AppTestSupport.newMobile();
        reg = filledRegister(mobile, null);
        String code = store.lastSmsCode(mobile, "reg");
        // Chooses whichever of two fixed codes differs from the real one, so the wrong code can
        // never match by chance.
        type(reg, R.id.regist_sms_input, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.regist_go).performClick();
        waitForToast("短信验证码错误");
        // A refused attempt creates no member.
        assertNull(store.member(mobile));

        type(reg, R.id.regist_sms_input, code);
        // An introducer mobile with no member behind it refuses the whole registration, even
        // though the field may be left empty.
        type(reg, R.id.regist_introducer, "13000000000");
        reg.findViewById(R.id.regist_go).performClick();
        waitForToast("推荐人不存在(可选填)");
        assertNull(store.member(mobile));

        // A known introducer passes member/chkintroducer.
        type(reg, R.id.regist_introducer, known);
        // The same screen and the same code still succeed after two refusals, so the failed
        // attempts did not use up the code.
        reg.findViewById(R.id.regist_go).performClick();
        waitForToast("登录成功");
    }

    @Test
    public void theSmsCountdownSurvivesLeavingTheScreen() {
        String mobile = AppTestSupport.newMobile();
        filledRegister(mobile, null);
        // Waits until the app saves the countdown start under "smsTime" in the default
        // preferences; a new register screen resumes the countdown from that value.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(RaltaFenApplication.getApplication())
                        .getLong("smsTime", 0) > 0;
            }
        });
        // A second register screen, opened while the countdown runs.
        RegisterActivity again = AppTestSupport.open(RegisterActivity.class, null);
        TextView button = (TextView) again.findViewById(R.id.regist_sms_get);
        // Accepts anything from 10 to 69 seconds, since some time passes between the two screens.
        // The assertion message shows the button's actual text if it fails.
        assertTrue(button.getText().toString(), button.getText().toString().matches("[1-6][0-9]秒"));
        assertFalse(button.isClickable());
        // 62 seconds of main-looper time covers the rest of the countdown with margin, after which
        // the button shows its idle text and can be clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("获取短信", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void registerOnTheScreenReopenedDuringTheCountdownSendsTheTypedMobile() {
        String mobile = AppTestSupport.newMobile();
        filledRegister(mobile, null);
        String code = store.lastSmsCode(mobile, "reg");
        // The reopened screen starts with an empty mobile field while the countdown still runs.
        // The register request must carry the mobile typed here.
        RegisterActivity again = AppTestSupport.open(RegisterActivity.class, null);
        type(again, R.id.regist_mobile, mobile);
        type(again, R.id.regist_sms_input, code);
        type(again, R.id.regist_pass, PASS);
        type(again, R.id.regist_pass_repeat, PASS);
        ((CheckBox) again.findViewById(R.id.regist_cb_agree)).setChecked(true);
        again.findViewById(R.id.regist_go).performClick();

        waitForToast("登录成功");
        assertNotNull(store.member(mobile));
        assertEquals(mobile, RaltaFenApplication.getCurrentUser().getMobile());
    }

    // ------------------------------------------------------------------ log in

    @Test
    public void loginFromTheMeTabLoadsTheUserAndSavesIt() {
        String mobile = AppTestSupport.register(PASS);
        // Seeds an old "tran_key" so the test can check that login clears it.
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_key", "old");
        ActivityController<RaltafenActivity> controller = Robolectric.buildActivity(RaltafenActivity.class).setup();
        RaltafenActivity main = controller.get();
        // The fourth bottom button shows the personal page; idling the looper lets it draw the
        // logged-out label.
        main.findViewById(R.id.raltafen_button_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录/注册", text(main, R.id.person_content_login));
        main.findViewById(R.id.person_content_login).performClick();
        // Pausing the main screen as the login screen covers it makes the later resume refresh the
        // personal page with the new user.
        controller.pause();
        LoginActivity login = AppTestSupport.follow(main, LoginActivity.class);
        type(login, R.id.login_mobile, mobile);
        type(login, R.id.login_pass, PASS);
        login.findViewById(R.id.login_go).performClick();
        AppTestSupport.waitForFinish(login, 200);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        controller.resume();
        // After the resume the label shows the no-nickname text instead of the login prompt.
        assertEquals("暂无昵称", text(main, R.id.person_content_login));
        final UserBean user = RaltaFenApplication.getCurrentUser();
        Store.Member member = store.member(mobile);
        assertEquals(member.id, user.getId());
        // A member with no trade account and default push settings gives an empty trade id,
        // unsigned, and "1" for the transaction push flag.
        assertEquals("", user.getTradeId());
        assertFalse(user.isSignOk());
        assertEquals("1", user.getTranPush());
        // The token the app holds must be one the server issued for this mobile.
        assertTrue(store.isToken(user.getToken(), mobile));
        // The IP address arrives later than the login answer, so it is polled for. The test server
        // sees the app at 127.0.0.1.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "127.0.0.1".equals(user.getIpAddress());
            }
        });
        // Login clears the old key seeded above.
        assertEquals("", PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getString("tran_key"));
        // The user is saved in two places: the serialized object under "infokey" and the mobile in
        // the "user" preferences.
        assertEquals(mobile, ((UserBean) AppUtil.loadObject("infokey")).getMobile());
        assertEquals(mobile, RaltaFenApplication.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).getString("mobile", null));
    }

    /** After logging in, the saved preferences and user file hold no readable password; the app still has it. */
    @Test
    public void loginKeepsThePasswordEncryptedOnTheDevice() throws Exception {
        String mobile = AppTestSupport.register(PASS);
        LoginActivity login = AppTestSupport.open(LoginActivity.class, null);
        type(login, R.id.login_mobile, mobile);
        type(login, R.id.login_pass, PASS);
        login.findViewById(R.id.login_go).performClick();
        AppTestSupport.waitForFinish(login, 200);

        String saved = RaltaFenApplication.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("pass", null);
        assertNotNull(saved);
        // The message shows the saved value if the plain password is in it.
        assertFalse(saved, saved.contains(PASS));
        byte[] file = Files.readAllBytes(new File(RaltaFenApplication.getApplication().getFilesDir(), "infokey").toPath());
        // ISO-8859-1 maps every byte to one character, so the raw file can be searched for the
        // ASCII password without decoding errors.
        assertFalse(new String(file, StandardCharsets.ISO_8859_1).contains(PASS));
        // Only the in-memory user holds the password in plain form.
        assertEquals(PASS, RaltaFenApplication.getCurrentUser().getPass());
    }

    @Test
    public void loginTakesTheTradeAccountFlagsFromTheUserInfo() {
        String mobile = AppTestSupport.register(PASS);
        Store.Member member = store.member(mobile);
        // Values set on the Store member before login are what the server's user info returns, so
        // each one can be traced to a getter on the logged-in user.
        member.traderId = "800001234";
        member.signed = true;
        member.open = true;
        member.qytype = 217;
        member.bank = "中国银行";
        member.push.put("market_push", "0");
        UserBean user = AppTestSupport.login(mobile, PASS);
        assertEquals("800001234", user.getTradeId());
        assertTrue(user.isSignOk());
        assertTrue(user.isOpen());
        assertEquals(217, user.getQytype());
        assertEquals("中国银行", user.getBankName());
        assertEquals("0", user.getMerketPush());
        // The application-wide open flag follows the logged-in user's value.
        assertTrue(RaltaFenApplication.isOpen());
    }

    @Test
    public void loginRefusesAWrongPasswordAndChecksTheFieldsFirst() {
        String mobile = AppTestSupport.register(PASS);
        LoginActivity login = AppTestSupport.open(LoginActivity.class, null);
        // Dropping the first digit leaves ten digits, which fails the mobile check before the
        // password is looked at.
        type(login, R.id.login_mobile, mobile.substring(1));
        login.findViewById(R.id.login_go).performClick();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_mobile, mobile);
        login.findViewById(R.id.login_go).performClick();
        // The next local check is an empty password.
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());

        // A password one character too long passes the local checks and is refused by the server;
        // no user is set and the screen stays open.
        type(login, R.id.login_pass, PASS + "x");
        login.findViewById(R.id.login_go).performClick();
        waitForToast("手机号码或密码错误");
        assertNull(RaltaFenApplication.getCurrentUser());
        assertFalse(login.isFinishing());
    }

    // ------------------------------------------------------------------ reset the login password

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        String mobile = AppTestSupport.register(PASS);
        LoginActivity login = AppTestSupport.open(LoginActivity.class, null);
        // The forgotten-password link on the login screen starts the reset screen.
        login.findViewById(R.id.login_forget).performClick();
        final ForgetPasswordActivity forget = AppTestSupport.follow(login, ForgetPasswordActivity.class);
        type(forget, R.id.forget_password_mobile, mobile);
        forget.findViewById(R.id.forget_password_sms_get).performClick();
        // The reset code is stored under the "chanpwd" purpose, apart from register codes.
        String code = AppTestSupport.waitForSmsCode(mobile, "chanpwd");
        // The SMS answer's toast is awaited first so it can't replace the reset's toast awaited
        // below.
        waitForToast("获取短信了");
        type(forget, R.id.forget_password_sms, code);
        type(forget, R.id.forget_password_password_1, "newpass1");
        type(forget, R.id.forget_password_password_2, "newpass1");
        forget.findViewById(R.id.forget_password_sure).performClick();
        waitForToast("密码重置成功,请查看短信");

        // The server now holds the new password.
        assertEquals("newpass1", store.member(mobile).pass);
        // The reset screen finishes itself a short delay after success, and one second of looper
        // time covers that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(forget.isFinishing());
        // A fresh login with the new password succeeds.
        assertEquals(mobile, AppTestSupport.login(mobile, "newpass1").getMobile());
    }

    @Test
    public void passwordResetChecksThePasswordsAndTheCode() {
        String mobile = AppTestSupport.register(PASS);
        ForgetPasswordActivity forget = AppTestSupport.open(ForgetPasswordActivity.class, null);
        // Seven digits fail the local mobile check, so no SMS is requested.
        type(forget, R.id.forget_password_mobile, "1380013");
        forget.findViewById(R.id.forget_password_sms_get).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        // With no passwords typed, the password check runs before the code is looked at.
        forget.findViewById(R.id.forget_password_sure).performClick();
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forget_password_password_1, "newpass1");
        type(forget, R.id.forget_password_password_2, "newpass2");
        forget.findViewById(R.id.forget_password_sure).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.forget_password_mobile, mobile);
        forget.findViewById(R.id.forget_password_sms_get).performClick();
        String code = AppTestSupport.waitForSmsCode(mobile, "chanpwd");
        // the app's one toast shows the SMS answer first, so the reset's answer isn't written over
        waitForToast("获取短信了");
        type(forget, R.id.forget_password_password_2, "newpass1");
        // Uses the same two-value choice as the register test, so the code is surely wrong.
        type(forget, R.id.forget_password_sms, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.forget_password_sure).performClick();
        waitForToast("密码重置失败:验证码不正确");
        // A refused reset leaves the stored password unchanged.
        assertEquals(PASS, store.member(mobile).pass);

        // An unregistered mobile gets no code.
        String stranger = AppTestSupport.newMobile();
        type(forget, R.id.forget_password_mobile, stranger);
        forget.findViewById(R.id.forget_password_sms_get).performClick();
        // The server refuses the SMS request for a mobile with no member and stores no code.
        waitForToast("获取短信失败");
        assertNull(store.lastSmsCode(stranger, "chanpwd"));
    }

    // ------------------------------------------------------------------ log out

    @Test
    public void logoutFromTheAccountScreenForgetsTheUserForTheNextStart() {
        String mobile = AppTestSupport.register(PASS);
        AppTestSupport.login(mobile, PASS);
        PrefsHelper prefs = PrefsHelper.getInstance(RaltaFenApplication.getApplication());
        // Seeds both keys so the test can check that logout clears them.
        prefs.putString("tran_key", "k");
        prefs.putString("tran_pass_key", "p");
        ActivityController<RaltafenActivity> controller = Robolectric.buildActivity(RaltafenActivity.class).setup();
        RaltafenActivity main = controller.get();
        main.findViewById(R.id.raltafen_button_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the head on the personal page opens the account screen. The main screen is
        // paused next, as it would be when covered.
        main.findViewById(R.id.person_head).performClick();
        controller.pause();
        PersonAccountActivity account = AppTestSupport.follow(main, PersonAccountActivity.class);
        assertEquals(mobile, text(account, R.id.account_moblie));

        account.findViewById(R.id.account_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录?", shadowOf(dialog).getMessage().toString());
        // Logging out only happens once the confirmation is accepted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logout closes the account screen, and resuming the main screen shows the login prompt
        // again.
        assertTrue(account.isFinishing());
        controller.resume();
        assertEquals("登录/注册", text(main, R.id.person_content_login));
        assertNull(RaltaFenApplication.getCurrentUser());
        assertFalse(RaltaFenApplication.isLogin());
        assertEquals("", prefs.getString("tran_key"));
        assertEquals("", prefs.getString("tran_pass_key"));
        assertNull(RaltaFenApplication.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("mobile", null));
        // instanceof is false for null too, so this holds whether the saved object was deleted or
        // replaced.
        assertFalse("the next start restores no user", AppUtil.loadObject("infokey") instanceof UserBean);
    }

    // ------------------------------------------------------------------ set-up

    /** A register screen with the mobile typed, a code requested (or the code given) and the passwords ticked. */
    private RegisterActivity filledRegister(String mobile, String code) {
        RegisterActivity reg = AppTestSupport.open(RegisterActivity.class, null);
        type(reg, R.id.regist_mobile, mobile);
        reg.findViewById(R.id.regist_sms_get).performClick();
        // With no code given, the SMS request must succeed and its code is read from the Store.
        // With a code given, the request is expected to fail, as for a registered mobile, and the
        // given code is typed instead.
        if (code == null) {
            code = AppTestSupport.waitForSmsCode(mobile, "reg");
        } else {
            waitForToast("发送短信验证码失败");
        }
        type(reg, R.id.regist_sms_input, code);
        type(reg, R.id.regist_pass, PASS);
        type(reg, R.id.regist_pass_repeat, PASS);
        ((CheckBox) reg.findViewById(R.id.regist_cb_agree)).setChecked(true);
        return reg;
    }
}
