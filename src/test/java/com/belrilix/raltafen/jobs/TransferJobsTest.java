package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.jobs.MoneyJobsSupport.FUND_PWD;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.login;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.openAccount;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.store;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.tradeTab;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.typePassword;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.until;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.belrilix.raltafen.R;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Jobs 63-67: transfers from the trade tab's 转账 page (TransferTabFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class TransferJobsTest {

    /** Job 63: bank transfer in with the fund password; the record page then lists it. */
    @Test
    public void transferInByBank() {
        String mobile = openAccount(0);
        login(mobile);
        final RaltafenActivity main = tradeTab(R.id.radio_button_3);
        ((EditText) main.findViewById(R.id.transfer_edit_number)).setText("2000");
        main.findViewById(R.id.transfer_enter_sure).performClick();
        typePassword(FUND_PWD);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.record_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("入金操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2000.0, store().member(mobile).balance, 0.001);
        assertEquals(1, store().member(mobile).transfers.size());
    }
}
