/*
 * Tests MainActivity's three tabs (home, revenue and mine) under Robolectric, with a merchant
 * logged in to the in-process test server that each test starts and stops. logInToMain seeds a
 * merchant that is past onboarding, logs in and checks that the returned intent targets
 * MainActivity; tests add announcements, limits, transactions or fields to the server before
 * opening that intent, so the first load finds them. pay records one transaction with a formatted
 * time and a generated order number. The constants and logInToMain are package-visible for use
 * from other test classes.
 */
package com.code.youpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static com.code.youpos.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabWidget;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.freeze.FreezeRecordActivity;
import com.code.youpos.ui.activity.homepage.ChannelAuthListActivity;
import com.code.youpos.ui.activity.homepage.ServiceFeeActivity;
import com.code.youpos.ui.activity.mine.AboutAppActivity;
import com.code.youpos.ui.activity.mine.BankCardMangerActivity;
import com.code.youpos.ui.activity.mine.MerchantOVRFailedActivity;
import com.code.youpos.ui.activity.mine.SettingActivity;
import com.code.youpos.ui.activity.mine.UpdateExpirseInfoAct;
import com.code.youpos.ui.activity.receivablespay.ReceivablesInputMoneyActivity;
import com.code.youpos.ui.activity.trans.TransRecordActivity;
import com.code.youpos.ui.activity.withdraw.WithdrawRecordActivity;
import com.code.youpos.ui.fragment.HomePageFragment;
import com.code.youpos.ui.fragment.MineFragment;
import com.code.youpos.ui.fragment.WalletFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import stubs.server.AppServer;

/** The main screen's tabs, home, revenue and mine, with a merchant logged in to the test server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final String MOBILE = "13900139000";
    static final String PASSWORD = "abc12345";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /** Adds a merchant that has finished onboarding and logs it in; answers the screen the login opens. */
    static Intent logInToMain(AppServer server) throws Exception {
        // Sets the same fields as the channel tests plus isRegistered "1", and writes the lock
        // flag for this mobile before logging in.
        server.addAccount(MOBILE, PASSWORD);
        server.setMerchantField(MOBILE, "accessNode", "1");
        server.setMerchantField(MOBILE, "isTerminal", "1");
        server.setMerchantField(MOBILE, "isRegistered", "1");
        server.setMerchantField(MOBILE, "gradeMerchLevel", "3");
        server.setMerchantField(MOBILE, "merchName", "张三便利店");
        ChanJetApplication.storage.putBoolean("lock_status" + MOBILE, true);
        Intent next = Screens.logIn(MOBILE, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String tabTitle(TabWidget tabs, int i) {
        // The title is the second child of each tab view, so this depends on the tab item layout.
        return ((android.widget.TextView) ((android.view.ViewGroup) tabs.getChildTabViewAt(i)).getChildAt(1)).getText().toString();
    }

    private static void pay(AppServer server, LocalDateTime time, String amount, String payType, String status) {
        // Times are written as yyyyMMddHHmmss. The order number joins the time's nanoseconds and
        // the amount, so two calls with the same time and amount would get the same number.
        server.addTransaction(MOBILE, Map.of("transTime", time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")),
                "transAmount", amount, "payType", payType, "transStatus", status, "orderNo", "O" + time.getNano() + amount));
    }

    @Test
    public void threeTabsSitInTheTabBarAndSwitch() throws Exception {
        MainActivity main = open(MainActivity.class, logInToMain(server));
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("首页", tabTitle(tabs, 0));
        assertEquals("营收管理", tabTitle(tabs, 1));
        assertEquals("我的", tabTitle(tabs, 2));
        View root = main.getWindow().getDecorView();
        int[] at = new int[2];
        tabs.getLocationInWindow(at);
        // A bar shorter than a fifth of the window whose top lies in the lower half is taken to be
        // the bottom tab bar.
        assertTrue(tabs.getHeight() > 0 && tabs.getHeight() < root.getHeight() / 5);
        assertTrue(at[1] > root.getHeight() / 2);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("首页") instanceof HomePageFragment);
        assertTrue(tabs.getChildTabViewAt(0).isSelected());

        tabs.getChildTabViewAt(1).performClick();
        // Only waitFor's own effect is wanted here; the condition is already true and the result
        // is ignored.
        AppHost.waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("营收管理") instanceof WalletFragment);
        assertNotNull(main.findViewById(R.id.wallet_day_card));
        // After the switch the home tab's day-takings view is no longer in the window.
        assertNull(main.findViewById(R.id.tv_day_use_trans));
        tabs.getChildTabViewAt(2).performClick();
        AppHost.waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("我的") instanceof MineFragment);
        assertTrue(tabs.getChildTabViewAt(2).isSelected());
        assertNotNull(main.findViewById(R.id.rlSetting));
    }

    @Test
    public void anAnnouncementShowsUntilTheUserDismissesIt() throws Exception {
        // Two announcements carry flag 1 and one carries 0; the test expects the one with id "7",
        // and the withdrawn one never appears.
        server.main.announce("5", "旧公告", "上月的通知", 1);
        server.main.announce("7", "系统维护通知", "今晚22点系统维护", 1);
        server.main.announce("8", "已撤回", "不再展示", 0);
        Intent intent = logInToMain(server);
        open(MainActivity.class, intent);
        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("今晚22点系统维护") != null));
        AppHost.alertWith("今晚22点系统维护").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> true);
        // Dismissing with the negative button stores no id, so the getString default "kong" comes
        // back.
        assertEquals("kong", ChanJetApplication.storage.getString("announcedId", "kong"));

        open(MainActivity.class, intent);
        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("今晚22点系统维护") != null));
        AppHost.alertWith("今晚22点系统维护").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button stores the announcement's id, "7".
        assertTrue(AppHost.waitFor(() -> "7".equals(ChanJetApplication.storage.getString("announcedId", "kong"))));

        // Dialogs are reset and the earlier fetches counted, so the check below sees only this
        // opening: a new fetch and no dialog.
        ShadowDialog.reset();
        long asked = server.calls().stream().filter("findQktAnnounce"::equals).count();
        open(MainActivity.class, intent);
        assertTrue(AppHost.waitFor(() -> server.calls().stream().filter("findQktAnnounce"::equals).count() > asked));
        AppHost.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionOnTheServerPromptsTheUpdate() throws Exception {
        // A newest version far above any installed one makes login set isServiceUpdate, and the
        // main screen then prompts with an update-now button.
        server.setNewestVersion("99.0.0", false);
        Intent intent = logInToMain(server);
        assertTrue(intent.getBooleanExtra("isServiceUpdate", false));
        open(MainActivity.class, intent);
        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("发现新版本99.0.0") != null));
        AlertDialog dialog = AppHost.alertWith("发现新版本99.0.0");
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aServiceFeeNoticeOpensTheServiceFeeScreen() throws Exception {
        // Started with JGactionType "22", the main screen at once opens the service fee screen.
        MainActivity main = open(MainActivity.class, logInToMain(server).putExtra("JGactionType", "22"));
        assertEquals(ServiceFeeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondBackWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = open(MainActivity.class, logInToMain(server));
        back(main);
        // The first back press only shows the press-again toast.
        assertEquals("再按一次返回键,退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After waiting 2.1 seconds, more than the two-second window, the second press again only
        // warns.
        Thread.sleep(2100);
        back(main);
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into a SecurityException
        // carrying the status, so the third press can be observed without ending the JVM; the old
        // manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(main);
            // Reached only if the press returned without calling exit.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    private static void back(MainActivity main) {
        // A full press needs both the down and the up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theHomeTabShowsTheTakingsAgainstTheLimitsAndOpensItsEntries() throws Exception {
        Intent intent = logInToMain(server);
        // The limits read as day and month for card and for code: card today is 250/1000 = 25%,
        // code today is 100/500 = 20%, and code this month is 100/10000 = 1%.
        server.main.setLimits(MOBILE, "1000", "20000", "500", "10000");
        LocalDateTime now = LocalDateTime.now();
        pay(server, now, "250.00", "1", "1");
        pay(server, now, "100.00", "2", "1");
        // Status "2" is not counted, so the 999.00 payment is left out of every total.
        pay(server, now, "999.00", "1", "2");
        // Yesterday's payment falls in this month only after the first day, making 250 + 4750 =
        // 5000 for the card month; on the first day it is skipped and the month shows 250.
        if (now.getDayOfMonth() > 1) {
            pay(server, now.minusDays(1), "4750.00", "1", "1");
        }
        // Last month's code payment is outside this month, so the code month stays at 100.
        pay(server, now.minusMonths(1), "800.00", "2", "1");
        MainActivity main = open(MainActivity.class, intent);
        assertTrue(AppHost.waitFor(() -> "￥250.00".equals(text(main, R.id.tv_day_use_trans))));
        assertEquals("1000.00", text(main, R.id.tv_day_has_trans));
        assertEquals(25, ((ProgressBar) main.findViewById(R.id.day_trans_progress)).getProgress());
        assertEquals(now.getDayOfMonth() > 1 ? "￥5000.00" : "￥250.00", text(main, R.id.tv_month_use_trans));
        assertEquals("￥100.00", text(main, R.id.tv_day_use_code));
        assertEquals(20, ((ProgressBar) main.findViewById(R.id.day_code_progress)).getProgress());
        assertEquals("￥100.00", text(main, R.id.tv_month_use_code));
        assertEquals(1, ((ProgressBar) main.findViewById(R.id.month_code_progress)).getProgress());

        click(main, R.id.home_order);
        assertEquals(TransRecordActivity.class.getName(), startedBy(main).getComponent().getClassName());
        click(main, R.id.detail);
        Intent detail = startedBy(main);
        // The detail entry opens records with orderType "0".
        assertEquals("0", detail.getStringExtra("orderType"));
        click(main, R.id.home_freeze);
        assertEquals(FreezeRecordActivity.class.getName(), startedBy(main).getComponent().getClassName());
        click(main, R.id.home_channel_auth);
        assertEquals(ChannelAuthListActivity.class.getName(), startedBy(main).getComponent().getClassName());

        click(main, R.id.home_qrcodepay);
        // The code-pay entry first warns that UnionPay scanning is not opened; confirming still
        // goes on to the amount input screen.
        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("未开通银联扫码") != null));
        AppHost.alertWith("未开通银联扫码").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ReceivablesInputMoneyActivity.class.getName(), startedBy(main).getComponent().getClassName());
        click(main, R.id.home_servicefee);
        assertEquals(ServiceFeeActivity.class.getName(), startedBy(main).getComponent().getClassName());
    }

    @Test
    public void theRevenueTabShowsTodaysAndThisMonthsTakingsAndOpensTheRecords() throws Exception {
        Intent intent = logInToMain(server);
        LocalDateTime now = LocalDateTime.now();
        pay(server, now, "12.30", "1", "1");
        pay(server, now, "7.70", "2", "1");
        MainActivity main = open(MainActivity.class, intent);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // Today's card and code payments are shown apart; with no earlier payments the card month
        // equals the day.
        assertTrue(AppHost.waitFor(() -> "刷卡：￥12.30".equals(text(main, R.id.wallet_day_card))));
        assertEquals("扫码：￥7.70", text(main, R.id.wallet_day_code));
        assertEquals("刷卡：￥12.30", text(main, R.id.wallet_month_card));

        click(main, R.id.wallet_trans_record);
        assertEquals(TransRecordActivity.class.getName(), startedBy(main).getComponent().getClassName());
        click(main, R.id.wallet_code_record);
        // Code records are opened with orderType set to the code-trade query title.
        assertEquals("扫码交易查询", startedBy(main).getStringExtra("orderType"));
        click(main, R.id.wallet_withdraw_record);
        assertEquals(WithdrawRecordActivity.class.getName(), startedBy(main).getComponent().getClassName());
    }

    @Test
    public void theMineTabShowsTheMerchantAndOpensEachRow() throws Exception {
        Intent intent = logInToMain(server);
        // An ID document that expires in ten days puts the update row at its to-update status.
        server.main.setIdDocument(MOBILE, LocalDate.now().plusDays(10), null, null);
        // A rejected store check ("2") with a mark makes the review row open the failed screen
        // with the mark as msg.
        server.setMerchantField(MOBILE, "storeCheckStatus", "2");
        server.setMerchantField(MOBILE, "storeCheckMark", "门头照片不清晰");
        MainActivity main = open(MainActivity.class, intent);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        assertTrue(AppHost.waitFor(() -> "张三便利店".equals(text(main, R.id.work_name))));
        assertEquals("  |  个体户", text(main, R.id.tv_user_type));
        assertTrue(AppHost.waitFor(() -> "待更新".equals(text(main, R.id.updatepriseStatus))));

        click(main, R.id.rlUpdateInfo);
        assertEquals(UpdateExpirseInfoAct.class.getName(), startedBy(main).getComponent().getClassName());
        click(main, R.id.rlSetting);
        assertEquals(SettingActivity.class.getName(), startedBy(main).getComponent().getClassName());
        click(main, R.id.rlAbout);
        assertEquals(AboutAppActivity.class.getName(), startedBy(main).getComponent().getClassName());
        click(main, R.id.mine_loca);
        assertEquals(BankCardMangerActivity.class.getName(), startedBy(main).getComponent().getClassName());
        click(main, R.id.ovr_info_);
        Intent failed = startedBy(main);
        assertEquals(MerchantOVRFailedActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals("门头照片不清晰", failed.getStringExtra("msg"));
    }

    @Test
    public void theReviewRowIgnoresATapWhileTheMerchantIsNotLoaded() throws Exception {
        Intent intent = logInToMain(server);
        // The merchant lookup is refused, so MainActivity holds no merchant when the review row is
        // tapped.
        server.refuse("information");
        MainActivity main = open(MainActivity.class, intent);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        // The tap comes only after the refused call was made, so the empty start queue shows that
        // the tap was ignored and not merely early.
        assertTrue(AppHost.waitFor(() -> server.calls().contains("information")));
        click(main, R.id.ovr_info_);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
