/*
 * Drives the Alipay and WeChat opening screens under Robolectric against the in-process test
 * server that AppHost starts for each test and stops afterwards. setUp writes two storage flags,
 * the second keyed to this account's mobile, grants the camera and creates a merchant that is past
 * onboarding, all before any screen opens. Each test opens a screen, then chains to the next one
 * through the intent that startedBy returns. It checks what the screens show and what the server
 * recorded, and it changes the server's channel state between screens to move the flow on.
 * ImageContainer is not cleared here, unlike in the enterprise tests.
 */
package com.code.youpos;

import static com.code.youpos.AppHost.waitFor;
import static com.code.youpos.CardsTest.row;
import static com.code.youpos.CardsTest.rowText;
import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.clickAgain;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static com.code.youpos.Screens.text;
import static com.code.youpos.Steps.clickRow;
import static com.code.youpos.Steps.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;

import androidx.recyclerview.widget.RecyclerView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.mine.ChannelReportActivity;
import com.code.youpos.ui.activity.mine.WxAliPayResultAct;
import com.code.youpos.ui.activity.registernew.ApplyAliWxPayAct;
import com.code.youpos.ui.view.dialog.BottomRecyclerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** Alipay/WeChat opening from the Mine tab, the opening state, manual reports and channel reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelsTest {

    /**
     * The same mobile is the login name, the suffix of the lock flag's storage key and the key of
     * every server-side merchant field and channel record, so it must stay the same throughout.
     */
    private static final String MOBILE = "13800138006";
    /**
     * Both channel headers show this text once an opening request is pending, so the apply test
     * and the manual-report test compare against it.
     */
    private static final String WAITING = "开通申请已提交，请耐心等待~";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Both flags are written before any screen opens, so screens started later find them set;
        // the second key ends with MOBILE and so applies to this account only.
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
        ChanJetApplication.storage.putBoolean("lock_status" + MOBILE, true);
        // Granted on the application before any test taps a photo tile, because the apply flow
        // starts a camera capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        server.addAccount(MOBILE, "abc123");
        // accessNode "1", isTerminal "1" and grade "3" make an account that is past onboarding, as
        // in MainScreenTest's logInToMain; the shop name is later asserted on the Mine tab and in
        // the report rows.
        server.setMerchantField(MOBILE, "accessNode", "1");
        server.setMerchantField(MOBILE, "isTerminal", "1");
        server.setMerchantField(MOBILE, "gradeMerchLevel", "3");
        server.setMerchantField(MOBILE, "merchName", "张三便利店");
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void applyingWithAStorefrontPhotoShowsBothChannelsSubmitted() throws Exception {
        MainActivity main = open(MainActivity.class, Screens.logIn(MOBILE, "abc123"));
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        assertTrue(waitFor(() -> "张三便利店".equals(text(main, R.id.work_name))));
        click(main, R.id.rlWxAli);
        // Only confirming the prompt that neither channel is open yet makes main start the apply
        // screen, which startedBy then returns.
        AppHost.alertWith("您还未开通微信、支付宝收款").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ApplyAliWxPayAct apply = open(ApplyAliWxPayAct.class, startedBy(main));
        // With no storefront photo the next button must be refused with a toast, so this checks
        // the guard before any photo exists.
        click(apply, R.id.btn_next);
        assertEquals("请拍摄门头照照片", ShadowToast.getTextOfLatestToast());

        RecyclerView door = apply.findViewById(R.id.recycleView_door);
        // The list is measured and laid out by hand at 1080x400, because
        // findViewHolderForAdapterPosition returns null until a layout pass has bound the holders.
        door.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        door.layout(0, 0, 1080, 400);
        door.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        // The photo-source picker is a BottomRecyclerDialog fragment under the empty tag; waitFor
        // polls until it has been added.
        assertTrue(waitFor(() -> apply.getSupportFragmentManager().findFragmentByTag("") instanceof BottomRecyclerDialog));
        // Row 0 of the picker's list is chosen, and Steps.photo then hands back a photo whose
        // recognised fields are the given JSON.
        clickRow((RecyclerView) ((ViewGroup) apply.getSupportFragmentManager().findFragmentByTag("").getView()).getChildAt(0), 0);
        photo(apply, "{\"storefront\":1}");
        // An item count of 2 shows that the photo was added to the door list, which the second tap
        // on next relies on.
        assertTrue(waitFor(() -> door.getAdapter().getItemCount() == 2));
        clickAgain(apply, R.id.btn_next);
        Intent result = startedBy(apply);
        assertTrue(apply.isFinishing());
        // Exactly one storefront reached the server, so the tap before the photo sent nothing.
        assertEquals(1, server.channels.storefronts(MOBILE).size());

        // The status screen is opened from the intent the apply screen started, and both headers
        // must show the waiting text.
        WxAliPayResultAct status = open(WxAliPayResultAct.class, result);
        assertTrue(waitFor(() -> WAITING.equals(text(status, R.id.tv_header_tishiali))));
        assertEquals(WAITING, text(status, R.id.tv_header_tishiwx));
    }

    @Test
    public void aPhotoReturningToAScreenMadeAnewIsReportedMissing() throws Exception {
        // Built directly with an empty intent and no login, so the test keeps the controller it
        // needs for recreate.
        ActivityController<ApplyAliWxPayAct> screen = Robolectric.buildActivity(ApplyAliWxPayAct.class, new Intent()).setup();
        RecyclerView door = screen.get().findViewById(R.id.recycleView_door);
        door.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        door.layout(0, 0, 1080, 400);
        door.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        assertTrue(waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag("") instanceof BottomRecyclerDialog));
        clickRow((RecyclerView) ((ViewGroup) screen.get().getSupportFragmentManager().findFragmentByTag("").getView()).getChildAt(0), 0);
        // The camera intent is taken from the started-activity queue; only the fact that it was
        // started matters here.
        startedBy(screen.get());
        // The system ends the screen while the camera is open and makes it anew for the result.
        screen.recreate();
        // The result goes to the new instance with request code 99 and no data, and the test
        // expects the missing-photo toast.
        shadowOf(screen.get()).callOnActivityResult(99, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> "拍照保存的图片不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aManualReportIsListedAndFollowsTheChannelsAnswers() throws Exception {
        // Only the login's side effects are needed; its returned intent is ignored, since the
        // status screen is opened directly.
        Screens.logIn(MOBILE, "abc123");
        WxAliPayResultAct status = open(WxAliPayResultAct.class, new Intent());
        // Before any request is made, the Alipay report button is hidden.
        assertTrue(waitFor(() -> status.findViewById(R.id.btn_aliauthReport).getVisibility() == View.GONE));
        click(status, R.id.btn_aliauthlink);
        assertTrue(waitFor(() -> AppHost.alertWith("申请提交成功") != null));
        AppHost.alertWith("申请提交成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> WAITING.equals(text(status, R.id.tv_header_tishiali))));
        // Only the Alipay header changes, while the WeChat header stays at its not-yet-opened
        // text, so each channel is tracked separately.
        assertEquals("待开通", text(status, R.id.tv_header_tishiwx));
        clickAgain(status, R.id.btn_aliauthlink);
        // A second submit while one is pending is refused with the duplicate-request toast.
        assertTrue(waitFor(() -> "已提交开通申请，请勿重复提交".equals(ShadowToast.getTextOfLatestToast())));

        // Channel "2" is marked failed on the server with a reason; a new status screen shows the
        // failure and the reason on two lines.
        server.channels.channelResult(MOBILE, "2", false, "门头照与经营地址不符");
        WxAliPayResultAct failed = open(WxAliPayResultAct.class, new Intent());
        assertTrue(waitFor(() -> "开通失败\n原因：门头照与经营地址不符".equals(text(failed, R.id.tv_header_tishiali))));
        click(failed, R.id.btn_aliauthReport);
        Intent reportsIntent = startedBy(failed);
        // The report button passes the failed channel's pay type, "2", to the report list.
        assertEquals("2", reportsIntent.getStringExtra("payType"));
        ChannelReportActivity reports = open(ChannelReportActivity.class, reportsIntent);
        ListView list = reports.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("张三便利店", rowText(row(list, 0), R.id.channelName));
        assertEquals("报备失败", rowText(row(list, 0), R.id.authStatus));
        // The single report row carries the shop name, the failed status and the server's reason.
        assertEquals("门头照与经营地址不符", rowText(row(list, 0), R.id.tvValue));

        clickAgain(failed, R.id.btn_aliauthlink);
        assertTrue(waitFor(() -> AppHost.alertWith("申请提交成功") != null));
        server.channels.channelResult(MOBILE, "2", true, null);
        // onRefresh is called directly to refetch. The newest report is row 0 (success, not yet
        // authorised, with its link shown) and the earlier failure moves to row 1.
        reports.onRefresh();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2 && "报备成功".equals(rowText(row(list, 0), R.id.authStatus))));
        assertEquals("未授权", rowText(row(list, 0), R.id.tvValue));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.link).getVisibility());
        assertEquals("报备失败", rowText(row(list, 1), R.id.authStatus));
        server.channels.authorize(MOBILE, "2");
        WxAliPayResultAct opened = open(WxAliPayResultAct.class, new Intent());
        // After authorisation, a freshly opened status screen reports the channel as opened and
        // authorised.
        assertTrue(waitFor(() -> "开通成功,已授权".equals(text(opened, R.id.tv_header_tishiali))));
    }

    @Test
    public void aReportListWithoutProductsShowsNoReports() throws Exception {
        Screens.logIn(MOBILE, "abc123");
        // With noProducts the report list comes back empty; the wait covers both the call and the
        // dismissal of the loading dialog, so the count is not read before the answer arrives.
        server.channels.noProducts = true;
        ChannelReportActivity reports = open(ChannelReportActivity.class, new Intent().putExtra("payType", "1"));
        assertTrue(waitFor(() -> server.calls().contains("getChannelReportList") && !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, ((ListView) reports.findViewById(R.id.list)).getAdapter().getCount());
        // An empty answer leaves the screen open instead of finishing it.
        assertFalse(reports.isFinishing());
    }
}
