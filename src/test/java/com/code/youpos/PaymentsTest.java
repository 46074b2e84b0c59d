/*
 * Robolectric tests that drive collecting a payment from a scanned code and browsing transactions,
 * each against a fresh stub server from AppHost. Every test logs in through
 * MainScreenTest.logInToMain, opens screens through Screens.open and polls with AppHost.waitFor,
 * advancing the main looper itself where screen work is timed. The collect helper types an amount,
 * presses next and hands a scanned code back to the amount screen as the scan screen's result. The
 * result screen then runs under a paused frame clock in 500 ms steps. The transaction tests seed
 * the server with rows and check paging, a failed page, the date check and the status filter.
 */
package com.code.youpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.code.youpos.AppHost.waitFor;
import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.clickAgain;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static com.code.youpos.Screens.text;
import static com.code.youpos.Screens.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.receivablespay.ReceivablesInputMoneyActivity;
import com.code.youpos.ui.activity.receivablespay.ReceivablesResultActivity;
import com.code.youpos.ui.activity.scan.ScanActivity;
import com.code.youpos.ui.activity.trans.TransRecordActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import stubs.server.AppServer;

/** Collecting a payment by scanning the payer's code, and the transactions. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /** A WeChat payment code as the payer's phone shows it. */
    static final String PAYER_CODE = "131234567890123456";

    /**
     * Stub server returned by AppHost.start and replaced for every test; tests seed it with
     * transactions and payments, refuse or accept endpoints and read the calls it received.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Stored as true before any screen is opened, so every screen a test opens reads this flag
        // already set.
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
        // Granted for every test, since collect expects the amount screen to start ScanActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Stopped after each test so that the next setUp starts from a new server.
        AppHost.stop();
    }

    /** Types the amount on the amount screen (opened as the home tab does), confirms and scans the payer's code. */
    private static void collect(ReceivablesInputMoneyActivity input, String amount, boolean again) throws Exception {
        type(input, R.id.et_input_money, amount);
        // The zero-amount test presses next a second time on the same screen, and that second
        // press goes through clickAgain.
        if (again) {
            clickAgain(input, R.id.next_step);
        } else {
            click(input, R.id.next_step);
        }
        // startedBy returns the intent the amount screen started; it must target ScanActivity
        // before a scan result can be handed back.
        Intent scan = startedBy(input);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // Delivers RESULT_OK with a barCode extra holding PAYER_CODE to the amount screen, in the
        // way a finished scan returns its code.
        shadowOf(input).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barCode", PAYER_CODE));
    }

    /**
     * Opens the result screen with the frame clock paused: its querying dots start each other from
     * onAnimationEnd, also after cancelAnimations (a device stops drawing them once they are
     * hidden), so frames that advance the clock by themselves would never let the looper idle.
     * The tests then run the clock themselves.
     */
    private static ReceivablesResultActivity openResult(Intent intent) throws Exception {
        // Paused before the screen opens, so its first frames already wait for the test's clock.
        ShadowChoreographer.setPaused(true);
        return open(ReceivablesResultActivity.class, intent);
    }

    /** Runs the result screen's clock until it shows the text. */
    private static boolean shows(Activity result, int text) throws InterruptedException {
        // Each poll moves the main looper 500 ms of simulated time forward, which lets the
        // screen's query timers and dots run, then compares tv_tishi with the string resource.
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return result.getString(text).equals(text(result, R.id.tv_tishi));
        });
    }

    private static int rows(ListView list) {
        // Footer views are left out of the count, so an adapter of 21 items with one footer counts
        // as 20 rows; a list with no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String row(ListView list, int position, int id) {
        // Builds a new row view with no view to reuse and reads the TextView with the given id
        // from it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aPaymentTheCustomerPaysShowsInTheQrTransactionsAndAZeroAmountIsRefused() throws Exception {
        MainScreenTest.logInToMain(server);
        ReceivablesInputMoneyActivity input = open(ReceivablesInputMoneyActivity.class, new Intent());
        // A zero amount must raise the toast and leave the amount screen open, so the same screen
        // is used again for 12.50.
        collect(input, "0", false);
        assertTrue(waitFor(() -> "收款金额必须大于0".equals(ShadowToast.getTextOfLatestToast())));

        collect(input, "12.50", true);
        Intent resultIntent = startedBy(input);
        assertEquals(ReceivablesResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        // The result intent carries paystatus 3 and the orderNo, which the server is told was paid
        // before the result screen opens, so the screen's query can find it paid.
        assertEquals(3, resultIntent.getIntExtra("paystatus", 0));
        server.payments.pay(MainScreenTest.MOBILE, resultIntent.getStringExtra("orderNo"));
        ReceivablesResultActivity result = openResult(resultIntent);
        assertTrue(shows(result, R.string.pay_success));

        // Opened with the orderType extra for scan-code transactions; the one paid order must be
        // its only row.
        TransRecordActivity records = open(TransRecordActivity.class, new Intent().putExtra("orderType", "扫码交易查询"));
        ListView list = records.findViewById(R.id.total_list);
        // The list loads asynchronously, so the looper moves 100 ms per poll until the row
        // appears.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows(list) == 1;
        }));
        assertEquals("￥12.50", row(list, 0, R.id.order_amount));
        assertEquals("交易成功", row(list, 0, R.id.order_transstatus));
        assertEquals("待入账", row(list, 0, R.id.order_settle_status));

        // Tab 1 of the main screen holds the wallet list; the test waits until its first row is
        // bound, then checks that the row's type is 微信.
        MainActivity main = open(MainActivity.class, new Intent());
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView wallet = main.findViewById(R.id.wallet_qr_list);
            return wallet != null && wallet.findViewHolderForAdapterPosition(0) != null;
        }));
        RecyclerView wallet = main.findViewById(R.id.wallet_qr_list);
        assertEquals("微信", CardsTest.rowText(wallet.findViewHolderForAdapterPosition(0).itemView, R.id.jioayileiixng));
    }

    @Test
    public void theResultScreenStopsQueryingAnOrderTheCustomerDoesNotPay() throws Exception {
        // The server is never told this order was paid, so the result screen keeps querying.
        MainScreenTest.logInToMain(server);
        ReceivablesInputMoneyActivity input = open(ReceivablesInputMoneyActivity.class, new Intent());
        collect(input, "8", false);
        ReceivablesResultActivity result = openResult(startedBy(input));
        assertTrue(shows(result, R.string.pay_unknown));
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn).getVisibility());
        // Exactly five transQuery calls are expected before the screen stops and shows pay_unknown
        // with btn visible.
        assertEquals(5, server.calls().stream().filter("transQuery"::equals).count());
    }

    @Test
    public void leavingTheAmountScreenBeforeALocationFixStopsLocating() throws Exception {
        MainScreenTest.logInToMain(server);
        // With fine location granted and GPS enabled, the amount screen registers a location
        // listener, which the test waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Built through a controller, not open, so the test can drive pause, stop and destroy
        // itself.
        ActivityController<ReceivablesInputMoneyActivity> input = Robolectric.buildActivity(ReceivablesInputMoneyActivity.class, new Intent()).setup();
        assertTrue(waitFor(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty()));
        input.get().onBackPressed();
        input.pause().stop().destroy();
        // After back and destroy, before any fix arrives, no location listener may stay
        // registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aRejectedDateRangeIsNotQueriedWhenTheStatusFilterChanges() throws Exception {
        MainScreenTest.logInToMain(server);
        // One transaction at noon today, so that the default date range lists it as the single
        // row.
        server.addTransaction(MainScreenTest.MOBILE, Map.of("transTime", LocalDateTime.now().withHour(12).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
                "transAmount", "5.00", "payType", "1", "transStatus", "1", "orderNo", "P1", "cardNo", "6222020012345678", "settleStatus", "3"));
        TransRecordActivity records = open(TransRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.total_list);
        assertTrue(waitFor(() -> rows(list) == 1));
        click(records, R.id.tv_time);
        View dates = records.getDateView();
        // Measured and laid out at 1080 by 1600 by hand so the wheels have real heights for
        // tapRow.
        dates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        dates.layout(0, 0, 1080, 1600);
        ViewGroup picker = (ViewGroup) ((ViewGroup) dates.findViewById(R.id.date)).getChildAt(0);
        // A start a year back, a day off today's day of the month; then today by the quick pick;
        // then an end the day after that start.
        tapRow(picker.getChildAt(0), -1);
        // On the first of the month the row above has no earlier day, so the tap goes one row
        // below; either way the start day differs from today.
        tapRow(picker.getChildAt(4), LocalDateTime.now().getDayOfMonth() == 1 ? 1 : -1);
        dates.findViewById(R.id.today).performClick();
        dates.findViewById(R.id.rlRight).performClick();
        tapRow(picker.getChildAt(4), 1);
        dates.findViewById(R.id.btnnext).performClick();
        assertEquals("起始时间不能大于截止时间!", ShadowToast.getTextOfLatestToast());

        // After the date check is refused, changing the status filter must still bring back the
        // one row, queried with the last range that was accepted.
        click(records, R.id.tv_trans_status);
        ListView statuses = records.getTransTypeWindow().getContentView().findViewById(R.id.son_list);
        shadowOf(statuses).populateItems();
        shadowOf(statuses).performItemClick(1);
        assertTrue(waitFor(() -> rows(list) == 1));
    }

    private static void scrollDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px above the list's bottom; a height of zero would mean the list was never
        // laid out.
        int bottom = list.getHeight() - 10;
        assertTrue(bottom > 0);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bottom, 0));
        // Moves are sent upward in 40 px steps to far above the top, which drags the list to its
        // end and triggers the next page.
        for (int y = bottom; y > -6000; y -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
    }

    /** Taps the wheel the given number of rows below (negative: above) its middle row. */
    private static void tapRow(View wheel, int rows) {
        long t = SystemClock.uptimeMillis();
        // Treats the wheel as five rows tall: a height of 500 and rows = -1 give 250 - 100 = 150.
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void theTransactionsPageOnScrollingAndAStatusFilterNarrowsThem() throws Exception {
        MainScreenTest.logInToMain(server);
        LocalDateTime now = LocalDateTime.now().withHour(12);
        // Amounts run from 1.00 to 27.00, newest first, one minute apart back from noon; i % 10 ==
        // 9 gives status 2 for i = 9 and 19, the 10.00 and 20.00 rows.
        for (int i = 0; i < 27; i++) {
            server.addTransaction(MainScreenTest.MOBILE, Map.of("transTime", now.minusMinutes(i).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
                    "transAmount", (i + 1) + ".00", "payType", "1", "transStatus", i % 10 == 9 ? "2" : "1", "orderNo", "P" + i,
                    "cardNo", "6222020012345678", "settleStatus", "3"));
        }
        // A payType 2 row is added as well, but the expected counts of 20 and 27 leave it out of
        // this list.
        server.addTransaction(MainScreenTest.MOBILE, Map.of("transTime", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
                "transAmount", "99.00", "payType", "2", "transStatus", "1", "orderNo", "Q1"));
        TransRecordActivity records = open(TransRecordActivity.class, new Intent());
        ListView list = records.findViewById(R.id.total_list);
        assertTrue(waitFor(() -> rows(list) == 20));
        // The first page holds 20 rows, with the newest one, 1.00, at the top.
        assertEquals("￥1.00", row(list, 0, R.id.order_amount));

        // The next page first fails on the network; scrolling again brings it.
        server.refuse("transactionList");
        scrollDown(list);
        assertTrue(waitFor(() -> "请求失败，请检查您的网络连接".equals(ShadowToast.getTextOfLatestToast())));
        server.accept("transactionList");
        scrollDown(list);
        assertTrue(waitFor(() -> rows(list) == 27));
        // Row 26 is the oldest transaction, 27.00.
        assertEquals("￥27.00", row(list, 26, R.id.order_amount));

        click(records, R.id.tv_trans_status);
        ListView statuses = records.getTransTypeWindow().getContentView().findViewById(R.id.son_list);
        shadowOf(statuses).populateItems();
        // Status item 2 leaves the two status 2 rows, 10.00 first and then 20.00, which shows
        // 交易失败.
        shadowOf(statuses).performItemClick(2);
        assertTrue(waitFor(() -> rows(list) == 2));
        assertEquals("￥10.00", row(list, 0, R.id.order_amount));
        assertEquals("交易失败", row(list, 1, R.id.order_transstatus));
    }
}
