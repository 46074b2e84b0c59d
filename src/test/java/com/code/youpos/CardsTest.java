/*
 * Robolectric tests for the merchant's bank-card screens: adding and removing a card, the
 * credit-only limit card, channel card authorisation and magnetic-stripe cards. setUp starts the
 * AppServer, seeds an account with a real name, and logs in, so every test starts signed in. Card
 * rules, SMS codes and OCR all come from the server. Each test checks toasts, alerts, list rows
 * and the server's recorded calls. In a camera flow the app starts ACTION_IMAGE_CAPTURE. mediaPath
 * then sets the media store's file path for the output Uri, and takePhoto writes a QR-coded PNG
 * that the server's OCR reads and returns RESULT_OK.
 */
package com.code.youpos;

import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.clickAgain;
import static com.code.youpos.Screens.logIn;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static com.code.youpos.Screens.text;
import static com.code.youpos.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.homepage.AddUndersignCardActivity;
import com.code.youpos.ui.activity.homepage.AddUndersignCardLimitActivity;
import com.code.youpos.ui.activity.homepage.ChannelAuthActivity;
import com.code.youpos.ui.activity.homepage.ChannelAuthListActivity;
import com.code.youpos.ui.activity.mine.BankCardMangerActivity;
import com.code.youpos.ui.activity.mine.LimitRulesAct;
import com.code.youpos.ui.activity.mine.MagneticStripeCardsActivity;
import com.code.youpos.ui.activity.trans.ConsumerAuthenticationSuccessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.server.AppServer;

/** The merchant's bank cards, channel card authorisation and magnetic-stripe cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsTest {

    /**
     * This class's own account mobile. It is used for login, for the card's phone field and for
     * reading back SMS codes.
     */
    static final String MOBILE = "13800138000";
    /** Cards of the banks in the test server's cards.json: ICBC debit (SMS code), CCB credit (no code), BOC quasi-credit. */
    static final String ICBC_DEBIT = "6222022175337727471";
    /**
     * A debit card of the same bank as CCB_CREDIT. The limit screen refuses it because that screen
     * wants a credit card.
     */
    static final String CCB_DEBIT = "6217005545141388895";
    /**
     * A credit card. On the limit screen it is bound with no SMS step.
     */
    static final String CCB_CREDIT = "4367424376266848";
    /**
     * The card type the card rules refuse outright on the add screen.
     */
    static final String BOC_QUASI_CREDIT = "6259052916710453499";
    /**
     * The ID number typed into the channel and magnetic-stripe forms.
     */
    static final String ID_NUMBER = "11010519491231002X";

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
        // The password "abc123" is the one used by logIn just below.
        server.addAccount(MOBILE, "abc123");
        // The real name the add screens load into card_name_. Some tests wait for it to know the
        // screen's first load has finished.
        server.setMerchantField(MOBILE, "realName", "张三");
        logIn(MOBILE, "abc123");
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void aCardIsAddedWithItsCodeAndUnboundAfterTheConfirm() throws Exception {
        BankCardMangerActivity cards = open(BankCardMangerActivity.class, new Intent());
        // A new account has no cards, so the empty view shows once the list reply lands.
        assertTrue(AppHost.waitFor(() -> cards.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        click(cards, R.id.ok_submit);
        assertEquals(LimitRulesAct.class.getName(), startedBy(cards).getComponent().getClassName());
        // After the rules screen is started, add_next opens the add screen with the intent checked
        // on the next line.
        clickAgain(cards, R.id.add_next);
        AddUndersignCardActivity add = open(AddUndersignCardActivity.class, startedBy(cards));
        assertTrue(AppHost.waitFor(() -> "张三".equals(text(add, R.id.card_name_))));
        type(add, R.id.card_no, ICBC_DEBIT);
        type(add, R.id.iphone_no, MOBILE);
        click(add, R.id.next_step);
        // The first attempt has no code. The card rules ask for one, so a toast requests it and
        // the code row is revealed.
        assertTrue(AppHost.waitFor(() -> "请输入验证码！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, add.findViewById(R.id.rl_authentiction).getVisibility());
        click(add, R.id.authentication_btn);
        assertTrue(AppHost.waitFor(() -> server.lastCode(MOBILE) != null));
        type(add, R.id.authentication_num, server.lastCode(MOBILE));
        clickAgain(add, R.id.next_step);
        // With a valid code, the second attempt binds the card and closes the screen.
        assertTrue(AppHost.waitFor(add::isFinishing));

        BankCardMangerActivity back = open(BankCardMangerActivity.class, new Intent());
        ListView list = back.findViewById(R.id.list_items);
        // The list only fills after the server reply, so the test waits for exactly one row.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
        View row = row(list, 0);
        assertEquals("中国工商银行", rowText(row, R.id.blank_name));
        assertEquals("储蓄卡", rowText(row, R.id.card_type));
        // The card is shown masked but ends with the card number's last four digits, 7471.
        assertTrue(rowText(row, R.id.card_name).endsWith("7471"));
        row.findViewById(R.id.delete).performClick();
        AlertDialog confirm = AppHost.alertWith("确定要移除银行卡？");
        // Cancelling the confirmation must not reach the server.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The condition is always true, so this only runs the looper once, letting any request go
        // out before the next check.
        AppHost.waitFor(() -> true);
        assertFalse(server.calls().contains("delUndersignCard"));
        // The row is fetched again because row builds a new view on each call.
        row(list, 0).findViewById(R.id.delete).performClick();
        AppHost.alertWith("确定要移除银行卡？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> "成功解绑银行卡！".equals(ShadowToast.getTextOfLatestToast())));
        // After unbinding, both the empty view and an empty adapter are expected.
        assertTrue(AppHost.waitFor(() -> back.findViewById(R.id.no_data).getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 0));
    }

    @Test
    public void theBanksRulesRefuseAnUnsupportedCardAndAWrongCode() throws Exception {
        AddUndersignCardActivity add = open(AddUndersignCardActivity.class, new Intent());
        type(add, R.id.card_no, BOC_QUASI_CREDIT);
        type(add, R.id.iphone_no, MOBILE);
        click(add, R.id.next_step);
        // The rules refuse this card with a toast before any SMS step.
        assertTrue(AppHost.waitFor(() -> "中国银行暂不支持准贷记卡，请更换银行卡".equals(ShadowToast.getTextOfLatestToast())));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(add, R.id.btn_ocr);
        // An empty path means the media store knows no file, so the app has to read the photo
        // through its Uri.
        mediaPath(add, "");
        takePhoto(add, "{\"cardNo\":\"" + ICBC_DEBIT + "\"}", null);
        // Spaces are stripped because the field shows the number in groups.
        assertTrue(AppHost.waitFor(() -> text(add, R.id.card_no).replace(" ", "").equals(ICBC_DEBIT)));
        clickAgain(add, R.id.next_step);
        assertTrue(AppHost.waitFor(() -> "请输入验证码！".equals(ShadowToast.getTextOfLatestToast())));
        click(add, R.id.authentication_btn);
        assertTrue(AppHost.waitFor(() -> server.lastCode(MOBILE) != null));
        // Picks a code that cannot match the one sent: "111111" if "000000" was sent, otherwise
        // "000000".
        type(add, R.id.authentication_num, server.lastCode(MOBILE).equals("000000") ? "111111" : "000000");
        clickAgain(add, R.id.next_step);
        assertTrue(AppHost.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code keeps the screen open so the user can try again.
        assertFalse(add.isFinishing());
    }

    @Test
    public void onlyACreditCardIsAddedForTheLimitAndItsPhotoFillsTheNumber() throws Exception {
        AddUndersignCardLimitActivity add = open(AddUndersignCardLimitActivity.class, new Intent());
        type(add, R.id.card_no, CCB_DEBIT);
        type(add, R.id.iphone_no, MOBILE);
        click(add, R.id.next_step);
        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("请输入信用卡") != null));
        // Confirming the alert clears the refused number from the field.
        AppHost.alertWith("请输入信用卡").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("", text(add, R.id.card_no));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(add, R.id.btn_ocr);
        mediaPath(add, "");
        takePhoto(add, "{\"cardNo\":\"" + CCB_CREDIT + "\"}", null);
        assertTrue(AppHost.waitFor(() -> text(add, R.id.card_no).replace(" ", "").equals(CCB_CREDIT)));
        // After OCR fills a credit number, next is enabled.
        assertTrue(add.findViewById(R.id.next_step).isEnabled());
        clickAgain(add, R.id.next_step);
        assertTrue(AppHost.waitFor(add::isFinishing));
        // For this credit card the rules need no SMS code, so the code row never shows and the
        // bind succeeds directly.
        assertEquals(View.GONE, add.findViewById(R.id.rl_authentiction).getVisibility());
        assertEquals("绑定银行卡成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoReturningToARebuiltScreenIsReportedMissing() throws Exception {
        // Built through a controller so the activity can be recreated while the camera is open.
        ActivityController<AddUndersignCardLimitActivity> screen = Robolectric.buildActivity(AddUndersignCardLimitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddUndersignCardLimitActivity.class)).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(screen.get(), R.id.btn_ocr);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, startedBy(screen.get()).getAction());
        // The phone is turned while the camera is open.
        shadowOf(screen.recreate().get()).callOnActivityResult(0x01, Activity.RESULT_OK, null);
        // The rebuilt activity gets the camera result but reports by toast that the saved picture
        // does not exist.
        assertTrue(AppHost.waitFor(() -> "拍照保存的图片不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void nextCanBeTappedAgainWhenTheBanksRulesCannotBeHad() throws Exception {
        AddUndersignCardLimitActivity add = open(AddUndersignCardLimitActivity.class, new Intent());
        // The screen's first load finishes before the refusal is set, so only the rules request
        // fails.
        assertTrue(AppHost.waitFor(() -> "张三".equals(text(add, R.id.card_name_))));
        // The server refuses this call, so the app reports a network failure.
        server.refuse("getLdChannelThBankInfoRule");
        type(add, R.id.card_no, CCB_CREDIT);
        type(add, R.id.iphone_no, MOBILE);
        click(add, R.id.next_step);
        assertTrue(AppHost.waitFor(() -> "请求失败，请检查您的网络连接".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure, next is enabled again so the user can retry.
        assertTrue(add.findViewById(R.id.next_step).isEnabled());
    }

    @Test
    public void aCardAuthorisedForTheChannelIsListed() throws Exception {
        ChannelAuthListActivity auths = open(ChannelAuthListActivity.class, new Intent());
        // The channel authorisation list starts empty for the new account.
        assertTrue(AppHost.waitFor(() -> auths.findViewById(R.id.no_data).getVisibility() == View.VISIBLE));
        click(auths, R.id.add_next);
        ChannelAuthActivity auth = open(ChannelAuthActivity.class, startedBy(auths));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(auth, R.id.btn_ocr);
        mediaPath(auth, "");
        takePhoto(auth, "{\"cardNo\":\"" + ICBC_DEBIT + "\"}", null);
        // The photo's QR holds the card number, and OCR fills the field with it.
        assertTrue(AppHost.waitFor(() -> text(auth, R.id.card_no).replace(" ", "").equals(ICBC_DEBIT)));
        type(auth, R.id.card_user_name, "张三");
        type(auth, R.id.card_type_no, ID_NUMBER);
        type(auth, R.id.iphone_no, MOBILE);
        click(auth, R.id.btn_sms);
        // The SMS code goes to the mobile typed in the form.
        assertTrue(AppHost.waitFor(() -> server.lastCode(MOBILE) != null));
        type(auth, R.id.authentication_num, server.lastCode(MOBILE));
        click(auth, R.id.add);
        assertTrue(AppHost.waitFor(auth::isFinishing));
        assertEquals("通道认证成功", ShadowToast.getTextOfLatestToast());

        // A fresh list screen shows the authorised card, with its bank and last four digits.
        ListView list = open(ChannelAuthListActivity.class, new Intent()).findViewById(R.id.list_items);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("中国工商银行", rowText(row(list, 0), R.id.blank_name));
        assertTrue(rowText(row(list, 0), R.id.card_name).endsWith("7471"));
    }

    @Test
    public void aMagneticStripeCardIsConfirmedWithItsCode() throws Exception {
        MagneticStripeCardsActivity card = open(MagneticStripeCardsActivity.class, new Intent());
        type(card, R.id.card_no, ICBC_DEBIT);
        type(card, R.id.card_user_name, "李四");
        type(card, R.id.card_type_no, ID_NUMBER);
        // The code goes to this form's mobile, not to the account's own MOBILE.
        type(card, R.id.iphone_no, "13900139000");
        click(card, R.id.add);
        // As on the add screen, submitting without a code only asks for one.
        assertTrue(AppHost.waitFor(() -> "请输入验证码！".equals(ShadowToast.getTextOfLatestToast())));
        click(card, R.id.btn_sms);
        assertTrue(AppHost.waitFor(() -> server.lastCode("13900139000") != null));
        type(card, R.id.authentication_num, server.lastCode("13900139000"));
        clickAgain(card, R.id.add);
        // Success starts the result screen and finishes this one within the click, so no waitFor
        // is needed.
        assertEquals(ConsumerAuthenticationSuccessActivity.class.getName(), startedBy(card).getComponent().getClassName());
        assertTrue(card.isFinishing());
        assertEquals("磁条卡认证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMagneticStripeCardPhotoThatTheMediaStoreHasNoRowForIsReadFromItsUri() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MagneticStripeCardsActivity card = open(MagneticStripeCardsActivity.class, new Intent());
        click(card, R.id.btn_ocr);
        // The photo goes through Steps.photo. The number must still reach card_no by being read
        // from the photo's Uri.
        Steps.photo(card, "{\"cardNo\":\"" + ICBC_DEBIT + "\"}", false, null);
        assertTrue(AppHost.waitFor(() -> text(card, R.id.card_no).replace(" ", "").equals(ICBC_DEBIT)));
    }

    @Test
    public void aMagneticStripeCardPhotoLostWithTheRecreatedScreenIsReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MagneticStripeCardsActivity> card = Robolectric.buildActivity(MagneticStripeCardsActivity.class, new Intent()).setup();
        click(card.get(), R.id.btn_ocr);
        Intent camera = startedBy(card.get());
        // The activity is recreated after the camera intent was started but before its result
        // arrives.
        card.recreate();
        // The result is delivered against the original camera intent to the recreated activity,
        // which reports the picture missing.
        shadowOf(card.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> "拍照保存的图片不存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The list's row at position, laid out as the list shows it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view each time, so a row fetched before
        // the data changed shows the old state.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The text shown in a list row's view with this id.
     */
    static String rowText(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** The device's media store keeps this file path for the photo that the camera is taking ("": it knows none). */
    static void mediaPath(Activity activity, String path) throws Exception {
        // The camera intent may only be started after the permission step runs on the looper, so
        // the test waits for it.
        assertTrue(AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // Writes the DATA column of the media store row for the Uri that the app passed as
        // EXTRA_OUTPUT.
        activity.getContentResolver().update(shadowOf(activity).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT), values, null, null);
    }

    /**
     * Plays the camera that the activity started: the picture (a QR code of the JSON fields that
     * OCR reads) goes where the app asked, into target too when it reads the file itself, and
     * into the media store entry's file, and the app gets RESULT_OK.
     */
    static void takePhoto(Activity activity, String json, File target) throws Exception {
        Intent capture = startedBy(activity);
        // Checks that the activity's last started intent is the camera, not some other screen.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The PNG's QR code holds the JSON that the server's OCR returns as the card's fields.
        File picture = AppHost.picture(json);
        if (target != null) {
            // Only for screens that read a file path of their own; the picture replaces any file
            // already there.
            Files.copy(picture.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // Each time the app opens the output Uri it gets a new stream over the picture, so
        // repeated reads work.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try {
                return new FileInputStream(picture);
            } catch (java.io.FileNotFoundException e) {
                // The supplier cannot throw checked exceptions, so a missing file is wrapped
                // unchecked.
                throw new UncheckedIOException(e);
            }
        });
        // Also hands the picture to Steps.writeMediaFile for the output Uri, for screens that read
        // the media store's file.
        Steps.writeMediaFile(activity, output, picture);
        // The result is delivered last, so the picture is in every place before the app reacts to
        // RESULT_OK.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }
}
