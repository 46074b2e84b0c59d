/*
 * Runs registration, password login, SMS sign-up, password reset, gesture setup and gesture
 * unlock, and client-key retries on the app's activities, checking toasts, started intents,
 * AppConfig state and the calls the AppServer records. Each test gets a new server from
 * AppHost.start and stores yinsi_status before it opens any screen, and AppHost.stop ends it
 * afterwards. Screens helpers type into fields and click; clickAgain waits out the two-second
 * repeat guard whenever a test presses the same button twice. Patterns are drawn by draw, which
 * turns node numbers into touch points on the Lock9View's 3 x 3 grid.
 */
package com.code.youpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.code.youpos.Screens.click;
import static com.code.youpos.Screens.clickAgain;
import static com.code.youpos.Screens.open;
import static com.code.youpos.Screens.startedBy;
import static com.code.youpos.Screens.text;
import static com.code.youpos.Screens.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.auth.SelectMerTypeAct;
import com.code.youpos.ui.activity.login.ActivityLockviewActivity;
import com.code.youpos.ui.activity.login.LoginAndRegActivity;
import com.code.youpos.ui.activity.login.LossPassActivity;
import com.code.youpos.ui.activity.login.RegisteActivity;
import com.code.youpos.ui.view.Lock9View;
import com.code.youpos.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.AppServer;

/** Sign-in from the screens that the start opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * An 11-digit number; the mistakes test uses its first seven digits as an invalid one.
     */
    private static final String MOBILE = "13800138000";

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

    @Test
    public void registerThenLogInLandsWhereTheMerchantStopped() throws Exception {
        RegisteActivity register = open(RegisteActivity.class, new Intent());
        type(register, R.id.user_name, MOBILE);
        click(register, R.id.btn_sms);
        // The server keeps the last code it sent to each number, and the test types that code back
        // in.
        assertTrue(AppHost.waitFor(() -> server.lastCode(MOBILE) != null));
        type(register, R.id.user_msgcode, server.lastCode(MOBILE));
        type(register, R.id.user_password, "abc123");
        // The two passwords differ by one character, so the first register click must stop on the
        // mismatch toast.
        type(register, R.id.user_password2, "abc124");
        ((CheckBox) register.findViewById(R.id.check_xuan)).setChecked(true);
        click(register, R.id.btn_reg);
        assertEquals("输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(register, R.id.user_password2, "abc123");
        // This must be clickAgain: the same button pressed again within the guard time would be
        // ignored.
        clickAgain(register, R.id.btn_reg);
        Intent next = startedBy(register);
        // After registering, the app returns to the login screen, with the new number already
        // filled in.
        assertEquals(LoginAndRegActivity.class.getName(), next.getComponent().getClassName());

        LoginAndRegActivity login = open(LoginAndRegActivity.class, next);
        assertEquals(MOBILE, text(login, R.id.user_name));
        type(login, R.id.user_password, "abc123");
        ((CheckBox) login.findViewById(R.id.check_xuan)).setChecked(true);
        click(login, R.id.btn_login);
        // A new account with no merchant setup is sent on to SelectMerTypeAct.
        assertEquals(SelectMerTypeAct.class.getName(), startedBy(login).getComponent().getClassName());
        assertTrue(AppConfig.isLoggedIn);
        assertEquals(MOBILE, AppConfig.merchantInformation.getMobile());
        // A fresh login screen shows the number that last logged in.
        assertEquals(MOBILE, text(open(LoginAndRegActivity.class, new Intent()), R.id.user_name));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndCounts() throws Exception {
        server.addAccount(MOBILE, "abc123");
        LoginAndRegActivity login = open(LoginAndRegActivity.class, new Intent());
        type(login, R.id.user_name, MOBILE);
        type(login, R.id.user_password, "wrong1");
        ((CheckBox) login.findViewById(R.id.check_xuan)).setChecked(true);
        click(login, R.id.btn_login);
        // Waits for an alert that AppHost.alertWith matches with "4" after the refused login.
        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("4") != null));
        // The server counts one wrong password for the account, and the app stays logged out.
        assertEquals(1, server.account(MOBILE).get("wrongPasswords"));
        assertFalse(AppConfig.isLoggedIn);
    }

    @Test
    public void smsModeSendsACodeCountsDownAndContinuesToSignUp() throws Exception {
        LoginAndRegActivity login = open(LoginAndRegActivity.class, new Intent());
        // The register button switches the login screen to SMS mode: the code button appears and
        // the main button's label changes.
        click(login, R.id.register);
        Button sms = login.findViewById(R.id.btn_sms);
        assertEquals(View.VISIBLE, sms.getVisibility());
        assertEquals("下一步", text(login, R.id.btn_login));
        type(login, R.id.user_name, MOBILE);
        click(login, R.id.btn_sms);
        assertTrue(AppHost.waitFor(() -> !sms.isEnabled()));
        // The code button is disabled and counts down from 60 seconds; after 61 seconds of looper
        // time it is enabled again with its original label.
        assertEquals("60S", sms.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(sms.isEnabled());
        assertEquals("获取验证码", sms.getText().toString());

        type(login, R.id.smsCode, server.lastCode(MOBILE));
        click(login, R.id.btn_login);
        // Read without waiting, so RegisteActivity must be started within the click itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisteActivity.class.getName(), next.getComponent().getClassName());

        RegisteActivity register = open(RegisteActivity.class, next);
        // With its caller set, the result the register screen sets can be read back and then
        // handed to the login screen.
        shadowOf(register).setCallingActivity(login.getComponentName());
        assertEquals(MOBILE, text(register, R.id.user_name));
        type(register, R.id.user_password, "abc123");
        type(register, R.id.user_password2, "abc123");
        ((CheckBox) register.findViewById(R.id.check_xuan)).setChecked(true);
        assertTrue(register.findViewById(R.id.btn_reg).isEnabled());
        click(register, R.id.btn_reg);
        assertTrue(AppHost.waitFor(register::isFinishing));
        // The whole sign-up path sends exactly one code request.
        assertEquals(1, server.calls().stream().filter("verifyCodeSend"::equals).count());
        assertEquals("abc123", server.account(MOBILE).get("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Delivering RESULT_OK puts the login screen back in password mode; the next register
        // click switches it to SMS mode again.
        shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals("登录", text(login, R.id.btn_login));
        clickAgain(login, R.id.register);
        assertEquals("下一步", text(login, R.id.btn_login));
    }

    @Test
    public void mistakesAreRefusedOnScreenBeforeAnyRequest() throws Exception {
        LoginAndRegActivity login = open(LoginAndRegActivity.class, new Intent());
        // A password with no number is refused on screen with a toast.
        type(login, R.id.user_password, "abc123");
        click(login, R.id.btn_login);
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.user_name, MOBILE);
        // With the number typed but the agreement box unchecked, the login is refused with the
        // agreement toast.
        clickAgain(login, R.id.btn_login);
        assertEquals("请阅读并勾选服务协议！", ShadowToast.getTextOfLatestToast());

        click(login, R.id.register);
        // Seven digits are rejected as a phone number before any code is requested; an empty field
        // gives a different toast.
        type(login, R.id.user_name, "1380013");
        click(login, R.id.btn_sms);
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_name, "");
        clickAgain(login, R.id.btn_login);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server.
        assertFalse(server.calls().contains("doLogin"));
        assertFalse(server.calls().contains("verifyCodeSend"));
    }

    @Test
    public void resetThenLogInWithTheNewPassword() throws Exception {
        server.addAccount(MOBILE, "abc123");
        LoginAndRegActivity login = open(LoginAndRegActivity.class, new Intent());
        click(login, R.id.login_loss);
        LossPassActivity loss = open(LossPassActivity.class, startedBy(login));
        type(loss, R.id.phone_nu, MOBILE);
        click(loss, R.id.btn_sms);
        assertTrue(AppHost.waitFor(() -> server.lastCode(MOBILE) != null));
        type(loss, R.id.authentication_num, server.lastCode(MOBILE));
        // The first tap on the new-password field opens a popup keyboard, read as the latest
        // popup; a second tap must close it.
        tap(loss.findViewById(R.id.new_pass));
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(loss.findViewById(R.id.new_pass));
        assertFalse(keyboard.isShowing());
        type(loss, R.id.new_pass, "new456");
        type(loss, R.id.ok_new_pass, "new456");
        click(loss, R.id.btn_pass);
        // The reset screen closes once the server accepts the new password, and the login screen
        // below it is still usable.
        assertTrue(AppHost.waitFor(loss::isFinishing));
        assertEquals("new456", server.account(MOBILE).get("password"));

        type(login, R.id.user_name, MOBILE);
        type(login, R.id.user_password, "new456");
        ((CheckBox) login.findViewById(R.id.check_xuan)).setChecked(true);
        click(login, R.id.btn_login);
        assertNotNull(startedBy(login));
        assertTrue(AppConfig.isLoggedIn);
    }

    @Test
    public void setAGestureAfterLoginThenLogInWithIt() throws Exception {
        server.addAccount(MOBILE, "abc123");
        // With both merchant fields set to 1, the login opens gesture setup (actionType 3) instead
        // of another screen.
        server.setMerchantField(MOBILE, "isTerminal", "1");
        server.setMerchantField(MOBILE, "isRegistered", "1");
        LoginAndRegActivity login = open(LoginAndRegActivity.class, new Intent());
        type(login, R.id.user_name, MOBILE);
        type(login, R.id.user_password, "abc123");
        ((CheckBox) login.findViewById(R.id.check_xuan)).setChecked(true);
        click(login, R.id.btn_login);
        Intent setIntent = startedBy(login);
        assertEquals(ActivityLockviewActivity.class.getName(), setIntent.getComponent().getClassName());
        assertEquals(3, setIntent.getIntExtra("actionType", 0));

        ActivityLockviewActivity set = open(ActivityLockviewActivity.class, setIntent);
        // A three-node pattern is too short, and the screen shows the draw_minvalue message.
        draw(set, 1, 2, 3);
        assertEquals(set.getString(R.string.draw_minvalue), text(set, R.id.toast_desc_tv));
        // Drawn twice, once to set and once to confirm; the server then holds "1236" and storage
        // marks the lock as on for this number.
        draw(set, 1, 2, 3, 6);
        draw(set, 1, 2, 3, 6);
        assertEquals(MainActivity.class.getName(), startedBy(set).getComponent().getClassName());
        assertEquals("1236", server.account(MOBILE).get("gesture"));
        assertTrue(ChanJetApplication.storage.getBoolean("lock_status" + MOBILE, false));

        ActivityLockviewActivity unlock = open(ActivityLockviewActivity.class, new Intent()
                .putExtra("actionType", 2).putExtra("name", MOBILE));
        // Opening the unlock screen leaves is_login stored as false; the default of true makes
        // this check fail if the key is absent.
        assertFalse(ChanJetApplication.storage.getBoolean("is_login", true));
        draw(unlock, 1, 2, 3, 6);
        assertEquals(MainActivity.class.getName(), startedBy(unlock).getComponent().getClassName());
        // Unlocking with the gesture logs in again: a doLogin call follows the gesture_change
        // call.
        assertTrue(server.calls().lastIndexOf("doLogin") > server.calls().indexOf("gesture_change"));

        // Wrong draws count on across lock screens: two here, then one on a new screen leaves two.
        ActivityLockviewActivity wrong = open(ActivityLockviewActivity.class, new Intent()
                .putExtra("actionType", 2).putExtra("name", MOBILE));
        draw(wrong, 1, 2, 3, 6, 9);
        // Each wrong five-node pattern lowers the remaining-tries count shown, and the count
        // carries over to a newly opened lock screen.
        assertTrue(AppHost.waitFor(() -> "密码错误，还可以输入4次".equals(text(wrong, R.id.toast_desc_tv))));
        draw(wrong, 1, 2, 3, 6, 9);
        assertTrue(AppHost.waitFor(() -> "密码错误，还可以输入3次".equals(text(wrong, R.id.toast_desc_tv))));
        ActivityLockviewActivity reopened = open(ActivityLockviewActivity.class, new Intent()
                .putExtra("actionType", 2).putExtra("name", MOBILE));
        draw(reopened, 1, 2, 3, 6, 9);
        assertTrue(AppHost.waitFor(() -> "密码错误，还可以输入2次".equals(text(reopened, R.id.toast_desc_tv))));
    }

    @Test
    public void aFailedKeyRequestIsSentAgainThreeTimesThenTheErrorShows() throws Exception {
        // Every client-key request is refused, so the login screen's key fetch fails.
        server.refuse("getClientPrivateKey");
        // Built directly rather than with open, because open asserts that a client key arrived.
        Robolectric.buildActivity(LoginAndRegActivity.class, new Intent()).setup();
        assertTrue(AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("503")));
        // Four requests: the first one plus three retries, after which the error toast shows.
        assertEquals(4, keyRequests());

        ShadowToast.reset();
        ActivityLockviewActivity unlock = Robolectric.buildActivity(ActivityLockviewActivity.class, new Intent()
                .putExtra("actionType", 2).putExtra("name", MOBILE)).setup().get();
        // draw works out positions from the view's width, so the test waits until layout has given
        // the view a width.
        assertTrue(AppHost.waitFor(() -> unlock.findViewById(R.id.lock_9_view).getWidth() > 0));
        draw(unlock, 1, 2, 3, 6);
        assertTrue(AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("503")));
        // Drawing on the unlock screen makes another round of four requests, eight in total.
        assertEquals(8, keyRequests());
    }

    private long keyRequests() {
        return server.calls().stream().filter("getClientPrivateKey"::equals).count();
    }

    private static void tap(View view) {
        // A down and an up at the same point 1 ms apart form a tap; idling the looper then runs
        // what the tap posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a pattern through the given nodes (1-9, row by row) on the lock view. */
    private static void draw(Activity activity, int... nodes) throws Exception {
        Lock9View view = activity.findViewById(R.id.lock_9_view);
        // The view is split into three equal cells; for example, with a width of 900 each cell is
        // 300.
        float cell = view.getWidth() / 3f;
        long time = System.currentTimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            // The first node is a DOWN, the last an UP and every other node a MOVE; a one-node
            // pattern sends only a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Node 6 gives column (6-1)%3 = 2 and row (6-1)/3 = 1, so with 300 px cells it is
            // touched at (750, 450), the cell's centre.
            float x = cell * ((nodes[i] - 1) % 3) + cell / 2;
            float y = cell * ((nodes[i] - 1) / 3) + cell / 2;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
        }
        AppHost.waitFor(() -> true);
    }
}
