/*
 * Drives the withdrawal, limit, fee and QR-payment screens with Robolectric against the AppServer.
 * setUp starts the server, stores the consent flag, adds an account with a settlement card and
 * logs in, so each test begins as a logged-in merchant; tearDown stops the server. A test seeds
 * transactions, opens a screen with Screens.open, and uses AppHost.waitFor until the server's
 * answers fill a list. A tap's follow-on screen is opened from the intent that Screens.startedBy
 * reports, and the shows helpers search a screen's views for an exact text.
 */
package com.code.youpos;

import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.logIn;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static com.code.youpos.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.mine.BankCardMangerActivity;
import com.code.youpos.ui.activity.mine.FeeDetailsActivity;
import com.code.youpos.ui.activity.mine.LimitRulesAct;
import com.code.youpos.ui.activity.mine.MerchantInfoActivity;
import com.code.youpos.ui.activity.mine.TerminalDetailListActivity;
import com.code.youpos.ui.activity.withdraw.WithdrawDetailsCodeActivity;
import com.code.youpos.ui.activity.withdraw.WithdrawRecordActivity;
import com.code.youpos.ui.activity.withdraw.WithdrawalsResultActivity;
import com.code.youpos.ui.adapter.WithListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import stubs.server.AppServer;

/** Withdrawal records, detail and re-withdrawal; limit, fee and expense details; QR payments to choose. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalsTest {

    static final String MOBILE = "13800138000";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // This is the flag StartTest sees stored once the privacy dialog is accepted; here it is
        // written before logging in.
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
        server.addAccount(MOBILE, "abc123");
        // This card number is what the detail screen later masks, keeping its first four and last
        // four digits: 6222********7471.
        server.cards.setSettlementCard(MOBILE, "中国工商银行", "6222022175337727471", "张三", 2);
        // Login needs the account added just above to exist on the server.
        logIn(MOBILE, "abc123");
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** A payment of the merchant, secondsAgo before now, whose withdrawal is in settleStatus. */
    private void pay(String orderNo, int secondsAgo, String amount, String settleStatus) {
        // transTime is the current time less secondsAgo, formatted as yyyyMMddHHmmss, so a larger
        // secondsAgo makes an older payment. In the tests the newest lands at row 0: O1 (0 s)
        // comes before O2 (60 s). payType and transStatus are always "1".
        server.addTransaction(MOBILE, Map.of("transTime", LocalDateTime.now().minusSeconds(secondsAgo)
                        .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), "transAmount", amount, "payType", "1",
                "transStatus", "1", "orderNo", orderNo, "settleStatus", settleStatus));
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // The view holder exists only once the list is laid out; every caller first runs
        // Steps.clickRow, which measures and lays out the list at 1080 by 1920.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aFailedWithdrawalIsSentAgainFromItsDetails() throws Exception {
        // Settle status "5" shows as a success and "6" as a failure, as the second test also
        // shows.
        pay("O1", 0, "100.00", "5");
        pay("O2", 60, "50.00", "6");
        server.withdrawals.fail(MOBILE, "O2", "账户状态异常");
        WithdrawRecordActivity records = open(WithdrawRecordActivity.class, new Intent());
        RecyclerView list = records.findViewById(R.id.recyclerView);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2));
        // Tapping row 1 (O2, the older payment) starts the detail screen that startedBy returns
        // below.
        Steps.clickRow(list, 1);
        assertEquals("50.00元", rowText(list, 1, R.id.mon_));
        assertEquals("提现失败", rowText(list, 1, R.id.status_));

        WithdrawDetailsCodeActivity detail = open(WithdrawDetailsCodeActivity.class, startedBy(records));
        assertEquals("提现失败", text(detail, R.id.jiaoyi_statu));
        assertEquals("账户状态异常", text(detail, R.id.jiaoyi_status_reason));
        assertEquals("47.00元", text(detail, R.id.daozhang_jine));
        // The masked form of the settlement card that setUp registered.
        assertEquals("6222********7471", text(detail, R.id.tv_bankno));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnReWithdraw).getVisibility());
        // Re-withdrawing starts the result screen and finishes the detail screen.
        click(detail, R.id.btnReWithdraw);
        WithdrawalsResultActivity result = open(WithdrawalsResultActivity.class, startedBy(detail));
        assertTrue(detail.isFinishing());
        assertEquals("提现申请已提交，请等待到账", text(result, R.id.tishi));

        // A new records screen loads the list again, so row 1 must now show O2 in its changed
        // status.
        WithdrawRecordActivity again = open(WithdrawRecordActivity.class, new Intent());
        RecyclerView againList = again.findViewById(R.id.recyclerView);
        assertTrue(AppHost.waitFor(() -> againList.getAdapter().getItemCount() == 2));
        Steps.clickRow(againList, 1);
        assertEquals("提现中", rowText(againList, 1, R.id.status_));
    }

    @Test
    public void pagingLoadsTheNextPageTheStatusFilterNarrowsAndOnlyAFailureOffersReWithdraw() throws Exception {
        // With i % 10 == 9, only P9 and P19 are failures, leaving 23 successes. Because P(i) is i
        // seconds old, P0 is the newest and sits at row 0.
        for (int i = 0; i < 25; i++) {
            pay("P" + i, i, "10.00", i % 10 == 9 ? "6" : "5");
        }
        WithdrawRecordActivity records = open(WithdrawRecordActivity.class, new Intent());
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // The first load brings a page of 20 of the 25 payments.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 20));
        // The next page first fails on the network; loading more again brings it.
        server.refuse("queryRemitFlow");
        records.onLoadMore((SmartRefreshLayout) records.findViewById(R.id.smartRefresh));
        assertTrue(AppHost.waitFor(() -> "请求失败，请检查您的网络连接".equals(ShadowToast.getTextOfLatestToast())));
        server.accept("queryRemitFlow");
        records.onLoadMore((SmartRefreshLayout) records.findViewById(R.id.smartRefresh));
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 25));

        // Row 0 is P0, whose status "5" gives a success, and a success hides the re-withdraw
        // button.
        Steps.clickRow(list, 0);
        WithdrawDetailsCodeActivity detail = open(WithdrawDetailsCodeActivity.class, startedBy(records));
        assertEquals("提现成功", text(detail, R.id.jiaoyi_statu));
        assertEquals(View.GONE, detail.findViewById(R.id.btnReWithdraw).getVisibility());

        // The status checkbox opens the popup; its item at position 2 is the choice whose label
        // the checkbox then shows, and the list narrows to P9 and P19.
        click(records, R.id.cb_status);
        ((ListView) records.getTransTypePopup().getContentView().findViewById(R.id.son_list)).performItemClick(null, 2, 2);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("提现失败", text(records, R.id.cb_status));
        Steps.clickRow(list, 1);
        assertEquals("提现失败", rowText(list, 1, R.id.status_));
    }

    @Test
    public void limitFeeAndExpenseDetailsShowTheMerchantsOwn() throws Exception {
        // The screen shows the first and fourth figures with two decimals: 50000 as 50000.00 and
        // 300000 as 300000.00.
        server.main.setLimits(MOBILE, "50000", "1000000", "10000", "300000");
        server.withdrawals.setLimit(MOBILE, "dWxLimit", "5000");
        BankCardMangerActivity cards = open(BankCardMangerActivity.class, new Intent());
        // The submit button of the card manager starts the limit screen read below.
        click(cards, R.id.ok_submit);
        LimitRulesAct limits = open(LimitRulesAct.class, startedBy(cards));
        assertTrue(AppHost.waitFor(() -> shows(limits, "日限额：50000.00")));
        assertTrue(shows(limits, "月限额：300000.00"));
        assertTrue(shows(limits, "5000.00"));

        // The fee screen shows 0.60, 0.50 with cap 25, 0.30, and 0.05 plus 2.00 per transaction;
        // the 0.38 figure is not checked here.
        server.withdrawals.setFees(MOBILE, "0.60", "0.50", 25, "0.38", "0.30", "0.05", "2.00");
        MerchantInfoActivity info = open(MerchantInfoActivity.class, new Intent());
        click(info, R.id.rl_fee_info);
        FeeDetailsActivity fees = open(FeeDetailsActivity.class, startedBy(info));
        assertTrue(AppHost.waitFor(() -> shows(fees, "刷卡交易：0.50%，封顶25元")));
        assertTrue(shows(fees, "贷记卡：0.60%"));
        assertTrue(shows(fees, "借记卡：0.30%"));
        assertTrue(shows(fees, "结算手续费：0.05%+2.00元/笔"));

        // The expense row's amount is the sum of the two figures: 99.00 + 48.00 = 147.00 shown as
        // 147.00元; status "3" shows as the paid label.
        server.withdrawals.charge(MOBILE, "SN20240001", "99.00", "48.00", "3");
        TerminalDetailListActivity terminals = open(TerminalDetailListActivity.class, new Intent());
        ListView expenses = terminals.findViewById(R.id.expense_list);
        assertTrue(AppHost.waitFor(() -> expenses.getAdapter().getCount() == 1));
        // getView with no view to reuse builds the row straight from the adapter, so the ListView
        // needs no layout.
        View row = expenses.getAdapter().getView(0, null, expenses);
        assertEquals("SN20240001", ((TextView) row.findViewById(R.id.sn)).getText().toString());
        assertEquals("147.00元", ((TextView) row.findViewById(R.id.payamount)).getText().toString());
        assertEquals("已支付", ((TextView) row.findViewById(R.id.paystatus)).getText().toString());
    }

    @Test
    public void theRevenueTabListsTheQrPaymentsNotYetWithdrawnToChoose() throws Exception {
        // MainScreenTest's login uses its own account, so the QR payments below are added under
        // MainScreenTest.MOBILE, not this class's MOBILE.
        Intent intent = MainScreenTest.logInToMain(server);
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        // Of the three payments only Q1 is listed: Q2 already has a settle status, and C1 is of
        // pay type "1".
        server.addTransaction(MainScreenTest.MOBILE, Map.of("transTime", now, "transAmount", "88.00", "payType", "2",
                "transStatus", "1", "orderNo", "Q1"));
        server.addTransaction(MainScreenTest.MOBILE, Map.of("transTime", now, "transAmount", "9.00", "payType", "2",
                "transStatus", "1", "orderNo", "Q2", "settleStatus", "5"));
        server.addTransaction(MainScreenTest.MOBILE, Map.of("transTime", now, "transAmount", "7.00", "payType", "1",
                "transStatus", "1", "orderNo", "C1"));
        MainActivity main = open(MainActivity.class, intent);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        AppHost.waitFor(() -> true);
        RecyclerView list = main.findViewById(R.id.wallet_qr_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1));
        Steps.clickRow(list, 0);
        assertEquals("88.00", rowText(list, 0, R.id.jiaoyijine));
        assertEquals("87.67", rowText(list, 0, R.id.jiesuanjine));
        assertEquals("银联扫码", rowText(list, 0, R.id.jioayileiixng));
        // Ticking the row's box also marks the adapter's data item as checked, which the last
        // assertion reads.
        CheckBox box = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select);
        box.performClick();
        assertTrue(box.isChecked());
        assertTrue(((WithListAdapter) list.getAdapter()).getData().get(0).isChecked());
    }

    /** Whether a text view of the screen shows exactly this text. */
    private static boolean shows(Activity screen, String wanted) {
        // The search starts at the decor view, so it covers every view in the window.
        return shows(screen.getWindow().getDecorView(), wanted);
    }

    /**
     * Depth-first search that stops at the first exact match. Any TextView subclass counts, while
     * other views are only searched through when they are groups.
     */
    private static boolean shows(View view, String wanted) {
        if (view instanceof TextView && wanted.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), wanted)) {
                    return true;
                }
            }
        }
        return false;
    }
}
