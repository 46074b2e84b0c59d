package com.code.youpos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TabWidget;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.MainActivity;
import com.code.youpos.ui.activity.login.LoginAndRegActivity;
import com.code.youpos.util.AppConfig;
import com.code.youpos.util.StringUtils;

import org.robolectric.Robolectric;

/** What a user does on the app's screens in the tests: open, type, click, and log in. */
public final class Screens {

    private Screens() {
    }

    /** Opens a screen and waits until it holds a client key, as the start would have left it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent.setClass(ChanJetApplication.getInstance(), screen)).setup().get();
        assertTrue(AppHost.waitFor(() -> !StringUtils.isEmpty(AppConfig.clientKey)));
        return activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    /** Clicks a view a second time, once its repeat-click guard (2 s of real time) has passed. */
    public static void clickAgain(Activity activity, int id) throws InterruptedException {
        Thread.sleep(2100);
        click(activity, id);
    }

    /** The next screen the activity opens, after it has heard from the server. */
    public static Intent startedBy(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs in on the password login screen with an account the server stand-in holds (created
     * first when it has none) and answers the screen the login opens.
     */
    public static Intent logIn(String mobile, String password) throws Exception {
        if (AppHost.server.account(mobile) == null) {
            AppHost.server.addAccount(mobile, password);
        }
        LoginAndRegActivity login = open(LoginAndRegActivity.class, new Intent());
        type(login, R.id.user_name, mobile);
        type(login, R.id.user_password, password);
        ((CheckBox) login.findViewById(R.id.check_xuan)).setChecked(true);
        click(login, R.id.btn_login);
        return startedBy(login);
    }

    /** The main screen on its Mine tab, once the merchant's information (shown as the user type) has loaded. */
    public static MainActivity mineTab(String userType) throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        assertTrue(AppHost.waitFor(() -> userType.equals(text(main, R.id.tv_user_type))));
        return main;
    }
}
