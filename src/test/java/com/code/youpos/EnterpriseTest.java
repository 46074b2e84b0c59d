/*
 * Walks an enterprise merchant through the onboarding screens and later changes against the
 * in-process test server, under Robolectric. enterprise(accessNode) seeds an account that stands
 * at a given step, and node() reads back the step the server holds, so the tests check the
 * server's progress ("7", "8", "S") alongside what the screens show. photoShown taps an image
 * view, hands in a photo whose recognised fields are given as JSON, and waits until the view's
 * drawable is replaced. Each screen is opened from the intent that startedBy took from the screen
 * before it. setUp clears the shared ImageContainer.INSTANCE, so no photos are left over from an
 * earlier test.
 */
package com.code.youpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.code.youpos.AppHost.waitFor;
import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.clickAgain;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static com.code.youpos.Screens.text;
import static com.code.youpos.Screens.type;
import static com.code.youpos.Steps.capture;
import static com.code.youpos.Steps.count;
import static com.code.youpos.Steps.photo;
import static com.code.youpos.Steps.pick;
import static com.code.youpos.Steps.pickArea;
import static com.code.youpos.Steps.pickBank;
import static com.code.youpos.Steps.pickMcc;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.common.bean.ImageContainer;
import com.code.youpos.common.bean.MerchantInformation;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.auth.SelectMerTypeAct;
import com.code.youpos.ui.activity.auth.c1.C1AuthAgreeAct;
import com.code.youpos.ui.activity.auth.enterprise.ChangeEnterPriseSettleAct;
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseInfoAuthAct;
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseOpenAccAct;
import com.code.youpos.ui.activity.auth.enterprise.EnterPrisePcInputInfoAct;
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseRealFaceAct;
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseResultAct;
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseResultStaticAct;
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseSettleInfoAct;
import com.code.youpos.ui.activity.auth.enterprise.EnterPriseUploadPicAct;
import com.code.youpos.ui.activity.mine.SelectedBankActivity;
import com.code.youpos.ui.activity.mine.SkCardManageAct;
import com.code.youpos.ui.activity.registernew.OpenJiaoyiAct;
import com.code.youpos.ui.view.dialog.FaceDialog;
import com.code.youpos.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubs.server.AppServer;

/** Enterprise merchant onboarding, store photos and settlement card change, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterpriseTest {

    private static final String MOBILE = "13800138002";
    private static final String PASSWORD = "abc123";
    private static final String COMPANY = "深圳市示例科技有限公司";
    /**
     * The fields recognised from the licence photo fill the licence number and company name on the
     * info screen; the start and end here later appear on the summary as the business term.
     */
    private static final String LICENSE = "{\"merchName\":\"" + COMPANY + "\",\"licenseNo\":\"91440300MA5G123456\",\"licenseStartTime\":\"2018-05-20\","
            + "\"licenseEndTime\":\"长期\",\"licenseAddr\":\"深圳市南山区科技园路1号\",\"legalName\":\"张三\"}";
    /**
     * The legal person's ID front fills the certificate number; ID_BACK carries only validity
     * dates and serves for every ID back in this class.
     */
    private static final String LEGAL_ID = "{\"name\":\"张三\",\"idNo\":\"44030419900101123X\",\"validBegin\":\"2015-01-01\",\"validEnd\":\"2035-01-01\"}";
    /**
     * The authorised person's ID, whose idNo and validEnd the private-settlement test expects in
     * the empower fields.
     */
    private static final String DONOR_ID = "{\"name\":\"李四\",\"idNo\":\"440305199202021234\",\"address\":\"广东省深圳市南山区南海大道2号\","
            + "\"validBegin\":\"2016-02-02\",\"validEnd\":\"2036-02-02\"}";
    private static final String ID_BACK = "{\"validBegin\":\"2016-02-02\",\"validEnd\":\"2036-02-02\"}";
    private static final String BANK = "招商银行";
    private static final String BRANCH = "招商银行深圳分行营业部";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
        // INSTANCE is static, so it is emptied before each test.
        ImageContainer.INSTANCE.clear();
        // Both permissions are granted before any screen opens, for the camera capture and the
        // photo saves in these flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void newEnterpriseGoesFromItsInformationToSignedAndApproved() throws Exception {
        SelectMerTypeAct choice = open(SelectMerTypeAct.class, Screens.logIn(MOBILE, PASSWORD));
        // The enterprise card is chosen, and the licence-original alert must be confirmed before
        // the info screen is started with the mobile as an extra.
        click(choice, R.id.clC2);
        click(choice, R.id.next);
        AppHost.alertWith("营业执照原件").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent infoIntent = startedBy(choice);
        assertEquals(MOBILE, infoIntent.getStringExtra("mobile"));

        EnterPriseInfoAuthAct info = open(EnterPriseInfoAuthAct.class, infoIntent);
        // Each photo fills its fields in the screen: the licence gives the number and name, and
        // the ID front gives the certificate number.
        photoShown(info, R.id.info_license_img, LICENSE);
        assertEquals("91440300MA5G123456", text(info, R.id.info_license_no));
        assertEquals(COMPANY, text(info, R.id.info_merch_name));
        photoShown(info, R.id.info_legal_front_img, LEGAL_ID);
        assertEquals("44030419900101123X", text(info, R.id.info_legal_cert_no));
        photoShown(info, R.id.info_legal_back_img, ID_BACK);
        click(info, R.id.info_mcc);
        pickMcc(info, "餐馆、餐厅");
        click(info, R.id.info_next);
        EnterPriseSettleInfoAct settle = open(EnterPriseSettleInfoAct.class, startedBy(info));
        // Submitting the info screen moves the server's step to "7", which is the settlement step.
        assertEquals("7", node());

        // Corporate settlement: the account is in the enterprise's name.
        assertTrue(waitFor(() -> COMPANY.equals(text(settle, R.id.name_open))));
        // Account number, area and branch are the corporate inputs; the account name was already
        // filled with the company.
        type(settle, R.id.bankno_open, "755912345610001");
        click(settle, R.id.area_name_open);
        pickArea(settle, "广东省", "深圳市", "南山区");
        click(settle, R.id.bank_nameopen);
        pickBank(settle, BANK, BRANCH);
        click(settle, R.id.next);
        Intent faceIntent = startedBy(settle);
        // faceType "2" marks corporate settlement, while the authorised-person case below sends
        // "0".
        assertEquals("2", faceIntent.getStringExtra("faceType"));

        EnterPriseRealFaceAct face = open(EnterPriseRealFaceAct.class, faceIntent);
        // The face screen's title names the legal person, whose name came from the seeded
        // legalName.
        assertEquals("人脸识别(张三)", text(face, R.id.shenfenzhengxinxi));
        click(face, R.id.finish);
        // A captured face whose name matches the legal person passes and leads to the summary, and
        // the server then holds step "8".
        capture(face, "{\"name\":\"张三\"}");
        EnterPrisePcInputInfoAct summary = open(EnterPrisePcInputInfoAct.class, startedBy(face));
        assertEquals("8", node());
        assertTrue(waitFor(() -> "对公结算".equals(text(summary, R.id.counttype))));
        assertEquals(BRANCH, text(summary, R.id.countsubbank));
        // The business term joins the licence dates: "2018-05-20" loses its dashes to become
        // "20180520", and the long-term end is kept as text.
        assertEquals("20180520 ~ 长期", text(summary, R.id.businesstime));
        click(summary, R.id.btn_next);

        EnterPriseOpenAccAct apply = open(EnterPriseOpenAccAct.class, startedBy(summary));
        assertTrue(waitFor(() -> COMPANY.equals(text(apply, R.id.door_name))));
        click(apply, R.id.btn_next);
        // Next without a barcode is refused; the scan result then comes back through receiveResult
        // with a barCode extra.
        assertEquals("请输入或扫描机器背后的条形码", ShadowToast.getTextOfLatestToast());
        click(apply, R.id.btn_scan);
        shadowOf(apply).receiveResult(startedBy(apply), Activity.RESULT_OK, new Intent().putExtra("barCode", "SN20260009"));
        for (int view : new int[] {R.id.inHand, R.id.inopenxuke, R.id.inDoor, R.id.inshouyintai, R.id.inBuschangsuo}) {
            // Each of the five photo views gets its own JSON, built from its view id, so no two
            // uploads are the same.
            photoShown(apply, view, "{\"photo\":" + view + "}");
        }
        clickAgain(apply, R.id.btn_next);
        Intent signIntent = startedBy(apply);
        assertEquals("1", signIntent.getStringExtra("level"));
        // The signing screen gets level "1", and the server's step is now "S".
        assertEquals("S", node());

        C1AuthAgreeAct sign = open(C1AuthAgreeAct.class, signIntent);
        // The contract WebView is the container's first child; the test waits until it loads
        // eContract.do.
        WebView page = (WebView) ((ViewGroup) sign.findViewById(R.id.constrain)).getChildAt(0);
        assertTrue(waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("eContract.do")));
        // Feeding the server's signing URL to shouldOverrideUrlLoading acts as the page's
        // navigation after signing, which leads on to the result screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.onboarding.sign(MOBILE));
        EnterPriseResultAct result = open(EnterPriseResultAct.class, startedBy(sign));
        assertTrue(waitFor(() -> "刷新".equals(text(result, R.id.btn_top))));
        assertEquals("已提交，审核中", text(result, R.id.tv_header_tishi));

        // The server approves the information, so a refresh shows the bind-terminal text, and a
        // second tap starts OpenJiaoyiAct.
        server.onboarding.review(MOBILE, true, null);
        click(result, R.id.btn_top);
        assertTrue(waitFor(() -> "资料审核通过，请绑定终端".equals(text(result, R.id.tv_header_tishi))));
        clickAgain(result, R.id.btn_top);
        assertEquals(OpenJiaoyiAct.class.getName(), startedBy(result).getComponent().getClassName());
    }

    @Test
    public void privateSettlementNeedsTheCardPhotoOrTheAuthorisedPersonsIdAndFace() throws Exception {
        // Seeded at step "7", so the settlement screen is the first one this flow needs.
        enterprise("7");
        EnterPriseSettleInfoAct settle = open(EnterPriseSettleInfoAct.class, Screens.logIn(MOBILE, PASSWORD));
        assertTrue(waitFor(() -> COMPANY.equals(text(settle, R.id.name_open))));
        // With the legal person's own account, the name is filled from legalName, and a missing
        // card photo stops the submit before settlementInfoAuth is called.
        click(settle, R.id.self);
        assertEquals("张三", text(settle, R.id.name));
        privateAccount(settle);
        click(settle, R.id.next);
        assertEquals("请上传银行卡照片", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("settlementInfoAuth"));

        // Settled by an authorised person: that person's ID card instead of the card photo.
        click(settle, R.id.donor);
        type(settle, R.id.name, "李四");
        photoShown(settle, R.id.donorIDz, DONOR_ID);
        assertEquals("440305199202021234", text(settle, R.id.enterprise_empower_account));
        assertEquals("2036-02-02", text(settle, R.id.enterprise_empower_endTime));
        photoShown(settle, R.id.donorIDf, ID_BACK);
        privateAccount(settle);
        clickAgain(settle, R.id.next);
        Intent faceIntent = startedBy(settle);
        // The authorised-person route sends faceType "0", and the server stores settleType "0".
        assertEquals("0", faceIntent.getStringExtra("faceType"));
        assertEquals("0", server.account(MOBILE).get("settleType"));

        EnterPriseRealFaceAct face = open(EnterPriseRealFaceAct.class, faceIntent);
        assertEquals("人脸识别(李四)", text(face, R.id.shenfenzhengxinxi));
        click(face, R.id.finish);
        // A face whose name is the legal person's, not the authorised person's, brings up
        // FaceDialog and leaves the step at "7"; the matching name then moves it to "8".
        capture(face, "{\"name\":\"张三\"}");
        assertTrue(waitFor(() -> face.getSupportFragmentManager().findFragmentByTag("") instanceof FaceDialog));
        assertEquals("7", node());
        click(face, R.id.finish);
        capture(face, "{\"name\":\"李四\"}");
        assertEquals(EnterPrisePcInputInfoAct.class.getName(), startedBy(face).getComponent().getClassName());
        assertEquals("8", node());

        // Changed later: the screen shows what is on record and sends it again without new photos,
        // also when the merchant lookup answers after the record.
        server.answerLate("information");
        // The current merchantInformation reference is kept, so the wait can tell when the late
        // lookup has replaced it; both answers have then arrived before the assertions.
        MerchantInformation known = AppConfig.merchantInformation;
        EnterPriseSettleInfoAct edit = open(EnterPriseSettleInfoAct.class, new Intent().putExtra("isEdit", true));
        assertTrue(waitFor(() -> "440305199202021234".equals(text(edit, R.id.enterprise_empower_account))
                && AppConfig.merchantInformation != known));
        assertEquals("李四", text(edit, R.id.name));
        click(edit, R.id.next);
        // The stored authorised person's name is passed on to face recognition, and resubmitting
        // leaves the step at "7".
        assertEquals("李四", startedBy(edit).getStringExtra("donorName"));
        assertEquals("7", node());
    }

    @Test
    public void statusPageLeadsToSigningOrBackToTheInformation() throws Exception {
        // Seeded at "S", so the status page offers signing and opens C1AuthAgreeAct with level
        // "1".
        enterprise("S");
        EnterPriseResultAct toSign = open(EnterPriseResultAct.class, Screens.logIn(MOBILE, PASSWORD));
        assertTrue(waitFor(() -> "已提交，待签约".equals(text(toSign, R.id.tv_header_tishi))));
        click(toSign, R.id.btn_top);
        Intent sign = startedBy(toSign);
        assertEquals(C1AuthAgreeAct.class.getName(), sign.getComponent().getClassName());
        assertEquals("1", sign.getStringExtra("level"));

        // A rejection with a reason turns the button into resubmit, which goes back to the info
        // screen with the mobile.
        server.onboarding.review(MOBILE, false, "营业执照照片不清晰");
        EnterPriseResultAct rejected = open(EnterPriseResultAct.class, new Intent());
        assertTrue(waitFor(() -> text(rejected, R.id.tv_smalltext).contains("营业执照照片不清晰")));
        assertEquals("重新提交", text(rejected, R.id.btn_top));
        click(rejected, R.id.btn_top);
        Intent again = startedBy(rejected);
        assertEquals(EnterPriseInfoAuthAct.class.getName(), again.getComponent().getClassName());
        assertEquals(MOBILE, again.getStringExtra("mobile"));
    }

    @Test
    public void storePhotosAreSubmittedAndResubmittedWhenRejected() throws Exception {
        // Step "1" means onboarding is finished, and the store photos are reached from the Mine
        // tab's review row.
        enterprise("1");
        Screens.logIn(MOBILE, PASSWORD);
        EnterPriseUploadPicAct pictures = open(EnterPriseUploadPicAct.class, fromMineTab());
        // On first entry the screen is not in edit mode, and its deadline text holds today's date
        // plus 90 days in ISO form.
        assertFalse(pictures.getIntent().getBooleanExtra("isEdit", false));
        assertTrue(waitFor(() -> text(pictures, R.id.tv_deadtime).contains(LocalDate.now().plusDays(90).toString())));
        click(pictures, R.id.btn_next);
        assertEquals("请拍摄门头照照片", ShadowToast.getTextOfLatestToast());
        // Each of the three lists is laid out so its first holder exists, gets one photo through
        // the saved-to-file result, and must reach two items.
        for (int id : new int[] {R.id.recycleView_door, R.id.recycleView_inner, R.id.recycleView_casher}) {
            RecyclerView list = pictures.findViewById(id);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 400);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
            photo(pictures, "{\"store\":" + id + "}", true, savedToFile());
            assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        }
        click(pictures, R.id.btn_next);
        Intent submitted = startedBy(pictures);
        // A first submission sends submittype 2, and the server marks storeCheckStatus "1".
        assertEquals(2, submitted.getIntExtra("submittype", 0));
        EnterPriseResultStaticAct result = open(EnterPriseResultStaticAct.class, submitted);
        assertEquals("资料已提交，审核中", text(result, R.id.tv_header_tishi));
        assertEquals("1", server.account(MOBILE).get("storeCheckStatus"));

        // After the photos are rejected, the review row opens the screen in edit mode with the
        // reason; next is accepted without new photos and sends submittype 1.
        server.enterprise.reviewStorePhotos(MOBILE, false, "门头照不清晰");
        EnterPriseUploadPicAct edit = open(EnterPriseUploadPicAct.class, fromMineTab());
        assertTrue(edit.getIntent().getBooleanExtra("isEdit", false));
        assertTrue(waitFor(() -> text(edit, R.id.tv_deadtime).contains("门头照不清晰")));
        click(edit, R.id.btn_next);
        assertEquals(1, startedBy(edit).getIntExtra("submittype", 0));
    }

    @Test
    public void corporateCardChangeNeedsTheAccountLicenceThenWaitsForReview() throws Exception {
        enterprise("1");
        // Corporate settlement (settleType "2") in the company's name is what makes the change
        // screen show the company as the account name.
        server.setMerchantField(MOBILE, "accountName", COMPANY);
        server.setMerchantField(MOBILE, "settleType", "2");
        Screens.logIn(MOBILE, PASSWORD);
        ChangeEnterPriseSettleAct change = open(ChangeEnterPriseSettleAct.class, new Intent());
        assertTrue(waitFor(() -> COMPANY.equals(text(change, R.id.name_open))));
        type(change, R.id.bankno_open, "755900001111");
        click(change, R.id.area_name_open);
        // A null third level picks only the province and the city.
        pickArea(change, "广东省", "深圳市", null);
        click(change, R.id.bank_nameopen);
        // A bank type with no branch under the search leaves no branch to confirm.
        SelectedBankActivity banks = open(SelectedBankActivity.class, startedBy(change));
        assertTrue(waitFor(() -> count(banks, R.id.son_list) > 0));
        type(banks, R.id.et_search, "营业部");
        // Searching for branches of this kind under this bank finds none, so the screen shows the
        // choose-another-bank toast.
        pick(banks, R.id.father_list, "中国建设银行");
        assertTrue(waitFor(() -> "请选择其他银行...".equals(ShadowToast.getTextOfLatestToast())));
        click(banks, R.id.ok_submit);
        // Confirming with no branch chosen ends the bank screen with result code 101; the bank is
        // then picked again properly.
        assertEquals(101, shadowOf(banks).getResultCode());
        clickAgain(change, R.id.bank_nameopen);
        pickBank(change, "中国建设银行", "中国建设银行深圳南山支行");
        click(change, R.id.next);
        assertEquals("请拍摄开户许可证照片", ShadowToast.getTextOfLatestToast());
        // Without the account licence photo the change is refused, and editCompanySettlementCard
        // is never called.
        assertFalse(server.calls().contains("editCompanySettlementCard"));

        photoShown(change, R.id.openLicense, "{\"licence\":\"J5840001234501\"}", savedToFile());
        clickAgain(change, R.id.next);
        assertTrue(waitFor(change::isFinishing));
        // The server's pending change holds the new card number, and the card screen shows it as
        // under review until it is approved.
        assertEquals("755900001111", server.enterprise.cardChange(MOBILE).get("accountCardNo").getAsString());
        SkCardManageAct status = open(SkCardManageAct.class, new Intent());
        assertTrue(waitFor(() -> "审核中".equals(text(status, R.id.change))));
        server.enterprise.reviewCardChange(MOBILE, true, "");
        SkCardManageAct changed = open(SkCardManageAct.class, new Intent());
        // Once the change is approved, the card shows the new number's last four digits, "1111",
        // and the new bank.
        assertTrue(waitFor(() -> text(changed, R.id.bank_card).endsWith("1111")));
        assertEquals("中国建设银行", text(changed, R.id.bank_name));
    }

    // ---- the merchant's state and the user's part ----

    /** The screen that the Mine tab's review row opens. */
    private static Intent fromMineTab() throws Exception {
        // Opens the main screen at the Mine tab with the enterprise user-type text, then takes the
        // intent that its review row starts.
        MainActivity main = Screens.mineTab("  |  企业");
        click(main, R.id.ovr_info_);
        return startedBy(main);
    }

    /** An enterprise that has given its information and stands at the step. */
    private void enterprise(String accessNode) {
        server.addAccount(MOBILE, PASSWORD);
        server.setMerchantField(MOBILE, "accessNode", accessNode);
        // Grade "1" and the company and legal names are set here; the legal name is what the face
        // screen and the own-account name show.
        server.setMerchantField(MOBILE, "gradeMerchLevel", "1");
        server.setMerchantField(MOBILE, "merchName", COMPANY);
        server.setMerchantField(MOBILE, "legalName", "张三");
    }

    private String node() {
        // The step is read back from the server's account map as a String.
        return (String) server.account(MOBILE).get("accessNode");
    }

    /** The private account's number, bank area and branch and reserved mobile. */
    private static void privateAccount(EnterPriseSettleInfoAct settle) throws Exception {
        type(settle, R.id.jiesuanka, "6225880112345678");
        // Each pause blocks for 2.1 seconds of real time before the next tap, so every call adds
        // over four seconds.
        Thread.sleep(2100);
        click(settle, R.id.area_name);
        pickArea(settle, "广东省", "深圳市", "南山区");
        Thread.sleep(2100);
        click(settle, R.id.bank_name);
        pickBank(settle, BANK, BRANCH);
        type(settle, R.id.phone_nu, MOBILE);
    }

    /** Taps the photo view, takes the picture and waits until the screen shows what was uploaded. */
    private static void photoShown(Activity screen, int view, String fields) throws Exception {
        photoShown(screen, view, fields, null);
    }

    /** As photoShown, the camera app handing back the result intent. */
    private static void photoShown(Activity screen, int view, String fields, Intent result) throws Exception {
        // The drawable is kept before the tap, and the wait checks identity, so any new Drawable
        // counts, even one holding the same picture.
        ImageView image = screen.findViewById(view);
        Drawable before = image.getDrawable();
        click(screen, view);
        photo(screen, fields, true, result);
        assertTrue(waitFor(() -> image.getDrawable() != before));
    }

    /** What a camera app that saved the photo to its output file may hand back: extras, no thumbnail. */
    private static Intent savedToFile() {
        // A single orientation extra and no thumbnail "data" extra, so the screen has to read the
        // photo from its output file.
        return new Intent().putExtra("orientation", 0);
    }
}
