/*
 * Robolectric tests for the account screens: settings, password and mobile changes, account
 * cancellation, the about screen and the agreement pages. Each test runs against the AppServer
 * that setUp starts through AppHost.start and tearDown stops. A test logs in, opens activities
 * with the Screens helpers, clicks views, and then checks what the app did: the intent it started,
 * its toasts and alerts, and the fields the server now holds for the account. Server replies
 * arrive asynchronously, so assertions on them go through AppHost.waitFor, which runs the main
 * looper until the condition holds or 20 seconds pass.
 */
package com.code.youpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.code.youpos.MainScreenTest.MOBILE;
import static com.code.youpos.MainScreenTest.PASSWORD;
import static com.code.youpos.MainScreenTest.logInToMain;
import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.clickAgain;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static com.code.youpos.Screens.text;
import static com.code.youpos.Screens.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.AppConstants;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.h5.HtmlViewActivity;
import com.code.youpos.ui.activity.login.ActivityLockviewActivity;
import com.code.youpos.ui.activity.login.LoginAndRegActivity;
import com.code.youpos.ui.activity.mine.AboutAppActivity;
import com.code.youpos.ui.activity.mine.AccountCancelAct;
import com.code.youpos.ui.activity.mine.ModifyMobileActivity;
import com.code.youpos.ui.activity.mine.ModifyPasswordActivity;
import com.code.youpos.ui.activity.mine.SettingActivity;
import com.code.youpos.ui.view.DefineKeyboard.SelfEditText;
import com.code.youpos.util.AppConfig;
import com.code.youpos.util.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import stubs.server.AppServer;

/** Settings, password and mobile change, cancellation, about and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * A new server for each test. Tests seed accounts and fields in it and read back what the app
     * changed there.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Runs after AppHost.start has reset the AppConfig statics, so every test begins with
        // "yinsi_status" set to true in storage before any screen opens.
        ChanJetApplication.storage.putBoolean("yinsi_status", true);
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's AppHost.start can bind the same port, which is taken
        // from AppConfig.getBaseUrl().
        AppHost.stop();
    }

    /**
     * The class name of the component that the activity's last started intent targets, for
     * comparing with a class's getName().
     */
    private static String started(android.app.Activity activity) throws Exception {
        return startedBy(activity).getComponent().getClassName();
    }

    /**
     * Reads the password box through SelfEditText.getPasses. The logout test uses it to see
     * whether a remembered password was filled in.
     */
    private static String password(LoginAndRegActivity login) {
        return ((SelfEditText) login.findViewById(R.id.user_password)).getPasses();
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        logInToMain(server);
        SettingActivity setting = open(SettingActivity.class, new Intent());
        click(setting, R.id.rlChangePassword);
        Intent password = startedBy(setting);
        assertEquals(ModifyPasswordActivity.class.getName(), password.getComponent().getClassName());
        // The default is true, so the check fails if the extra is missing; only an explicit false
        // passes.
        assertFalse(password.getBooleanExtra("isInitialPwd", true));
        click(setting, R.id.rlChangeMobile);
        assertEquals(ModifyMobileActivity.class.getName(), started(setting));
        click(setting, R.id.rlFinger);
        Intent gesture = startedBy(setting);
        assertEquals(ActivityLockviewActivity.class.getName(), gesture.getComponent().getClassName());
        // The default is 0, so only an explicit actionType of 1 passes.
        assertEquals(1, gesture.getIntExtra("actionType", 0));
        click(setting, R.id.rlproblem);
        Intent faq = startedBy(setting);
        assertEquals(HtmlViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(AppConstants.helpCenterUrl, faq.getStringExtra("url"));
        // In the default account the bind row stays hidden. The unbind test sets wechatAuthStatus
        // to "1" to make it show.
        assertEquals(View.GONE, setting.findViewById(R.id.rlWxBind).getVisibility());
    }

    @Test
    public void logoutForgetsTheSavedPasswordSoTheNextStartAsksForIt() throws Exception {
        // The account is only seeded here, not logged in, because this test logs in through the
        // login screen with the remember box ticked.
        server.addAccount(MOBILE, PASSWORD);
        LoginAndRegActivity login = open(LoginAndRegActivity.class, new Intent());
        type(login, R.id.user_name, MOBILE);
        type(login, R.id.user_password, PASSWORD);
        ((CheckBox) login.findViewById(R.id.check_remember)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.check_xuan)).setChecked(true);
        click(login, R.id.btn_login);
        assertNotNull(startedBy(login));
        // A fresh login screen that already shows PASSWORD proves it was remembered before logout.
        assertEquals(PASSWORD, password(open(LoginAndRegActivity.class, new Intent())));

        SettingActivity setting = open(SettingActivity.class, new Intent());
        click(setting, R.id.logout);
        assertEquals(LoginAndRegActivity.class.getName(), started(setting));
        // The default is true, so this passes only if logout wrote is_login as false.
        assertFalse(ChanJetApplication.storage.getBoolean("is_login", true));
        // The saved password is stored under EncryptUtil.encrypt(MOBILE). Getting the "none"
        // default back means logout removed that entry.
        assertEquals("none", ChanJetApplication.storage.getString(EncryptUtil.encrypt(MOBILE), "none"));
        LoginAndRegActivity next = open(LoginAndRegActivity.class, new Intent());
        // After logout the mobile is still filled in, but the password box is empty.
        assertEquals(MOBILE, text(next, R.id.user_name));
        assertEquals("", password(next));
    }

    @Test
    public void aBoundWeChatAccountIsUnbound() throws Exception {
        logInToMain(server);
        // The field is set after login. SettingActivity reads it when it opens, so the row becomes
        // visible only once the reply lands, hence the waitFor.
        server.setMerchantField(MOBILE, "wechatAuthStatus", "1");
        SettingActivity setting = open(SettingActivity.class, new Intent());
        View row = setting.findViewById(R.id.rlWxBind);
        assertTrue(AppHost.waitFor(() -> row.getVisibility() == View.VISIBLE));
        click(setting, R.id.rlWxBind);
        // alertWith finds the confirmation by a substring of its message. The positive button
        // confirms the unbind.
        AppHost.alertWith("解除绑定后").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> row.getVisibility() == View.GONE));
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        // The server now holds "0" for the field, as a string.
        assertEquals("0", server.account(MOBILE).get("wechatAuthStatus"));
    }

    @Test
    public void theInitialPasswordIsChangedBeforeTheHomeTabIsUsed() throws Exception {
        // isInitialPwd is set after login but before MainActivity opens, so MainActivity sees it
        // and starts ModifyPasswordActivity at once.
        Intent intent = logInToMain(server);
        server.setMerchantField(MOBILE, "isInitialPwd", "1");
        MainActivity main = open(MainActivity.class, intent);
        Intent next = startedBy(main);
        assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, next);
        // The title the screen shows for changing the initial password.
        assertEquals("修改初始登录密码", text(modify, R.id.title));

        type(modify, R.id.current_pass, "wrong123");
        type(modify, R.id.new_pass, "new45678");
        type(modify, R.id.ok_new_pass, "new45678");
        click(modify, R.id.submit_pass);
        // The first wrong old password leaves 4 tries. This matches the lock test, where the fifth
        // wrong entry locks the account.
        assertTrue(AppHost.waitFor(() -> "原密码错误，还可以输入4次".equals(ShadowToast.getTextOfLatestToast())));
        type(modify, R.id.current_pass, PASSWORD);
        // New (…78) and confirmation (…79) now differ. The toast is checked without waitFor, so
        // the mismatch is caught on the screen itself.
        type(modify, R.id.ok_new_pass, "new45679");
        click(modify, R.id.submit_pass);
        assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.ok_new_pass, "new45678");
        click(modify, R.id.submit_pass);
        // A successful change sends the user back to login. The server keeps the new password and
        // clears isInitialPwd, and the session ends until the next logIn.
        assertEquals(LoginAndRegActivity.class.getName(), started(modify));
        assertEquals("new45678", server.account(MOBILE).get("password"));
        assertEquals("0", server.account(MOBILE).get("isInitialPwd"));
        assertFalse(AppConfig.isLoggedIn);
        Screens.logIn(MOBILE, "new45678");
        assertTrue(AppConfig.isLoggedIn);
    }

    @Test
    public void tooManyWrongOldPasswordsLockTheAccountAndReturnToLogin() throws Exception {
        logInToMain(server);
        // No isInitialPwd is set, so this opens the ordinary change-password screen with a default
        // intent.
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, new Intent());
        type(modify, R.id.new_pass, "new45678");
        type(modify, R.id.ok_new_pass, "new45678");
        // Five attempts with distinct wrong passwords, "wrong121" to "wrong125".
        for (int i = 1; i <= 5; i++) {
            type(modify, R.id.current_pass, "wrong12" + i);
            click(modify, R.id.submit_pass);
            // A final copy of i for the lambda.
            int tries = i;
            // Waits until the server's count equals i and submit is enabled again, so the next
            // click is not lost on a disabled button. equals compares against a boxed Integer.
            assertTrue(AppHost.waitFor(() -> server.account(MOBILE).get("wrongPasswords").equals(tries) && modify.findViewById(R.id.submit_pass).isEnabled()));
        }
        // The fifth wrong entry brings up the too-many-errors alert instead of a toast.
        AlertDialog frozen = AppHost.alertWith("原密码错误次数过多");
        assertNotNull(frozen);
        frozen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginAndRegActivity.class.getName(), started(modify));
        // The account is locked, and the password is unchanged because no attempt matched.
        assertEquals(true, server.account(MOBILE).get("locked"));
        assertEquals(PASSWORD, server.account(MOBILE).get("password"));
    }

    @Test
    public void theMobileChangesWithACodeSentToTheNewOneAndLogsInThere() throws Exception {
        // A number with no account. 13600136000 is registered below to show that a taken number is
        // refused.
        String newMobile = "13700137000";
        logInToMain(server);
        server.addAccount("13600136000", "other123");
        ModifyMobileActivity modify = open(ModifyMobileActivity.class, new Intent());
        type(modify, R.id.phone_nu_new, "13600136000");
        click(modify, R.id.btn_sms_new);
        assertTrue(AppHost.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
        // No code was sent to the already-registered number.
        assertNull(server.lastCode("13600136000"));

        type(modify, R.id.phone_nu_new, newMobile);
        click(modify, R.id.btn_sms_new);
        assertTrue(AppHost.waitFor(() -> server.lastCode(newMobile) != null));
        type(modify, R.id.current_pass, PASSWORD);
        // Reads back the code the server sent to the new number.
        type(modify, R.id.authentication_num_new, server.lastCode(newMobile));
        click(modify, R.id.btn_new);
        assertTrue(AppHost.waitFor(modify::isFinishing));
        assertEquals("更换成功！", ShadowToast.getTextOfLatestToast());
        // The account moved keys: the old mobile has no entry, and the new one has one session,
        // stored as a Long.
        assertNull(server.account(MOBILE));
        assertEquals(1L, server.account(newMobile).get("sessions"));

        Screens.logIn(newMobile, PASSWORD);
        assertTrue(AppConfig.isLoggedIn);
        // Logging in with the new mobile and the unchanged PASSWORD loads the same merchant record
        // under the new number.
        assertEquals(newMobile, AppConfig.merchantInformation.getMobile());
        assertEquals("张三便利店", AppConfig.merchantInformation.getMerchName());
    }

    @Test
    public void aCancellationRequestShowsPendingOnReturnAndItsRejectionReason() throws Exception {
        logInToMain(server);
        // Built through a controller so the test can pause and resume the same settings screen
        // later to make it reload.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        // The row is clicked only after settings has asked the server for the cancellation status.
        assertTrue(AppHost.waitFor(() -> server.calls().contains("openCancelAudStatus")));
        click(setting, R.id.rlOpencancel);
        Intent intent = startedBy(setting);
        assertEquals(AccountCancelAct.class.getName(), intent.getComponent().getClassName());
        AccountCancelAct cancel = open(AccountCancelAct.class, intent);
        // The account line shows the mobile with its middle digits masked.
        assertEquals("当前账号：139****9000", text(cancel, R.id.account));
        click(cancel, R.id.logout);
        // The submit result comes back asynchronously, so the test waits for the alert before
        // pressing its button.
        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("注销提交成功") != null));
        AppHost.alertWith("注销提交成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(cancel::isFinishing));

        // Pausing and resuming the screen reloads the status, which now shows the request as
        // pending.
        controller.pause().resume();
        assertTrue(AppHost.waitFor(() -> "待审核".equals(text(setting, R.id.cancelStatus))));
        clickAgain(setting, R.id.rlOpencancel);
        // While the request is pending, the row starts no activity.
        assertNull(shadowOf(setting).getNextStartedActivity());

        // The server records a review of the request with this status and reason, which settings
        // picks up on its next resume.
        server.main.reviewCancellation(MOBILE, "2", null, "存在未结算交易");
        controller.pause().resume();
        assertTrue(AppHost.waitFor(() -> "初审驳回".equals(text(setting, R.id.cancelStatus))));
        // Reopening the cancellation screen with the same intent shows the rejection reason, and
        // the reason view becomes visible.
        AccountCancelAct again = open(AccountCancelAct.class, intent);
        assertTrue(AppHost.waitFor(() -> "存在未结算交易".equals(text(again, R.id.reason))));
        assertEquals(View.VISIBLE, again.findViewById(R.id.reason).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndChecksForANewerOne() throws Exception {
        logInToMain(server);
        AboutAppActivity about = open(AboutAppActivity.class, new Intent());
        // The expected text is built from the installed package's versionName, so it follows the
        // build.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("版本号：" + version, text(about, R.id.about_version));
        click(about, R.id.version_check);
        // With no newer version set on the server, the check reports the current one as the
        // latest.
        assertTrue(AppHost.waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast())));

        // After the server offers 99.0.0 with the flag true, the update alert shows no negative
        // button.
        server.setNewestVersion("99.0.0", true);
        clickAgain(about, R.id.version_check);
        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("发现新版本99.0.0") != null));
        assertEquals(View.GONE, AppHost.alertWith("发现新版本99.0.0").getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void theAgreementLinksOpenTheirPagesFromTheServer() throws Exception {
        LoginAndRegActivity login = open(LoginAndRegActivity.class, new Intent());
        TextView links = login.findViewById(R.id.tvYinsi);
        // tvYinsi holds two clickable spans. Index 0 opens the merchant agreement and index 1 the
        // privacy policy, each passing a title and url.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[1].onClick(links);
        Intent privacy = startedBy(login);
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertEquals(AppConstants.privacyPolicyUrl, privacy.getStringExtra("url"));
        spans[0].onClick(links);
        Intent agreement = startedBy(login);
        assertEquals("商户服务协议", agreement.getStringExtra("title"));
        assertEquals(AppConstants.merchantAgreementUrl, agreement.getStringExtra("url"));

        HtmlViewActivity page = open(HtmlViewActivity.class, privacy);
        assertEquals("隐私政策", text(page, R.id.title));
        WebView web = page.findViewById(R.id.html_web);
        // The page's WebView is given exactly the URL from the intent.
        assertEquals(AppConstants.privacyPolicyUrl, shadowOf(web).getLastLoadedUrl());
        // The URL is fetched directly. It must serve UTF-8 HTML whose title element matches the
        // screen title.
        try (InputStream in = new URL(AppConstants.privacyPolicyUrl).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>隐私政策</title>"));
        }
    }
}
