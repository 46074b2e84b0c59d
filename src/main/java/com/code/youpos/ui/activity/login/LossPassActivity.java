/*
 * Runs the forgot-password screen: the user enters an 11-digit phone number to request a
 * verification code, then enters the code and a new password twice and submits a reset. Requests
 * go through NetWorks with CommDataObserver callbacks that act here only on success. The SMS
 * countdown starts only after the code request succeeds and is cancelled in onDestroy. The two
 * password fields take input from a CustomKeyboard: text selection, long press and the system
 * input method are suppressed on them, and the whole window is marked FLAG_SECURE.
 */
package com.code.youpos.ui.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.code.ldposyou.R;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.util.StringUtils;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.ui.view.CountdownButton;
import com.code.youpos.ui.view.DefineKeyboard.CustomKeyboard;
import com.code.youpos.ui.view.DefineKeyboard.SelfEditText;
import com.code.youpos.ui.view.OnViewClickListener;
import com.code.youpos.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码
 */
public class LossPassActivity extends BaseActivity{
    private Button smsButton;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private SelfEditText newPassEdit;
    private SelfEditText confirmPassEdit;
    private Button passButton;

    private CountdownButton countdownButton;
    private CustomKeyboard secureKeyboard;


    /**
     * One listener serves the top bar's back button, the SMS button, the submit button and the
     * phone and code fields, dispatching on the view id.
     */
    private OnViewClickListener keyboardClickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_sms:
                    // A code is requested only for a phone number that passes checkPhone.
                    if (checkPhone()) {
                        sendVerifyCode();
                    }
                    break;
                case R.id.phone_nu:
                    phoneEdit.setFocusable(true);
                    phoneEdit.setFocusableInTouchMode(true);
                    phoneEdit.requestFocus();
                    openInput(phoneEdit);
                    break;
                case R.id.new_pass:
                    showSecureKeyboard(newPassEdit);
                    break;
                case R.id.ok_new_pass:
                    showSecureKeyboard(confirmPassEdit);
                    break;
                case R.id.btn_pass:
                    // The empty-code check runs before checkPasswords, so when both are missing
                    // only the code message is shown.
                    if(StringUtils.isEmpty(authCodeEdit.getText().toString())){
                        showToast("验证码为空");
                        return;
                    }
                    if (checkPasswords()) {
                        resetPassword();
                    }
                    break;
                case R.id.authentication_num:
                    authCodeEdit.setFocusable(true);
                    authCodeEdit.setFocusableInTouchMode(true);
                    authCodeEdit.requestFocus();
                    openInput(authCodeEdit);

            }
        }
    };

    /**
     * Flags 0 hides the input method unconditionally for the window holding the given view; it is
     * called whenever the secure keyboard is about to take over.
     */
    public void closeInput(View view){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  //强制隐藏键盘
    }
    /**
     * SHOW_IMPLICIT makes an implicit show request; it is used right after the phone or code field
     * has been given focus.
     */
    public void openInput(View view){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
    }


    private void initViews() {
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(keyboardClickListener);

        smsButton = findViewById(R.id.btn_sms);
        smsButton.setOnClickListener(keyboardClickListener);

        phoneEdit = findViewById(R.id.phone_nu);
        phoneEdit.setOnClickListener(keyboardClickListener);
        authCodeEdit = findViewById( R.id.authentication_num);
        authCodeEdit.setOnClickListener(keyboardClickListener);
        newPassEdit = findViewById(R.id.new_pass);
        setupPasswordEdit(newPassEdit);

        confirmPassEdit = findViewById(R.id.ok_new_pass);
        setupPasswordEdit(confirmPassEdit);

        passButton = findViewById(R.id.btn_pass);
        passButton.setOnClickListener(keyboardClickListener);

        // The button is bound to smsButton here, but counting starts only from sendVerifyCode's
        // success callback.
        countdownButton = new CountdownButton(60, "%sS", "获取验证码");
        countdownButton.bindButton(smsButton);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays while
        // passwords are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_losspass);
        initViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the countdown from running on after the activity is gone.
        countdownButton.cancel();
    }

    private void sendVerifyCode() {
        try {
            Map<String, String> parametersMap = new HashMap<>();
            // The request carries businessType and the phone text as typed.
            parametersMap.put("businessType", "3");
            parametersMap.put("mobile", phoneEdit.getText().toString());

            addDisposable(NetWorks.GetVerifyCode(parametersMap, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    showToast("验证码已发送，请注意查收！");
                    // Because the countdown starts only on success, the button is not locked by a
                    // request that failed.
                    countdownButton.start();
                }
            }));
        } catch (Exception e) {
            // Exceptions thrown while building or subscribing the request are printed and
            // swallowed; errors from the request itself go to the observer.
            e.printStackTrace();
        }
    }

    private void resetPassword() {
        try {
            Map<String, String> parametersMap = new HashMap<>();
            parametersMap.put("verifyCode", authCodeEdit.getText().toString());
            parametersMap.put("mobile", phoneEdit.getText().toString());
            // The new password is read through getPasses from the secure keyboard field, not
            // through getText.
            parametersMap.put("newPassword", newPassEdit.getPasses());
            addDisposable(NetWorks.Reset(parametersMap, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    showToast("修改成功，返回登录!");
                    // Finishing returns to whichever screen opened this one.
                    finish();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkPhone() {
        String phone = phoneEdit.getText().toString().trim();
        // The length is counted after trimming, so 11 digits followed by a trailing space still
        // pass.
        if (phone.length() != 11) {
            showToast("请输入11位手机号码！");
            return false;
        }
        return true;
    }


    /**
     * The checks run in order and stop at the first failure, each with its own toast: new password
     * present, at least 6 characters, not all digits, not all letters, confirmation present,
     * confirmation equal. For example, "123456" fails the digit rule, "abcdef" fails the letter
     * rule, and "abc123" goes on to the confirmation checks.
     */
    private boolean checkPasswords() {
        String newPassword = newPassEdit.getPasses();
        if (StringUtils.isEmpty(newPassword)) {
            showToast("请输入新登录密码！");
            return false;
        }

        if (newPassword.length() < 6) {
            showToast("新登录密码不能少于6位！");
            return false;
        }
        // matches() tests the whole string, so this rejects only passwords made entirely of
        // digits; a single other character anywhere lets the password through.
        Pattern digits = Pattern.compile("[0-9]*");
        Matcher allDigits = digits.matcher(newPassword);
        if (allDigits.matches()) {
            showToast("输入的新密码不能是纯数字,必须是数字与字母结合！");
            return false;
        }

        Pattern letters = Pattern.compile("[a-zA-Z]*");
        Matcher allLetters = letters.matcher(newPassword);
        if (allLetters.matches()) {
            showToast("输入的新密码不能是纯字母,必须是数字与字母结合！");
            return false;
        }

        String confirmation = confirmPassEdit.getPasses();
        if (StringUtils.isEmpty(confirmation)) {
            showToast("请再次输入新登录密码！");
            return false;
        }

        if (!newPassword.equals(confirmation)) {
            showToast("两次输入的新密码不一致！");
            return false;
        }

        return true;
    }

    private void setupPasswordEdit(final SelfEditText passwordEdit) {
        // Disabling selection and long press, together with a callback whose onCreateActionMode
        // returns false, keeps the copy and paste action bar from opening on the field.
        passwordEdit.setTextIsSelectable(false);
        passwordEdit.setLongClickable(false);
        passwordEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

        });

        // Returning true consumes every touch, so the field's own touch handling never runs; the
        // secure keyboard opens when the finger lifts.
        passwordEdit.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:
                    showSecureKeyboard(passwordEdit);
                    break;
                default:
                    break;
            }
            return true;
        });

        // Losing focus hides the secure keyboard and makes the field non-focusable until
        // showSecureKeyboard enables it again. Gaining focus closes the system input method.
        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (v.equals(passwordEdit)) {
                if (!hasFocus) {
                    hideSecureKeyboard();
                    passwordEdit.setFocusable(false);
                } else {
                    closeInput(passwordEdit);
                    passwordEdit.setFocusable(true);
                }
            }
        });
    }

    private void showSecureKeyboard(SelfEditText passwordEdit) {
        closeInput(passwordEdit);  //在安全软件盘出现时隐藏当前输入法键盘
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard is built, so the focus listener also closes the
        // system input method.
        passwordEdit.requestFocus();
        // A new keyboard is built on every show; the one showing before is closed first.
        hideSecureKeyboard();
        secureKeyboard = new CustomKeyboard(this, null, passwordEdit);
        secureKeyboard.show();
    }

    private void hideSecureKeyboard() {
        // The null and isShowing checks let this run before any keyboard exists or after one was
        // already dismissed.
        if (secureKeyboard != null && secureKeyboard.isShowing()) {
            secureKeyboard.dismiss();
        }
    }
}
