/*
 * Drives the service-fee, freeze-record and unfreeze screens against the AppServer that
 * AppHost.start returns, seeding orders and freezes on it, then checking both what the screens
 * show and the calls the server records. Every test logs in through MainScreenTest.logInToMain
 * first, so the screens have a merchant to load. The Place shadow makes Geocoder report itself
 * present and answers every reverse lookup with one fixed Shanghai address. Payment polling is
 * driven by poll, which moves the main looper forward five seconds at a time. RecyclerView rows
 * are read through holder, which forces a fixed layout first so their view holders exist.
 */
package com.code.youpos;

import static com.code.youpos.AppHost.waitFor;
import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.freeze.FreezeRecordActivity;
import com.code.youpos.ui.activity.freeze.UnfreezeAct;
import com.code.youpos.ui.activity.homepage.ServiceFeeActivity;
import com.code.youpos.ui.view.dialog.PaymentQrDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import stubs.server.AppServer;

/** Service-fee orders paid through their QR code, freeze records and the unfreeze application. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceFeeTest.Place.class)
public class ServiceFeeTest {

    /**
     * Taken from MainScreenTest, whose logInToMain each test uses, so the records seeded for this
     * number belong to the account that is logged in.
     */
    static final String MOBILE = MainScreenTest.MOBILE;

    /**
     * Replaced before every test by setUp; seeding, payment, refusals and call checks all go
     * through it.
     */
    private AppServer server;

    /** The device's address lookup: every place is in Shanghai. */
    @Implements(Geocoder.class)
    public static class Place {
        /**
         * Robolectric's Geocoder otherwise has no backend, so isPresent is forced to true here.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and max are ignored, so every lookup yields this same single
            // address.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("上海市");
            address.setLocality("上海市");
            address.setAddressLine(0, "上海市黄浦区人民大道200号");
            return List.of(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Stored before any screen is built, so activities created in the test read the flag as
        // true.
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
    }

    @After
    public void tearDown() {
        // Stops the host after each test, so the next test starts with a new server and no
        // leftover calls or records.
        AppHost.stop();
    }

    @Test
    public void aServiceFeeThePayerPaysShowsAsPaid() throws Exception {
        // MainActivity receives JGactionType 22, and the test expects it to start
        // ServiceFeeActivity by itself; startedBy picks up that intent.
        Intent intent = MainScreenTest.logInToMain(server).putExtra("JGactionType", "22");
        // The returned order id is kept so this exact order can be marked paid on the server
        // later.
        String order = server.serviceFees.bill(MOBILE, "30.00");
        MainActivity main = open(MainActivity.class, intent);
        ServiceFeeActivity fee = open(ServiceFeeActivity.class, startedBy(main));
        RecyclerView list = fee.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> "待支付".equals(status(list))));

        PaymentQrDialog dialog = showQrCode(list);
        // One poll while the order is still unpaid must leave the QR dialog open.
        poll(fee, dialog);
        assertTrue(dialog.isShowing());
        assertTrue(server.serviceFees.pay(MOBILE, order));
        // The poll after the server marks the order paid must close the dialog, and the row then
        // shows the paid status.
        poll(fee, dialog);
        assertFalse(dialog.isShowing());
        assertTrue(waitFor(() -> "已支付".equals(status(list))));

        Steps.clickRow(list, 0);
        // Tapping a paid order shows a toast instead of opening a new QR dialog.
        assertTrue(waitFor(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void pollingAnUnpaidOrderEndsAfterTwelveQueries() throws Exception {
        MainScreenTest.logInToMain(server);
        server.serviceFees.bill(MOBILE, "8.50");
        ServiceFeeActivity fee = open(ServiceFeeActivity.class, new Intent());
        RecyclerView list = fee.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> "待支付".equals(status(list))));
        PaymentQrDialog dialog = showQrCode(list);
        for (int i = 0; i < 12; i++) {
            // From the seventh query on, the server refuses the detail request; the dialog still
            // stays open through all twelve polls.
            if (i == 6) {
                // The last six queries fail; polling goes on all the same.
                server.refuse("getServiceOrderDetail");
            }
            poll(fee, dialog);
            assertTrue(dialog.isShowing());
        }
        // One more five-second step after the twelfth query closes the dialog, and the count below
        // proves no thirteenth query was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(dialog.isShowing());
        assertEquals(12, server.calls().stream().filter("getServiceOrderDetail"::equals).count());
        assertTrue(waitFor(() -> "待支付".equals(status(list))));
    }

    @Test
    public void anUnfreezeApplicationPutsTheRecordUnderReview() throws Exception {
        Intent intent = MainScreenTest.logInToMain(server);
        // The returned id lets the freeze's server status be read after submission; the third
        // argument, "1,3", gives the two required documents shown in the row's info type.
        String id = server.serviceFees.freeze(MOBILE, "1", "1,3", "交易存在风险");
        MainActivity main = open(MainActivity.class, intent);
        click(main, R.id.home_freeze);
        FreezeRecordActivity records = open(FreezeRecordActivity.class, startedBy(main));
        ListView list = records.findViewById(R.id.total_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        View row = CardsTest.row(list, 0);
        assertEquals("待提交", CardsTest.rowText(row, R.id.tvauditStatus));
        assertEquals("持卡人承认交易说明,身份证正面", CardsTest.rowText(row, R.id.tvauditInfoType));
        // The row's button opens the unfreeze application; here only the ID-card section is
        // visible.
        row.findViewById(R.id.btn_click).performClick();
        UnfreezeAct unfreeze = open(UnfreezeAct.class, startedBy(records));
        assertEquals(View.VISIBLE, unfreeze.findViewById(R.id.rl_idcard).getVisibility());
        assertEquals(View.GONE, unfreeze.findViewById(R.id.rl_bankCard).getVisibility());

        // Submitting with no photos is stopped on screen: a toast appears and no applyThaw request
        // reaches the server.
        click(unfreeze, R.id.btn_next);
        assertEquals("请按照解冻资料类型提交资料", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("applyThaw"));

        // Camera permission is granted before any add slot is tapped, so Steps.photo can play the
        // capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addPhoto(unfreeze, R.id.recycleView_admitTrans, "{\"proof\":1}");
        // Five photos fill a section and take its add slot; deleting one brings the slot back.
        RecyclerView idCard = unfreeze.findViewById(R.id.recycleView_idCard);
        for (int i = 1; i <= 5; i++) {
            addPhoto(unfreeze, R.id.recycleView_idCard, "{\"idCard\":" + i + "}");
        }
        // Five items with no add slot left means the section is full.
        assertEquals(5, idCard.getAdapter().getItemCount());
        holder(idCard, 0).findViewById(R.id.iv_delete_image).performClick();
        assertEquals(4, photos(idCard));
        // After one photo is deleted, position 4 is the add slot again; its delete mark is hidden,
        // so photos does not count it.
        assertEquals(View.GONE, holder(idCard, 4).findViewById(R.id.iv_delete_image).getVisibility());
        click(unfreeze, R.id.btn_next);
        assertTrue(waitFor(unfreeze::isFinishing));
        assertEquals("提交成功，等待审核。", ShadowToast.getTextOfLatestToast());
        // Status "1" on the server matches the review status the reopened list shows below.
        assertEquals("1", server.serviceFees.freezeStatus(MOBILE, id));

        ListView again = open(FreezeRecordActivity.class, new Intent()).findViewById(R.id.total_list);
        assertTrue(waitFor(() -> again.getAdapter().getCount() == 1));
        assertEquals("审核中", CardsTest.rowText(CardsTest.row(again, 0), R.id.tvauditStatus));
        // Once a record is under review, its row no longer offers the application button.
        assertEquals(View.GONE, CardsTest.row(again, 0).findViewById(R.id.btn_click).getVisibility());
    }

    @Test
    public void aCardFreezeScrolledIntoTheRowOfASettlementFreezeShowsItsCardNumber() throws Exception {
        MainScreenTest.logInToMain(server);
        // Eight records come first, so the ninth appears only after scrolling, drawn in a row view
        // that ListView reuses from rows scrolled off the screen.
        for (int i = 0; i < 8; i++) {
            server.serviceFees.freeze(MOBILE, "2", "1", "结算异常");
        }
        server.serviceFees.freeze(MOBILE, "0", "1", "交易存在风险");
        ListView list = open(FreezeRecordActivity.class, new Intent()).findViewById(R.id.total_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 9 && list.getChildCount() > 0));
        long t = SystemClock.uptimeMillis();
        int bottom = list.getHeight() - 10;
        // The drag starts 10 px above the list's bottom and moves up 40 px per event to far past
        // the top, with no ACTION_UP, so the list is flung to its end.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bottom, 0));
        for (int y = bottom; y > -20000; y -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        assertTrue(waitFor(() -> list.getLastVisiblePosition() == 8));
        // Child views are indexed from the first visible row, so the view for position 8 sits at 8
        // minus getFirstVisiblePosition.
        View row = list.getChildAt(8 - list.getFirstVisiblePosition());
        assertEquals("商户预冻结", CardsTest.rowText(row, R.id.tvfrozenMode));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_cardpan).getVisibility());
    }

    /** Taps the first order at a located device; answers the payment QR dialog it shows. */
    private static PaymentQrDialog showQrCode(RecyclerView list) throws Exception {
        // A device location is set before the tap; the tap must lead to the QR dialog, which the
        // wait below checks.
        AppHost.locate(121.47, 31.23);
        Steps.clickRow(list, 0);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentQrDialog && ShadowDialog.getLatestDialog().isShowing()));
        return (PaymentQrDialog) ShadowDialog.getLatestDialog();
    }

    /** Lets the 5 seconds to the next order query pass and waits for its answer. */
    private static void poll(ServiceFeeActivity fee, PaymentQrDialog dialog) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A queued message 0 on the activity's handler means the next query has been scheduled; a
        // closed dialog means polling has ended.
        assertTrue(waitFor(() -> fee.getHandler().hasMessages(0) || !dialog.isShowing()));
    }

    /** The first order's state as its row shows it, or null while the list is empty. */
    private static String status(RecyclerView list) {
        // The adapter is null or empty until the order list has loaded, so waits keep polling on
        // null.
        if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
            return null;
        }
        return CardsTest.rowText(holder(list, 0), R.id.tv_status);
    }

    /** Taps the section's add slot and plays the camera; waits until the photo is uploaded and shown. */
    private static void addPhoto(UnfreezeAct screen, int listId, String fields) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        int before = photos(list);
        // The last item is always the add slot while the section has room, so tapping its image
        // starts a new photo.
        holder(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.iv_image).performClick();
        Steps.photo(screen, fields);
        assertTrue(waitFor(() -> photos(list) == before + 1));
    }

    /** The row's view at position, laid out as the list shows it. */
    private static View holder(RecyclerView list, int position) {
        // Measures to exactly 1080 x 300 and lays out, so the RecyclerView binds the holder that
        // findViewHolderForAdapterPosition then returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The photos the section shows (entries with a delete mark). */
    private static int photos(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only photo items show their delete mark, so the add slot adds 0; for example, four
            // photos and the slot give 4.
            n += holder(list, i).findViewById(R.id.iv_delete_image).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }
}
