/*
 * Plays the personal merchant's onboarding through its screens with Robolectric: choosing the
 * merchant type, identity photos and OCR, the face check, the shop details, e-contract signing,
 * review, and the union report and its renaming. It also covers the refusals and resubmissions
 * along the way. Each test seeds the server's merchant fields, logs in, and follows the intents
 * each screen starts into the next screen opened by hand. Camera, scanner, face and picker answers
 * come from the shared Steps helpers and the two private ones here, and results are checked both
 * on screen and in the server's recorded calls and fields.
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
import static com.code.youpos.Steps.clickRow;
import static com.code.youpos.Steps.photo;
import static com.code.youpos.Steps.pick;
import static com.code.youpos.Steps.pickArea;
import static com.code.youpos.Steps.pickBank;
import static com.code.youpos.Steps.pickMcc;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.common.bean.BankType;
import com.code.youpos.common.bean.Profession;
import com.code.youpos.ui.activity.auth.SelectMerTypeAct;
import com.code.youpos.ui.activity.auth.c1.C1AuthAgreeAct;
import com.code.youpos.ui.activity.auth.c1.C1AuthIdentityAct;
import com.code.youpos.ui.activity.auth.c1.C1AuthOpenMerAct;
import com.code.youpos.ui.activity.auth.c1.C1AuthRealFaceAct;
import com.code.youpos.ui.activity.auth.c1.C1AuthRejectRealFaceAct;
import com.code.youpos.ui.activity.auth.c1.C1AuthResultAct;
import com.code.youpos.ui.activity.auth.c1.C1UnionNameAct;
import com.code.youpos.ui.activity.auth.c1.C1UnionReportAct;
import com.code.youpos.ui.activity.auth.c1.C1UnionReportResultAct;
import com.code.youpos.ui.activity.auth.c1.SupplementCredentialAct;
import com.code.youpos.ui.activity.mine.SelectedProfessionActivity;
import com.code.youpos.ui.activity.registernew.ChooseBankAct;
import com.code.youpos.ui.activity.registernew.OpenJiaoyiAct;
import com.code.youpos.ui.activity.scan.ScanActivity;
import com.code.youpos.ui.view.dialog.BottomRecyclerDialog;
import com.code.youpos.ui.view.dialog.FaceDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.AppServer;

/** Personal merchant onboarding on its screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest {

    /**
     * Tests that need an existing account add this mobile and password themselves, because setUp
     * seeds none.
     */
    private static final String MOBILE = "13800138001";
    private static final String PASSWORD = "abc123";
    /**
     * OCR JSON returned for the ID card's front. Its number and end date are what the identity and
     * report screens must show, and its validity dates are repeated by ID_BACK.
     */
    private static final String ID_FRONT = "{\"name\":\"张三\",\"idNo\":\"44030419900101123X\",\"address\":\"广东省深圳市南山区科技园路1号\","
            + "\"validBegin\":\"2015-01-01\",\"validEnd\":\"2035-01-01\"}";
    private static final String ID_BACK = "{\"validBegin\":\"2015-01-01\",\"validEnd\":\"2035-01-01\"}";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Starts the server before the storage flag and permissions are set, so each test begins
        // from a fresh server.
        server = AppHost.start();
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
        // Camera permission is granted so that photo steps reach the camera without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Stops the server so that no account or switch carries over to the next test.
        AppHost.stop();
    }

    @Test
    public void newMerchantGoesFromTypeChoiceToSignedAndApproved() throws Exception {
        // Logging in without an account leads to the merchant-type choice, and its next step
        // passes the login mobile to the identity screen.
        SelectMerTypeAct choice = open(SelectMerTypeAct.class, Screens.logIn(MOBILE, PASSWORD));
        click(choice, R.id.next);
        Intent identityIntent = startedBy(choice);
        assertEquals(MOBILE, identityIntent.getStringExtra("mobile"));

        C1AuthIdentityAct identity = open(C1AuthIdentityAct.class, identityIntent);
        click(identity, R.id.idz);
        // The media store finds no row for this photo (nor for the face's and the report's below):
        // the screen reads it through its Uri.
        photo(identity, ID_FRONT, false, null);
        // The front OCR fills the ID number, the name and the end date.
        assertTrue(waitFor(() -> "44030419900101123X".equals(text(identity, R.id.account))));
        assertEquals("张三", text(identity, R.id.name));
        assertEquals("2035-01-01", text(identity, R.id.endTime));
        click(identity, R.id.idf);
        photo(identity, ID_BACK);
        // The user waits for the back side's recognition before taking the card's photo.
        assertTrue(waitFor(() -> server.calls().stream().filter("idCardOCR"::equals).count() == 2));
        click(identity, R.id.bank);
        photo(identity, "{\"cardNo\":\"6225880112345678\"}");
        // The bank card OCR fills the settlement card number field.
        assertTrue(waitFor(() -> "6225880112345678".equals(text(identity, R.id.jiesuanka))));
        type(identity, R.id.phone_nu, MOBILE);
        click(identity, R.id.area_s);
        pickArea(identity, "广东省", "深圳市", null);
        // The area label joins the picked province and city with no separator.
        assertEquals("广东省深圳市", text(identity, R.id.area_name));
        click(identity, R.id.bank_s);
        pickBank(identity, "招商银行", "招商银行深圳分行营业部");
        click(identity, R.id.finish);
        Intent faceIntent = startedBy(identity);
        assertEquals("张三", faceIntent.getStringExtra("eName"));
        // Submitting the identity moves the server's accessNode to "4" and passes the recognized
        // name on to the face screen as "eName".
        assertEquals("4", server.account(MOBILE).get("accessNode"));

        C1AuthRealFaceAct face = open(C1AuthRealFaceAct.class, faceIntent);
        // The step bar is high enough for its labels.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) face.findViewById(R.id.stepview)).getChildAt(0)).getChildAt(1);
        // A label's laid-out height must be at least one line, otherwise the step labels would be
        // clipped.
        assertTrue(waitFor(() -> label.getHeight() >= label.getLineHeight()));
        click(face, R.id.inImage);
        photo(face, "{\"name\":\"张三\"}", false, null);
        // The face photo is uploaded as soon as it is taken, and the toast confirms the upload.
        assertTrue(waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast())));
        click(face, R.id.finish);
        C1AuthOpenMerAct merchant = open(C1AuthOpenMerAct.class, startedBy(face));

        click(merchant, R.id.btn_scan);
        Intent scan = startedBy(merchant);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // Answers the scanner by hand with a barcode, which the merchant screen uses as its device
        // serial number.
        shadowOf(merchant).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barCode", "SN20260001"));
        click(merchant, R.id.mccOne);
        pickMcc(merchant, "餐馆、餐厅");
        click(merchant, R.id.address);
        pickArea(merchant, "广东省", "深圳市", "南山区");
        click(merchant, R.id.profession);
        Intent professionIntent = startedBy(merchant);
        SelectedProfessionActivity professions = open(SelectedProfessionActivity.class, professionIntent);
        pick(professions, R.id.son_list, "工程技术人员");
        click(professions, R.id.ok_submit);
        // The profession picker was opened by hand, so its result has to be handed back to the
        // merchant screen explicitly.
        shadowOf(merchant).receiveResult(professionIntent, Activity.RESULT_OK, shadowOf(professions).getResultIntent());
        type(merchant, R.id.addressDetail, "科技园路1号");
        type(merchant, R.id.companyDetail, "张三便利店");
        click(merchant, R.id.next);
        Intent resultIntent = startedBy(merchant);
        assertEquals(C1AuthResultAct.class.getName(), resultIntent.getComponent().getClassName());
        // Submitting the merchant moves accessNode to "S" and stores the full address as area plus
        // detail: "广东省深圳市南山区" plus "科技园路1号".
        assertEquals("S", server.account(MOBILE).get("accessNode"));
        assertEquals("广东省深圳市南山区科技园路1号", server.account(MOBILE).get("merchAddr"));

        C1AuthResultAct result = open(C1AuthResultAct.class, resultIntent);
        assertTrue(waitFor(() -> "已提交，待签约".equals(text(result, R.id.tv_header_tishi))));
        click(result, R.id.btn_top);
        Intent signIntent = startedBy(result);
        // The sign button passes level "3" to the agreement screen.
        assertEquals("3", signIntent.getStringExtra("level"));
        C1AuthAgreeAct sign = open(C1AuthAgreeAct.class, signIntent);
        WebView page = (WebView) ((ViewGroup) sign.findViewById(R.id.constrain)).getChildAt(0);
        // The agreement WebView is the first child of the constrain layout, and it must have
        // loaded the e-contract page.
        assertTrue(waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("eContract.do")));
        // A success page that the server has not heard of yet is queried 12 times, then given
        // up; the signed one that follows is queried again.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shadowOf(page).getLastLoadedUrl() + "&result=success");
        // Each poll moves the main looper 5 s forward so that the scheduled result queries run
        // until the unknown-result alert appears.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return AppHost.alertWith("签约结果未知") != null;
        }));
        String signed = server.onboarding.sign(MOBILE);
        // Following the URL the server returns for a signed contract leaves the agreement screen
        // for the result screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signed);
        C1AuthResultAct review = open(C1AuthResultAct.class, startedBy(sign));
        assertTrue(waitFor(() -> "已提交，审核中".equals(text(review, R.id.tv_header_tishi))));

        server.onboarding.review(MOBILE, true, null);
        // After the server approves, tapping the top button refreshes the status to success, and a
        // second tap opens the trading screen.
        click(review, R.id.btn_top);
        assertTrue(waitFor(() -> "审核成功".equals(text(review, R.id.tv_header_tishi))));
        clickAgain(review, R.id.btn_top);
        assertEquals(OpenJiaoyiAct.class.getName(), startedBy(review).getComponent().getClassName());

        server.onboarding.reportResult(MOBILE, false, "商户地址不详");
        C1UnionReportResultAct status = open(C1UnionReportResultAct.class, new Intent());
        // A failed report shows the server's reason in the small text.
        assertTrue(waitFor(() -> text(status, R.id.tv_smalltext).contains("商户地址不详")));
        click(status, R.id.btn_top);
        C1UnionReportAct report = open(C1UnionReportAct.class, startedBy(status));
        // The report screen is prefilled with the ID number and the branch chosen during identity.
        assertTrue(waitFor(() -> "44030419900101123X".equals(text(report, R.id.account))));
        assertEquals("招商银行深圳分行营业部", text(report, R.id.bank_name));
        click(report, R.id.next);
        // Submitting without the ID photo is refused with a toast.
        assertTrue(waitFor(() -> "请上传证件照片".equals(ShadowToast.getTextOfLatestToast())));
        click(report, R.id.idz);
        photo(report, ID_FRONT, false, null);
        assertTrue(waitFor(() -> "识别成功".equals(ShadowToast.getTextOfLatestToast())));
        type(report, R.id.fullAddress, "科技园路2号");
        clickAgain(report, R.id.next);
        assertTrue(waitFor(report::isFinishing));
        // The report the server received carries the new address typed on this screen.
        assertEquals("科技园路2号", server.onboarding.report(MOBILE).get("merchAddr").getAsString());

        // Failed again: the photo kept from the last report is sent again by its file id.
        server.onboarding.reportResult(MOBILE, false, "照片不清晰");
        C1UnionReportAct again = open(C1UnionReportAct.class, new Intent());
        assertTrue(waitFor(() -> "科技园路2号".equals(text(again, R.id.fullAddress))));
        clickAgain(again, R.id.next);
        assertTrue(waitFor(again::isFinishing));

        server.onboarding.reportResult(MOBILE, true, null);
        C1UnionReportResultAct success = open(C1UnionReportResultAct.class, new Intent());
        // After a successful report the top button offers renaming the business.
        assertTrue(waitFor(() -> "修改经营名称".equals(text(success, R.id.btn_top))));
        clickAgain(success, R.id.btn_top);
        C1UnionNameAct name = open(C1UnionNameAct.class, startedBy(success));
        // The name screen shows the MCC name chosen during onboarding.
        assertTrue(waitFor(() -> "餐馆、餐厅".equals(text(name, R.id.mccOne))));
        type(name, R.id.etname, "张三小馆");
        click(name, R.id.next);
        assertTrue(waitFor(name::isFinishing));
        // The new union merchant name reaches the server's report.
        assertEquals("张三小馆", server.onboarding.report(MOBILE).get("unionMerchantName").getAsString());
    }

    @Test
    public void identityIsNotSubmittedWithoutThePhotos() throws Exception {
        C1AuthIdentityAct identity = open(C1AuthIdentityAct.class, Screens.logIn(MOBILE, PASSWORD));
        type(identity, R.id.name, "张三");
        click(identity, R.id.finish);
        // Without the ID photos the screen only toasts, even when a name is typed.
        assertEquals("请上传身份证照片", ShadowToast.getTextOfLatestToast());
        // No identity request is sent, since the check happens before any call.
        assertFalse(server.calls().contains("identityAuth"));
    }

    @Test
    public void livenessMismatchIsRefusedThenTheMatchingFacePasses() throws Exception {
        server.addAccount(MOBILE, PASSWORD);
        server.setMerchantField(MOBILE, "accessNode", "4");
        server.setMerchantField(MOBILE, "legalName", "张三");
        // isAllowComparison "1" makes login lead to the face screen with the comparison flag set
        // in its intent.
        server.setMerchantField(MOBILE, "isAllowComparison", "1");
        Intent faceIntent = Screens.logIn(MOBILE, PASSWORD);
        assertTrue(faceIntent.getBooleanExtra("isAllowComparison", false));
        C1AuthRealFaceAct face = open(C1AuthRealFaceAct.class, faceIntent);

        // The face's recognized name differs from the seeded legal name, so the comparison fails.
        liveness(face, "{\"name\":\"李四\"}");
        click(face, R.id.finish);
        // A failed comparison shows the face dialog and leaves accessNode at "4".
        assertTrue(waitFor(() -> face.getSupportFragmentManager().findFragmentByTag("") instanceof FaceDialog));
        assertEquals("4", server.account(MOBILE).get("accessNode"));

        // A face whose name matches passes, and accessNode moves to "5".
        liveness(face, "{\"name\":\"张三\"}");
        clickAgain(face, R.id.finish);
        assertEquals(C1AuthOpenMerAct.class.getName(), startedBy(face).getComponent().getClassName());
        assertEquals("5", server.account(MOBILE).get("accessNode"));
    }

    @Test
    public void rejectedMaterialIsResubmittedForReview() throws Exception {
        server.addAccount(MOBILE, PASSWORD);
        server.setMerchantField(MOBILE, "gradeMerchLevel", "3");
        server.setMerchantField(MOBILE, "legalName", "张三");
        // Rejecting the review with a reason makes login lead to the result screen, which shows
        // the reason and a resubmit button.
        server.onboarding.review(MOBILE, false, "手持身份证照片不清晰");
        C1AuthResultAct result = open(C1AuthResultAct.class, Screens.logIn(MOBILE, PASSWORD));
        assertTrue(waitFor(() -> text(result, R.id.tv_smalltext).contains("手持身份证照片不清晰")));
        assertEquals("重新提交", text(result, R.id.btn_top));
        click(result, R.id.btn_top);

        C1AuthRejectRealFaceAct reject = open(C1AuthRejectRealFaceAct.class, startedBy(result));
        assertTrue(text(reject, R.id.tv_reason).contains("手持身份证照片不清晰"));
        click(reject, R.id.finish);
        // Finishing before a new photo is uploaded is refused with a toast.
        assertTrue(waitFor(() -> "请重新上传资料".equals(ShadowToast.getTextOfLatestToast())));
        click(reject, R.id.inHand);
        choose(reject, "相机拍照");
        // The media store finds no row for the photo: the screen reads it through its Uri.
        photo(reject, "{\"name\":\"张三\"}", false, null);
        assertTrue(waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
        clickAgain(reject, R.id.finish);
        assertEquals(C1AuthResultAct.class.getName(), startedBy(reject).getComponent().getClassName());
        // Resubmitting returns to the result screen and sets accessNode back to "3".
        assertEquals("3", server.account(MOBILE).get("accessNode"));
    }

    @Test
    public void supplementNeedsAllThreePhotosThenGoesToReview() throws Exception {
        server.addAccount(MOBILE, PASSWORD);
        server.setMerchantField(MOBILE, "microAddOpenStatus", "1");
        // The seeded supplement fields give a flag of "3" and a remark, which the screen shows as
        // the reason.
        server.setMerchantField(MOBILE, "microAddFlag", "3");
        server.setMerchantField(MOBILE, "microAddRemark", "门头照不清晰");
        Screens.logIn(MOBILE, PASSWORD);
        SupplementCredentialAct supplement = open(SupplementCredentialAct.class, new Intent());
        assertTrue(waitFor(() -> text(supplement, R.id.tv_reason).contains("门头照不清晰")));
        click(supplement, R.id.finish);
        // Finishing with no photos names the first missing one, the door photo.
        assertEquals("请拍摄门头照照片", ShadowToast.getTextOfLatestToast());

        // The three photo views in the order the screen asks for them.
        int[] views = {R.id.inDoor, R.id.inshouyintai, R.id.inBuschangsuo};
        for (int i = 0; i < views.length; i++) {
            click(supplement, views[i]);
            choose(supplement, "相机拍照");
            photo(supplement, "{\"photo\":" + i + "}");
            // Uploads are counted across the loop, so after the view at index i there must be i +
            // 1 fileUpload calls in all.
            int uploads = i + 1;
            assertTrue(waitFor(() -> server.calls().stream().filter("fileUpload"::equals).count() == uploads));
        }
        clickAgain(supplement, R.id.finish);
        assertTrue(waitFor(supplement::isFinishing));
        // Submitting the three photos sets microAddFlag to "2".
        assertEquals("2", server.account(MOBILE).get("microAddFlag"));
    }

    @Test
    public void aMissingIndustryIsAskedForNotSentAsNull() throws Exception {
        server.addAccount(MOBILE, PASSWORD);
        // A successful report with no MCC data gives the name screen no industry to send.
        server.onboarding.reportResult(MOBILE, true, null);
        Screens.logIn(MOBILE, PASSWORD);
        C1UnionNameAct name = open(C1UnionNameAct.class, new Intent());
        assertTrue(waitFor(() -> "个体户".equals(text(name, R.id.name))));
        type(name, R.id.etname, "西湖杂货");
        click(name, R.id.next);
        // Renaming without an industry is refused with a toast asking for the industry to be
        // picked again.
        assertEquals("请重新选择行业类型", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // The server must have no record of the update call, so the missing industry stops the
        // request on the device.
        assertFalse(server.calls().contains("updateUnionNameAndMcc"));
    }

    @Test
    @Config(shadows = ServiceFeeTest.Place.class)
    public void theReportAddressIsLocatedOnceTheLocationPermissionIsGranted() throws Exception {
        server.addAccount(MOBILE, PASSWORD);
        server.onboarding.reportResult(MOBILE, false, "商户地址不详");
        Screens.logIn(MOBILE, PASSWORD);
        C1UnionReportAct report = open(C1UnionReportAct.class, new Intent());
        assertTrue(waitFor(() -> text(report, R.id.tv_reason).contains("商户地址不详")));
        click(report, R.id.ivLocation);
        // The location icon first shows an explanation alert, and only its positive button leads
        // to the permission request.
        AppHost.alertWith("定位权限").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(report).getLastRequestedPermission() != null));
        PermissionsRequest asked = shadowOf(report).getLastRequestedPermission();
        // Sets the position the app will get once location is allowed.
        AppHost.locate(121.47, 31.23);
        // Grants each of the two requested permissions by answering the recorded request with its
        // own code and names.
        report.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The address located for that position fills the full address field.
        assertTrue(waitFor(() -> "上海市黄浦区人民大道200号".equals(text(report, R.id.fullAddress))));
    }

    @Test
    public void bankTypePickerSearchesAndReturnsTheChoice() throws Exception {
        Screens.logIn(MOBILE, PASSWORD);
        ChooseBankAct choose = open(ChooseBankAct.class, new Intent());
        RecyclerView list = choose.findViewById(R.id.recycler_view);
        // The bank list starts with three banks before any search.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));
        type(choose, R.id.et_search, "招商");
        // The search runs on the editor's search action, not on each typed character.
        choose.<EditText>findViewById(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        clickRow(list, 0);
        // Tapping the one remaining row finishes the picker with the bank whose type code is
        // "308".
        assertEquals("308", ((BankType) shadowOf(choose).getResultIntent().getSerializableExtra("bank")).getTypeCode());
    }

    @Test
    public void theProfessionPickerListsTheFathersWithoutThePresetOne() throws Exception {
        Screens.logIn(MOBILE, PASSWORD);
        // Sets professionLeftOut to "20000" on the server before the picker loads its lists.
        server.onboarding.professionLeftOut = "20000";
        SelectedProfessionActivity professions = open(SelectedProfessionActivity.class, new Intent());
        // Waits until the first father's children have loaded before switching to another father.
        assertTrue(waitFor(() -> Steps.count(professions, R.id.son_list) > 0));
        pick(professions, R.id.father_list, "商业、服务业人员");
        pick(professions, R.id.son_list, "餐饮服务人员");
        click(professions, R.id.ok_submit);
        // The chosen child comes back under "selectedProfession" with its code.
        assertEquals("40300", ((Profession) shadowOf(professions).getResultIntent().getSerializableExtra("selectedProfession")).getCode());
    }

    // ---- the user's part on the pickers, the camera and the face capture ----

    /** Taps the face image, confirms the tips and plays the liveness capture screen's camera. */
    private static void liveness(C1AuthRealFaceAct face, String fields) throws Exception {
        // Leaves 2100 ms between this tap and the earlier taps on the face screen.
        Thread.sleep(2100);
        click(face, R.id.inImage);
        // Tapping the face image first shows a tips alert, and its positive button starts the
        // capture.
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        capture(face, fields);
        // The capture's upload must finish before the caller taps finish.
        assertTrue(waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Picks a row of the bottom list (e.g. "相机拍照"). */
    private static void choose(FragmentActivity activity, String item) throws Exception {
        // Waits until the bottom list dialog is attached, since it is shown as a fragment after
        // the tap.
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("") instanceof BottomRecyclerDialog));
        View root = activity.getSupportFragmentManager().findFragmentByTag("").getView();
        RecyclerView list = (RecyclerView) ((ViewGroup) root).getChildAt(0);
        // The camera item is the first row, and any other item is taken to be the second.
        clickRow(list, item.equals("相机拍照") ? 0 : 1);
    }
}
