/*
 * Drives the merchant-account screens of the logged-in app through Robolectric against the test
 * server: changing the settlement card, rejected merchant information and its resubmission, the
 * MCC and bank pickers, replacing an expired ID card, and binding terminals. Each test logs in,
 * opens an activity, and plays the user's taps, photos and picker answers with the shared Screens
 * and CardsTest helpers. It then checks both what the screens show and what the server recorded.
 * Pickers are never really shown: `pick` and `pickBank` hand the calling activity a result shaped
 * like the picker's own, and `picked` reads what the MCC picker returned.
 */
package com.code.youpos;

import static com.code.youpos.CardsTest.CCB_DEBIT;
import static com.code.youpos.CardsTest.ICBC_DEBIT;
import static com.code.youpos.CardsTest.ID_NUMBER;
import static com.code.youpos.CardsTest.MOBILE;
import static com.code.youpos.CardsTest.row;
import static com.code.youpos.CardsTest.rowText;
import static com.code.youpos.CardsTest.takePhoto;
import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.clickAgain;
import static com.code.youpos.Screens.logIn;
import static com.code.youpos.Screens.mineTab;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static com.code.youpos.Screens.text;
import static com.code.youpos.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.AppConstants;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.common.bean.Area;
import com.code.youpos.common.bean.BankType;
import com.code.youpos.common.bean.MerchantMCC;
import com.code.youpos.common.bean.SubBank;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.auth.c1.C1AuthResultAct;
import com.code.youpos.ui.activity.mine.ChangeDebitCardActivity;
import com.code.youpos.ui.activity.mine.MerchantInfoActivity;
import com.code.youpos.ui.activity.mine.MerchantMccActivity;
import com.code.youpos.ui.activity.mine.MerchantOVRFailedActivity;
import com.code.youpos.ui.activity.mine.MerchantOVRResetActivity;
import com.code.youpos.ui.activity.mine.SelectedBankActivity;
import com.code.youpos.ui.activity.mine.SkCardManageAct;
import com.code.youpos.ui.activity.mine.TerminalDetailListActivity;
import com.code.youpos.ui.activity.mine.UpdateExpirseInfoAct;
import com.code.youpos.ui.activity.register.TerminalBindAct;
import com.code.youpos.ui.activity.registernew.OpenJiaoyiAct;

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

import java.io.File;
import java.util.Map;

import stubs.server.AppServer;
import stubs.server.Cards;

/** The settlement card, merchant data and its reviews, MCC picker, expired ID, terminals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MerchantDataTest {

    /**
     * Started afresh for every test by setUp; tests use it to seed accounts, flip failure switches
     * and read back what the app sent.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any account or merchant field is seeded on it.
        server = AppHost.start();
        // Stores the "yinsi_status" flag as true in the app's storage before any screen opens.
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
        // One account with this mobile and password is shared by all tests, and each test logs in
        // with it.
        server.addAccount(MOBILE, "abc123");
        // Every test starts with the merchant's "gradeMerchLevel" field set to "3".
        server.setMerchantField(MOBILE, "gradeMerchLevel", "3");
        // Camera permission is granted up front so that photo steps reach the camera without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Stops the server so that the next test's setUp starts from a new one.
        AppHost.stop();
    }

    @Test
    public void aNewSettlementCardOfTheChosenBankIsReviewedThenShown() throws Exception {
        // The seeded card's last argument is 2, and the management screen below shows it with the
        // change button enabled.
        server.cards.setSettlementCard(MOBILE, "中国建设银行", CCB_DEBIT, "张三", 2);
        logIn(MOBILE, "abc123");
        SkCardManageAct manage = open(SkCardManageAct.class, new Intent());
        // Only the tail of the card number is checked, which allows for the masked number the
        // screen shows.
        assertTrue(AppHost.waitFor(() -> text(manage, R.id.bank_card).endsWith("8895")));
        assertEquals("中国建设银行", text(manage, R.id.bank_name));
        // The holder's name is masked to its last character, so the seeded two-character name
        // shows as "*三".
        assertEquals("*三", text(manage, R.id.real_name));
        click(manage, R.id.change);
        ChangeDebitCardActivity change = open(ChangeDebitCardActivity.class, startedBy(manage));
        assertTrue(AppHost.waitFor(() -> "张三".equals(text(change, R.id.card_name_))));
        click(change, R.id.idz);
        // Taking the card photo feeds this OCR JSON to the screen, which should then fill in the
        // card number.
        takePhoto(change, "{\"cardNo\":\"" + ICBC_DEBIT + "\"}", null);
        // The field shows the number grouped with spaces, so the spaces are stripped before
        // comparing it with the plain number.
        assertTrue(AppHost.waitFor(() -> text(change, R.id.card_no).replace(" ", "").equals(ICBC_DEBIT)));
        click(change, R.id.rl_area_);
        // Answers the area picker with type "1" and a province and city pair, as that picker
        // returns them.
        pick(change, "1", "selectedProvince", new Area("110000", "北京市"), "selectedCity", new Area("110100", "北京市"));
        // The first branch chosen belongs to a different bank from the photographed card, so
        // submitting must be refused with the mismatch toast.
        pickBank(change, "105100000017", "中国建设银行北京分行");
        type(change, R.id.iphone_no, MOBILE);
        click(change, R.id.next_step);
        assertTrue(AppHost.waitFor(() -> "卡号与所选银行不符".equals(ShadowToast.getTextOfLatestToast())));
        // Choosing a branch whose bank code matches the card replaces the earlier choice and
        // clears the mismatch.
        pickBank(change, "102100099996", "中国工商银行北京分行");
        assertEquals("中国工商银行北京分行", text(change, R.id.tv_bank_name));
        // clickAgain is used because next_step was already tapped once on this screen.
        clickAgain(change, R.id.next_step);
        assertTrue(AppHost.waitFor(change::isFinishing));

        // A new management screen is built through its full lifecycle so that it loads the card's
        // status after the change request.
        ActivityController<SkCardManageAct> reviewing = Robolectric.buildActivity(SkCardManageAct.class, new Intent()).setup();
        // While the change is pending, the change button shows the under-review label and is
        // disabled.
        assertTrue(AppHost.waitFor(() -> "审核中".equals(text(reviewing.get(), R.id.change))));
        assertFalse(reviewing.get().findViewById(R.id.change).isEnabled());
        // Review result "1" with no reason approves the account change on the server.
        server.cards.review(MOBILE, Cards.ACCOUNT, "1", "");
        // Pausing and resuming makes the screen reload the status, which is how the approval
        // reaches the open screen.
        reviewing.pause().resume();
        assertTrue(AppHost.waitFor(() -> reviewing.get().findViewById(R.id.change).isEnabled()));
        assertEquals("变更结算卡", text(reviewing.get(), R.id.change));
        // Reopening the screen must show the new card's number tail and the branch picked above,
        // not the seeded card.
        SkCardManageAct changed = open(SkCardManageAct.class, new Intent());
        assertTrue(AppHost.waitFor(() -> text(changed, R.id.bank_card).endsWith("7471")));
        assertEquals("中国工商银行北京分行", text(changed, R.id.bank_name));
    }

    @Test
    public void rejectedInformationShowsItsReasonAndItsPhotosAreResubmitted() throws Exception {
        logIn(MOBILE, "abc123");
        // Rejects the information review with "2" and a reason, and approves the account review
        // with "1", so the screen shows one status of each kind.
        server.cards.review(MOBILE, Cards.INFO, "2", "门头照不清晰");
        server.cards.review(MOBILE, Cards.ACCOUNT, "1", "");
        MerchantInfoActivity info = open(MerchantInfoActivity.class, new Intent());
        assertTrue(AppHost.waitFor(() -> "已驳回".equals(text(info, R.id.verifyStatus)) && "审核通过".equals(text(info, R.id.accountStatus))));
        // The app caches the merchant information it fetched under "MerchantInfoABC", and the
        // rejection reason must be part of that cached object.
        assertTrue(AppHost.waitFor(() -> String.valueOf(ChanJetApplication.storage.getObject("MerchantInfoABC")).contains("门头照不清晰")));
        click(info, R.id.rl_account_info);
        // The account row opens the settlement card screen regardless of the review state.
        assertEquals(SkCardManageAct.class.getName(), startedBy(info).getComponent().getClassName());
        click(info, R.id.rl_base_info);
        Intent failed = startedBy(info);
        assertEquals("门头照不清晰", failed.getStringExtra("msg"));
        // From the information screen the base-info row passes the reason as "msg" and flag 2,
        // unlike the Mine tab route below.
        assertEquals(2, failed.getIntExtra("flag", 0));

        // The material review row of the Mine tab opens the same page with flag 1, which leads to resubmission.
        MainActivity main = mineTab("  |  个体户");
        click(main, R.id.ovr_info_);
        MerchantOVRFailedActivity reason = open(MerchantOVRFailedActivity.class, startedBy(main));
        // The reason page prefixes the server's reason text with its own label.
        assertEquals("未通过原因：门头照不清晰", text(reason, R.id.faile_info));
        click(reason, R.id.click_next);
        MerchantOVRResetActivity reset = open(MerchantOVRResetActivity.class, startedBy(reason));
        // Going on to the reset page finishes the reason page, so Back does not return to it.
        assertTrue(reason.isFinishing());
        click(reset, R.id.btn_sum);
        // Submitting before any photo is replaced is refused with a toast asking to change the
        // problem photos.
        assertEquals("请修改问题图片！", ShadowToast.getTextOfLatestToast());
        click(reset, R.id.people_fc);
        // The replacement photo is written to people_fc.jpg in the app's picture directory, where
        // the reset screen looks for it.
        takePhoto(reset, "{\"photo\":\"门头\"}", new File(AppConstants.picDir, "people_fc.jpg"));
        type(reset, R.id.address, "北京市海淀区中关村大街1号");
        click(reset, R.id.btn_sum);
        assertTrue(AppHost.waitFor(reset::isFinishing));
        // The success toast is checked after the screen finishes.
        assertEquals("信息修改成功！", ShadowToast.getTextOfLatestToast());

        MerchantInfoActivity again = open(MerchantInfoActivity.class, new Intent());
        // After resubmission the information status returns to pending.
        assertTrue(AppHost.waitFor(() -> "待审核".equals(text(again, R.id.verifyStatus))));
        MainActivity resubmitted = mineTab("  |  个体户");
        click(resubmitted, R.id.ovr_info_);
        // Once the information is pending, the Mine tab row only shows a toast instead of opening
        // the reason page.
        assertEquals("信息待审核！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMccPickerReturnsTheChildTappedUnderItsParent() throws Exception {
        logIn(MOBILE, "abc123");
        MerchantMccActivity mcc = open(MerchantMccActivity.class, new Intent());
        ListView parents = mcc.findViewById(R.id.father_list);
        ListView children = mcc.findViewById(R.id.second_list);
        // The picker loads three parents and, for the first parent, three children, before any
        // tap.
        assertTrue(AppHost.waitFor(() -> parents.getAdapter().getCount() == 3 && children.getAdapter().getCount() == 3));
        // With this switch set, the server returns no children, so tapping the third parent must
        // empty the child list rather than keep the old children.
        server.cards.noChildMccs = true;
        parents.performItemClick(null, 2, 2);
        assertTrue(AppHost.waitFor(() -> children.getAdapter().getCount() == 0));
        server.cards.noChildMccs = false;
        // Turning the switch back off lets the second parent's two children load.
        parents.performItemClick(null, 1, 1);
        assertTrue(AppHost.waitFor(() -> children.getAdapter().getCount() == 2));
        // The second child is tapped, and the picker should finish returning MCC 5814 together
        // with its name.
        children.performItemClick(null, 1, 1);
        assertEquals("5814", picked(mcc).getMcc());
        assertEquals("快餐店", picked(mcc).getMccName());
    }

    @Test
    public void theRegisterModeMccPickerReturnsTheTappedItem() throws Exception {
        logIn(MOBILE, "abc123");
        // With "isRegister" the picker shows one flat list of seven items in father_list and
        // returns the tapped one directly.
        MerchantMccActivity mcc = open(MerchantMccActivity.class, new Intent().putExtra("isRegister", true));
        ListView list = mcc.findViewById(R.id.father_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 7));
        list.performItemClick(null, 2, 2);
        assertEquals("5331", picked(mcc).getMcc());
    }

    @Test
    public void theBankPickerTakesAnotherBankAfterABankWithoutBranches() throws Exception {
        logIn(MOBILE, "abc123");
        // The first branch query returns no branches, to check that the picker still takes another
        // bank afterwards.
        server.onboarding.noBranchList = true;
        SelectedBankActivity banks = open(SelectedBankActivity.class, new Intent().putExtra("merchantCityBank", new Area("440300", "深圳市")));
        // Waits both for the branch query to have been made and for its loading dialog to close,
        // so the next taps reach the lists.
        assertTrue(AppHost.waitFor(() -> server.calls().contains("querySubbranchList") && !ShadowDialog.getLatestDialog().isShowing()));
        server.onboarding.noBranchList = false;
        Steps.pick(banks, R.id.father_list, "中国建设银行");
        Steps.pick(banks, R.id.son_list, "中国建设银行深圳南山支行");
        // Tapping a branch finishes the picker with RESULT_OK and the chosen SubBank under
        // "selectedSubBank".
        assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
        assertEquals("105584000005", ((SubBank) shadowOf(banks).getResultIntent().getSerializableExtra("selectedSubBank")).getBankCode());
    }

    @Test
    public void anExpiredIdCardIsRefusedAndAValidOneReplacesIt() throws Exception {
        logIn(MOBILE, "abc123");
        UpdateExpirseInfoAct update = open(UpdateExpirseInfoAct.class, new Intent());
        click(update, R.id.idz);
        // The front-side OCR supplies the ID number and name, and the number should fill
        // R.id.account.
        takePhoto(update, "{\"idNo\":\"" + ID_NUMBER + "\",\"name\":\"张三\"}", null);
        assertTrue(AppHost.waitFor(() -> ID_NUMBER.equals(text(update, R.id.account))));
        click(update, R.id.idf);
        // The back-side OCR gives compact dates, and the screen shows the end date with dashes, so
        // "20200101" becomes "2020-01-01".
        takePhoto(update, "{\"validBegin\":\"20000101\",\"validEnd\":\"20200101\"}", null);
        assertTrue(AppHost.waitFor(() -> "2020-01-01".equals(text(update, R.id.endTime))));
        click(update, R.id.finish);
        // An end date already in the past is refused with the expired-ID toast, and the screen
        // stays open.
        assertTrue(AppHost.waitFor(() -> "身份证已过期，请上传有效期内的身份证".equals(ShadowToast.getTextOfLatestToast())));

        click(update, R.id.idf);
        // A second back photo replaces the first one's dates, and this end date is in the future.
        takePhoto(update, "{\"validBegin\":\"20200101\",\"validEnd\":\"20400101\"}", null);
        assertTrue(AppHost.waitFor(() -> "2040-01-01".equals(text(update, R.id.endTime))));
        click(update, R.id.finish);
        assertTrue(AppHost.waitFor(update::isFinishing));
        // What the app submitted to the server: the ID number plus the start and end dates in
        // their compact form from the OCR.
        Map<String, String> replaced = server.cards.idCardReplacement(MOBILE);
        assertEquals(ID_NUMBER, replaced.get("accountIdCard"));
        assertEquals("20200101", replaced.get("idcardStartTime"));
        assertEquals("20400101", replaced.get("idcardEndTime"));
    }

    @Test
    public void aTerminalIsBoundFromTheTerminalListAndListed() throws Exception {
        logIn(MOBILE, "abc123");
        TerminalDetailListActivity terminals = open(TerminalDetailListActivity.class, new Intent());
        // Waits for the first terminal query so that the list has loaded before the bind button is
        // tapped.
        assertTrue(AppHost.waitFor(() -> server.calls().contains("merchantsTerminalQuery")));
        click(terminals, R.id.bind_term);
        Intent bindIntent = startedBy(terminals);
        // The list screen starts binding with "isJustBind" set, and the bind screen then prefills
        // the phone with the login mobile.
        assertTrue(bindIntent.getBooleanExtra("isJustBind", false));
        TerminalBindAct bind = open(TerminalBindAct.class, bindIntent);
        assertEquals(MOBILE, text(bind, R.id.tel));
        type(bind, R.id.termId, "SN2024000001");
        type(bind, R.id.addr, "北京市海淀区中关村大街1号");
        click(bind, R.id.add);
        assertTrue(AppHost.waitFor(bind::isFinishing));
        // The server marks the account with isTerminal "1" after a successful bind.
        assertEquals("1", server.account(MOBILE).get("isTerminal"));

        ActivityController<TerminalDetailListActivity> back = Robolectric.buildActivity(TerminalDetailListActivity.class, new Intent()).setup();
        ListView list = back.get().findViewById(R.id.list);
        // A new list screen must show the one bound terminal, and with a terminal bound the bind
        // button is hidden.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("SN2024000001", rowText(row(list, 0), R.id.snno));
        assertEquals(View.GONE, back.get().findViewById(R.id.bind_term).getVisibility());
        back.pause().resume();
        // The count of 3 covers the first screen's query, the rebuilt screen's query and the query
        // made on resume, and the list must still hold one row rather than two.
        assertTrue(AppHost.waitFor(() -> server.calls().stream().filter("merchantsTerminalQuery"::equals).count() == 3 && list.getAdapter().getCount() == 1));
    }

    @Test
    public void aReviewedMerchantOpensTradingByBindingATerminalWhoseNumberCannotBeBoundAgain() throws Exception {
        // With accessNode "1", logging in leads to the result screen, whose top button offers
        // binding a terminal.
        server.setMerchantField(MOBILE, "accessNode", "1");
        // logIn returns the intent the login screen started, which here opens the result screen.
        C1AuthResultAct result = open(C1AuthResultAct.class, logIn(MOBILE, "abc123"));
        assertTrue(AppHost.waitFor(() -> result.getString(R.string.enterprise_result_bindterminal).equals(text(result, R.id.btn_top))));
        click(result, R.id.btn_top);
        // The device can locate but gets no fix while the screen is open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<OpenJiaoyiAct> screen = Robolectric.buildActivity(OpenJiaoyiAct.class, startedBy(result)).setup();
        OpenJiaoyiAct open = screen.get();
        // Waits until the trading screen has registered a location listener, which proves it asked
        // for location updates.
        assertTrue(AppHost.waitFor(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty()));
        type(open, R.id.sms_nu, "SN2024000002");
        type(open, R.id.bufang, "北京市海淀区中关村大街1号");
        click(open, R.id.bind);
        Intent main = startedBy(open);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Binding goes to the main screen with the "ic_back" flag set to true.
        assertTrue(main.getBooleanExtra("ic_back", false));
        screen.pause().stop().destroy();
        // Destroying the screen must unregister every location listener it registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // Binds the same serial number again from the bind screen, using "M" followed by the
        // mobile as the merchant id.
        TerminalBindAct bind = open(TerminalBindAct.class, new Intent().putExtra("isJustBind", true).putExtra("merchId", "M" + MOBILE));
        type(bind, R.id.termId, "SN2024000002");
        type(bind, R.id.addr, "北京市朝阳区建国路1号");
        click(bind, R.id.add);
        assertTrue(AppHost.waitFor(() -> "该终端已被绑定".equals(ShadowToast.getTextOfLatestToast())));
        // A refused bind keeps the screen open so that the number can be corrected.
        assertFalse(bind.isFinishing());
    }

    /** Answers the picker that the activity started, as the picker returns its choice. */
    private static void pick(Activity activity, String type, String key1, java.io.Serializable value1, String key2, java.io.Serializable value2) throws Exception {
        // The bundle carries the picker type and the two serializable values, with keys chosen by
        // the caller.
        Bundle choice = new Bundle();
        choice.putString("type", type);
        choice.putSerializable(key1, value1);
        choice.putSerializable(key2, value2);
        // Delivers the result for the last intent the activity started, so the picker must have
        // just been launched by a click.
        shadowOf(activity).receiveResult(startedBy(activity), Activity.RESULT_OK, new Intent().putExtras(choice));
    }

    private static void pickBank(ChangeDebitCardActivity change, String branchCode, String branchName) throws Exception {
        // Leaves 2100 ms between this tap and the earlier taps on the same screen.
        Thread.sleep(2100);
        click(change, R.id.rl_bank);
        SubBank branch = new SubBank();
        branch.setBankCode(branchCode);
        branch.setBankName(branchName);
        BankType bank = new BankType();
        // The bank type code is the branch code's first three characters, so "102100099996" gives
        // "102" and "105100000017" gives "105".
        bank.setTypeCode(branchCode.substring(0, 3));
        // Type "2" marks a bank answer, with both the branch and its bank type.
        pick(change, "2", "selectedSubBank", branch, "selectedBankType", bank);
    }

    /**
     * Checks that the MCC picker finished with RESULT_OK and type "3", then returns the
     * MerchantMCC it handed back.
     */
    private static MerchantMCC picked(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals("3", data.getStringExtra("type"));
        return (MerchantMCC) data.getSerializableExtra("merchantMCC");
    }
}
