/*
 * Changes the account's mobile number: the user enters the current password through an in-app
 * CustomKeyboard, a new number, and an SMS code sent to that number. sendVerifyCode requests the
 * code and starts the countdown on the send button only when the request succeeds;
 * submitPhoneChange posts password, new number and code and closes the screen on success.
 * configureEditText makes the password field react to touch only by opening the custom keyboard,
 * while focus changes hide either the system input method or the custom keyboard so the two are
 * not shown together.
 */
package com.code.youpos.ui.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.code.ldposyou.R;
import com.code.youpos.util.StringUtils;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.base.ActivityManager;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.ui.view.DefineKeyboard.SelfEditText;
import com.code.youpos.ui.view.DefineKeyboard.CustomKeyboard;
import com.code.youpos.ui.view.TopView;
import com.code.youpos.ui.view.CountdownButton;
import com.code.youpos.ui.view.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

public class ModifyMobileActivity extends BaseActivity {


    private SelfEditText oldPasswordEdit;
    /**
     * Replaced by a new instance on each showKeyboard call and null before the first, which
     * dismissKeyboard checks.
     */
    private CustomKeyboard keyboard;
    private CountdownButton countdown;
    private EditText newPhoneEdit;
    private EditText verifyCodeEdit;
    private Button sendCodeButton;
    private Button confirmButton;

    private final OnViewClickListener clickListener = new OnViewClickListener() {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.phone_nu_new:
                    // Enables focus before requesting it so the field can take focus and receive
                    // the soft keyboard; the code field below follows the same steps.
                    newPhoneEdit.setFocusable(true);
                    newPhoneEdit.setFocusableInTouchMode(true);
                    newPhoneEdit.requestFocus();
                    openInput(newPhoneEdit);
                    break;
                case R.id.current_pass:
                    showKeyboard(oldPasswordEdit);
                    break;
                case R.id.btn_sms_new:
                    // 验证
                    sendVerifyCode();
                    break;
                case R.id.authentication_num_new:
                    verifyCodeEdit.setFocusable(true);
                    verifyCodeEdit.setFocusableInTouchMode(true);
                    verifyCodeEdit.requestFocus();
                    openInput(verifyCodeEdit);
                    break;
                case R.id.btn_new:
                    // Only the code is checked here; the password and number are sent as they
                    // stand.
                    if (StringUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                        showToast("新手机号验证码为空");
                    } else {
                        submitPhoneChange();
                    }
                    break;
            }
        }
    };

    private void sendVerifyCode() {
        try {

            Map<String, String> params = new HashMap<>();
            params.put("businessType", "5");
            params.put("mobile", newPhoneEdit.getText().toString());
            addDisposable(NetWorks.GetVerifyCode(params, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    showToast("验证码已发送，请注意查收！");
                    // The countdown starts only in onSuccess, so a failed request leaves the
                    // button ready for another try.
                    countdown.start();
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitPhoneChange() {
        try {

            Map<String, String> params = new HashMap<>();
            // The password comes from getPasses on the custom field, while the other two values
            // come from getText.
            params.put("oldPassword", oldPasswordEdit.getPasses());
            params.put("newMobile", newPhoneEdit.getText().toString());
            params.put("verifyCode", verifyCodeEdit.getText().toString());

            addDisposable(NetWorks.Change(params, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    showToast("更换成功！");
                    ActivityManager.getInstance().finishActivity(ModifyMobileActivity.this);
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissKeyboard() {
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.dismiss();
        }
    }

    private void initViews() {
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        sendCodeButton = findViewById(R.id.btn_sms_new);
        sendCodeButton.setOnClickListener(clickListener);
        oldPasswordEdit = findViewById(R.id.current_pass);
        configureEditText(oldPasswordEdit);
        newPhoneEdit = findViewById(R.id.phone_nu_new);
        newPhoneEdit.setOnClickListener(clickListener);
        verifyCodeEdit = findViewById(R.id.authentication_num_new);
        verifyCodeEdit.setOnClickListener(clickListener);
        confirmButton = findViewById(R.id.btn_new);
        confirmButton.setOnClickListener(clickListener);

        // Bound to the send button with a length of 60, the "%sS" label format and a final text;
        // onDestroy cancels it.
        countdown = new CountdownButton(60, "%sS", "获取验证码");
        countdown.bindButton(sendCodeButton);
    }


    public void closeInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishActivity(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdown.cancel();
    }

    public void openInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }


    private void showKeyboard(final SelfEditText editText) {
        // Hides the system input method first so it and the custom keyboard are not visible
        // together.
        closeInput(editText);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // A fresh keyboard is built on each call and the previous reference is dropped, so
        // dismissKeyboard reaches only the latest one.
        keyboard = new CustomKeyboard(this, null, editText);
        keyboard.show();
    }

    private void configureEditText(final SelfEditText editText) {
        editText.setTextIsSelectable(false);
        editText.setLongClickable(false);
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no copy or paste menu appears on the password field.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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

        // Returning true consumes every touch, so the field never handles touches itself; the
        // custom keyboard opens once per gesture, on ACTION_UP.
        editText.setOnTouchListener((touchedView, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                showKeyboard(editText);
            }
            return true;
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus dismisses the custom keyboard and makes the field unfocusable until
                // the next touch; gaining focus hides the system input method.
                if (view.equals(editText)) {
                    if (!hasFocus) {
                        dismissKeyboard();
                        editText.setFocusable(false);
                    } else {
                        closeInput(editText);
                        editText.setFocusable(true);
                    }
                }
            }
        });
    }
}
