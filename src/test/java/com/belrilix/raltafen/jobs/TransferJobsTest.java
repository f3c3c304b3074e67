/*
 * Drives the trade tab's transfer page end to end under Robolectric. Each test opens an account
 * through MoneyJobsSupport, taps the page's buttons, types the fund password into the password
 * dialog, then checks the toast, the record list and the server store. Replies arrive
 * asynchronously, so every check that depends on the server first waits with waitFor or
 * waitForToast. The store's member balance and transfers list are what the screen's results are
 * checked against, while the rows and row helpers read the record list back as text.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.AppTestSupport.waitFor;
import static com.belrilix.raltafen.AppTestSupport.type;
import static com.belrilix.raltafen.AppTestSupport.waitForToast;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.FUND_PWD;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.openAccount;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.store;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.tradeTab;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.transfer;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.transferPage;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.transaction.transfer.TransferOutActivity;
import com.belrilix.raltafen.ui.activity.transaction.transfer.WhyNotTransferActivity;
import com.belrilix.raltafen.ui.activity.transaction.transfer.record.RecordHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Transfers from the trade tab's 转账 page (TransferTabFragment). */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

    /**
     * Builds a polling condition for waitFor that becomes true once the list with listId under
     * root exists, has an adapter and holds exactly count rows. The list is looked up again on
     * every call because it may only be inflated after the page loads, so a missing list or
     * adapter counts as not ready yet instead of failing.
     */
    private static Callable<Boolean> rows(final View root, final int listId, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) root.findViewById(listId);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }

    /**
     * Renders one record row through the adapter with no recycled view and joins its type, amount
     * and state texts with single spaces. A 2000 bank transfer in reads as "转入 2000.00 成功", so one
     * assertEquals checks all three fields.
     */
    private static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        return text(v, R.id.record_item_type) + " " + text(v, R.id.record_item_money) + " "
                + text(v, R.id.record_item_state);
    }

    /** Bank transfer in with the fund password; the record page then lists it. */
    @Test
    public void transferInByBank() {
        // openAccount(0) gives the page that has the bank-in amount field transfer_edit_number;
        // the SMS tests use 217 and get the SMS fields instead.
        String mobile = openAccount(0);
        RaltafenActivity main = tradeTab(R.id.radio_button_3);
        type(main, R.id.transfer_edit_number, "2000");
        main.findViewById(R.id.transfer_enter_sure).performClick();
        typePassword(FUND_PWD);
        // Waits for one row in the record list because it only appears after the server has
        // answered and the list has reloaded; by then the success toast has been shown.
        waitFor(rows(main.getWindow().getDecorView(), R.id.record_list, 1));
        assertEquals("入金操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("转入 2000.00 成功", row((ListView) main.findViewById(R.id.record_list), 0));
        // The balance goes from 0 to 2000 and exactly one transfer is stored, so a request sent
        // twice would fail the size check.
        assertEquals(2000.0, store().member(mobile).balance, 0.001);
        assertEquals(1, store().member(mobile).transfers.size());
    }

    /** Two digits typed at once after five are dropped; delete and the last two still complete the transfer in. */
    @Test
    public void fundPasswordStopsAtSixDigits() {
        String mobile = openAccount(0);
        RaltafenActivity main = tradeTab(R.id.radio_button_3);
        type(main, R.id.transfer_edit_number, "800");
        main.findViewById(R.id.transfer_enter_sure).performClick();
        // Only five of the six digits are typed, which leaves the dialog open and waiting for the
        // rest.
        typePassword(FUND_PWD.substring(0, 5));
        EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sdk2_pwd_edit_simple);
        // Setting two characters at once would make seven, and the test expects both to be
        // dropped. DEL then removes the fifth digit and leaves four, and substring(4) types the
        // last two, which makes exactly six.
        edit.setText("07");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        typePassword(FUND_PWD.substring(4));
        // Only a correct six-digit password produces this toast and the 800 balance, which shows
        // the dropped pair never became part of the password.
        waitForToast("入金操作成功");
        assertEquals(800.0, store().member(mobile).balance, 0.001);
        assertEquals(1, store().member(mobile).transfers.size());
    }

    /** The trade tab's transfer page turned to one of its own tabs. */
    private static RaltafenActivity transferTab(int tab) {
        // Opens the main screen on the trade tab's third sub-tab, then taps one of the transfer
        // page's own radio tabs. The tests use tab_radio_button_2 for transfer out and
        // tab_radio_button_3 for records.
        RaltafenActivity main = tradeTab(R.id.radio_button_3);
        transferPage(main).findViewById(tab).performClick();
        return main;
    }

    /** SMS transfer in (qytype 217): code request, then code plus fund password. */
    @Test
    public void transferInBySms() {
        String mobile = openAccount(217);
        RaltafenActivity main = tradeTab(R.id.radio_button_3);
        type(main, R.id.transfer_money_enter, "1500");
        main.findViewById(R.id.transfer_get_sms).performClick();
        waitForToast("短信发送成功,请注意查收");
        // Right after the request the code button shows a countdown that starts at 30 seconds; it
        // is checked before any time passes.
        assertEquals("30秒", text(main, R.id.transfer_get_sms));
        // The code is read back from the server store for this mobile and the "deposit" purpose,
        // so no real SMS is involved.
        type(main, R.id.transfer_sms_code, store().lastSmsCode(mobile, "deposit"));
        main.findViewById(R.id.transfer_enter_sure).performClick();
        // 确定 first opens a confirm AlertDialog whose message contains the amount as a double
        // string ("1500.0"). Only its positive button leads on to the fund password dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("1500.0"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        typePassword(FUND_PWD);
        waitForToast("入金成功,稍后请查看资金");
        assertEquals(1500.0, store().member(mobile).balance, 0.001);
        assertEquals("", text(main, R.id.transfer_sms_code));
    }

    /** SMS transfer in with an amount in cents that a float cannot hold: the amount asked for is the one credited. */
    @Test
    public void transferInBySmsKeepsTheCents() {
        String mobile = openAccount(217);
        RaltafenActivity main = tradeTab(R.id.radio_button_3);
        // The nearest float to 200000.01 is 200000.015625, which is about 0.0056 off. That is more
        // than the 0.001 delta allowed below, so any float step on the way to the server would
        // fail the test.
        type(main, R.id.transfer_money_enter, "200000.01");
        main.findViewById(R.id.transfer_get_sms).performClick();
        waitForToast("短信发送成功,请注意查收");
        type(main, R.id.transfer_sms_code, store().lastSmsCode(mobile, "deposit"));
        main.findViewById(R.id.transfer_enter_sure).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        typePassword(FUND_PWD);
        waitForToast("入金成功,稍后请查看资金");
        assertEquals(200000.01, store().member(mobile).balance, 0.001);
    }

    /** A lone "." in the bank-in or transfer-out amount is refused with a toast; no password is asked. */
    @Test
    public void amountThatIsNotANumberIsRefused() {
        String mobile = openAccount(0);
        RaltafenActivity main = tradeTab(R.id.radio_button_3);
        // The latest dialog before the taps. If it is still the latest one afterwards, no password
        // dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        type(main, R.id.transfer_edit_number, ".");
        main.findViewById(R.id.transfer_enter_sure).performClick();
        // On the bank-in form a lone "." gets the 请输入金额 toast, but the same input on transfer out
        // gets the 1.5 minimum toast, so the two forms reject it with different messages.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        transferPage(main).findViewById(R.id.tab_radio_button_2).performClick();
        type(main, R.id.transfer_out_edit, ".");
        main.findViewById(R.id.transfer_out_sure).performClick();
        assertEquals("最少转账金额为1.5元", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(store().member(mobile).transfers.isEmpty());
    }

    /** Transfer out shows the withdrawable amount, takes money out; the rules page opens. */
    @Test
    public void transferOut() {
        String mobile = openAccount(0);
        // transfer(true, ...) moves money in and transfer(false, ...) moves it out, as the record
        // texts in transferRecords show. That puts 3000 in, so the withdrawable hint reads 3000.0.
        transfer(true, "3000");
        RaltafenActivity main = transferTab(R.id.tab_radio_button_2);
        assertEquals("可出资金3000.0", ((EditText) main.findViewById(R.id.transfer_out_edit)).getHint().toString());
        type(main, R.id.transfer_out_edit, "500");
        main.findViewById(R.id.transfer_out_sure).performClick();
        typePassword(FUND_PWD);
        // The list has two rows, the earlier 3000 in and this 500 out, and 3000 − 500 gives the
        // 2500 balance checked below.
        waitFor(rows(main.getWindow().getDecorView(), R.id.record_list, 2));
        assertEquals("出金操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2500.0, store().member(mobile).balance, 0.001);
        // Index 1 is the second stored transfer, which is this transfer out.
        assertFalse(store().member(mobile).transfers.get(1).in);
        main.findViewById(R.id.transfer_out_explaination).performClick();
        // The rules page still shows 3000.0, the withdrawable amount from before the 500 went out.
        TransferOutActivity rules = AppTestSupport.follow(main, TransferOutActivity.class);
        assertEquals("3000.0", text(rules, R.id.transfer_out_enable_out_money));
    }

    /** Today's records after the fund password; 历史 lists the last 30 days with dates. */
    @Test
    public void transferRecords() {
        String mobile = openAccount(0);
        transfer(true, "300");
        transfer(false, "100");
        RaltafenActivity main = transferTab(R.id.tab_radio_button_3);
        main.findViewById(R.id.record_get_today).performClick();
        typePassword(FUND_PWD);
        waitFor(rows(main.getWindow().getDecorView(), R.id.record_list, 2));
        ListView list = (ListView) main.findViewById(R.id.record_list);
        // Newest first: the later 100 out is listed above the 300 in.
        assertEquals("转出 100.00 成功", row(list, 0));
        assertEquals("转入 300.00 成功", row(list, 1));
        main.findViewById(R.id.record_get_history).performClick();
        RecordHistoryActivity history = AppTestSupport.follow(main, RecordHistoryActivity.class);
        // The history page asks for the fund password again on its own, before it lists anything.
        typePassword(FUND_PWD);
        waitFor(rows(history.getWindow().getDecorView(), R.id.record_history_list, 2));
        ListView all = (ListView) history.findViewById(R.id.record_history_list);
        View first = all.getAdapter().getView(0, null, all);
        // Each history row carries a full timestamp in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(text(first, R.id.record_item_date).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(2, store().member(mobile).transfers.size());
    }

    /** 为什么不能转账 opens the static explanation page. */
    @Test
    public void whyCannotTransfer() {
        openAccount(0);
        RaltafenActivity main = tradeTab(R.id.radio_button_3);
        main.findViewById(R.id.transfer_enter_why).performClick();
        WhyNotTransferActivity why = AppTestSupport.follow(main, WhyNotTransferActivity.class);
        assertTrue(why.findViewById(R.id.trade_transfer_why_not_back).isShown());
    }

    /**
     * Bank in and transfer out checks: an empty or too small amount opens no password dialog; a
     * wrong fund password and an amount above the withdrawable one are refused by the server.
     */
    @Test
    public void transferAmountAndPasswordMistakes() {
        String mobile = openAccount(0);
        RaltafenActivity main = tradeTab(R.id.radio_button_3);
        Dialog before = ShadowDialog.getLatestDialog();
        // No amount at all gets the 1.5 minimum toast. A lone "." on the same form gets the 请输入金额
        // toast instead.
        main.findViewById(R.id.transfer_enter_sure).performClick();
        assertEquals("最少转账金额为1.5元", ShadowToast.getTextOfLatestToast());
        // 1.2 is below the 1.5 minimum, so again no dialog opens, as the comparison with before
        // below shows.
        type(main, R.id.transfer_edit_number, "1.2");
        main.findViewById(R.id.transfer_enter_sure).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        type(main, R.id.transfer_edit_number, "100");
        main.findViewById(R.id.transfer_enter_sure).performClick();
        // A six-digit password that is not the fund password gets past the dialog to the server,
        // which refuses it, and the balance stays 0.
        typePassword("111111");
        waitForToast("资金密码不正确");
        assertEquals(0.0, store().member(mobile).balance, 0.001);
        transferPage(main).findViewById(R.id.tab_radio_button_2).performClick();
        type(main, R.id.transfer_out_edit, "50");
        main.findViewById(R.id.transfer_out_sure).performClick();
        typePassword(FUND_PWD);
        // The 100 was never credited, so the withdrawable amount is 0.00 and the server refuses
        // 50. No transfer of either kind is stored.
        waitForToast("出金金额超过可出资金 0.00");
        assertTrue(store().member(mobile).transfers.isEmpty());
    }

    /**
     * SMS in and records checks: below 1000 no code is requested, 确定 before a code is refused,
     * and a wrong fund password on the record page shows the server's refusal.
     */
    @Test
    public void smsAndRecordMistakes() {
        String mobile = openAccount(217);
        RaltafenActivity main = tradeTab(R.id.radio_button_3);
        // 999 is under the 1000 SMS minimum, so no code is requested, as the null lastSmsCode
        // below confirms.
        type(main, R.id.transfer_money_enter, "999");
        main.findViewById(R.id.transfer_get_sms).performClick();
        assertEquals("短信入金限额1000以上", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.transfer_enter_sure).performClick();
        assertEquals("请先进行短信验证", ShadowToast.getTextOfLatestToast());
        assertEquals(null, store().lastSmsCode(mobile, "deposit"));
        transferPage(main).findViewById(R.id.tab_radio_button_3).performClick();
        main.findViewById(R.id.record_get_today).performClick();
        typePassword("135790");
        // A refusal on the record page is shown as the server's message prefixed with "获取失败: ".
        waitForToast("获取失败: 资金密码不正确");
    }
}
