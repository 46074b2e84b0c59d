/*
 * Lets the user change their login password using an in-app keyboard instead of the system input
 * method. setupEditText wires each of the three password fields so that a touch opens a
 * CustomKeyboard popup and losing focus dismisses it. The submit button runs checkInput, disables
 * itself, and sends the old and new passwords through modifyPassword. A successful change, or the
 * blocking error dialog, both lead back to login. When the screen was opened with isInitialPwd
 * set, back also returns to login instead of just closing.
 */
package com.code.youpos.ui.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.code.ldposyou.R;
import com.code.youpos.util.AppConfig;
import com.code.youpos.util.StringUtils;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.base.ActivityManager;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.ui.activity.login.LoginAndRegActivity;
import com.code.youpos.ui.view.DefineKeyboard.SelfEditText;
import com.code.youpos.ui.view.DefineKeyboard.CustomKeyboard;
import com.code.youpos.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *@类描述：修改密码
 **/
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
	private SelfEditText currentPassField;
	private SelfEditText newPassField;
	private SelfEditText confirmPassField;
	/**
	 * Refers to the popup most recently created by showKeyboard, which dismisses the one before
	 * and assigns a new one on every call; hideKeyboard acts only on this reference, also when
	 * the screen is destroyed.
	 */
	private CustomKeyboard keyboardPopup;
	/**
	 * Read from the "isInitialPwd" intent extra in initView; when true, the title changes and both
	 * back paths call exitLogin instead of finishing.
	 */
	private boolean isInitialPwd = false;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays while passwords
		// are on screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_modify_password);
		initView();

	}

	/**
	 * Hides the system soft input first so the two keyboards do not overlap. The field is then
	 * made focusable again, because the focus listener clears this when focus leaves, and focused
	 * before a fresh popup is bound to it.
	 */
	private void showKeyboard(final SelfEditText editText) {
		closeInput(editText);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		hideKeyboard();
		keyboardPopup = new CustomKeyboard(ModifyPasswordActivity.this, null, editText);
		keyboardPopup.show();
	}

	/**
	 * The dialog cannot be cancelled, and its only button calls exitLogin, so the user cannot
	 * stay on this screen after it appears; an empty server message is replaced by a fixed text.
	 */
	private void showErrorDialog(String message) {
		String m = message;
		if(StringUtils.isEmpty(m)) {
			m = "原密码错误次数太多,账号被冻结";
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(ModifyPasswordActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage(m);
        dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
        	
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		exitLogin();
        	}
        });
        dialog.setCancelable(false);
        dialog.show();
	}
	
	/**
	 * The request holds only oldPassword and newPassword, read through getPasses at call time, so
	 * onClick runs checkInput before calling this.
	 */
	public void modifyPassword(String safePwd) {
		try {
			Map<String, String> param = new HashMap<>();
			param.put("oldPassword", currentPassField.getPasses());
			param.put("newPassword", newPassField.getPasses());
			// onComplete re-enables the submit button that onClick disabled. On success a toast is
			// shown and the user returns to login. Error code "22" opens the blocking dialog, and
			// any other error code goes to showMessage.
			addDisposable(NetWorks.ModifyPassword(param,new CommDataObserver<CommonData>(true, ModifyPasswordActivity.this) {
				@Override
				public void onSuccess(CommonData data) {
					showToast("修改成功，返回登录!");
					exitLogin();
				}
				
				@Override
				public void onComplete() {
					super.onComplete();
					submitButton.setEnabled(true);
				}
				
				@Override
				public void onErrorOprate(CommonData data) {
					if (data.getCode().equals("22")) {
						showErrorDialog(data.getMessage());
					} else {
						showMessage(data.getMessage());
					}
				}
			}));
		} catch (Exception e) {
			showToast(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops at the first failed check and shows a toast for it. Example: "12345678" passes the
	 * length check but matches [0-9]* and is rejected. "abc12345" passes both pattern checks, and
	 * so does "abcd!!!!", since only all-digit or all-letter strings are refused.
	 */
	private boolean checkInput() {
		if (StringUtils.isEmpty(currentPassField.getPasses())) {
			showToast("请输入原登录密码！");
			return false;

		}
		String newPass = newPassField.getPasses();
		if (StringUtils.isEmpty(newPass)) {
			showToast("请输入新登录密码！");
			return false;
		}
		if (newPass.length() < 8) {
			showToast("新登录密码不能少于8位！");
			return false;
		}

		// 是否为纯数字
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(newPass);
		if (matcher.matches()) {
			showToast("输入的新密码不能是纯数字,必须是数字与字母结合！");
			return false;
		}

		// 是否是纯字母
		pattern = Pattern.compile("[a-zA-Z]*");
		matcher = pattern.matcher(newPass);
		if (matcher.matches()) {
			showToast("输入的新密码不能是纯字母,必须是数字与字母结合！");
			return false;
		}
		String okNewPass = confirmPassField.getPasses();
		if (StringUtils.isEmpty(okNewPass)) {
			showToast("请再次输入新登录密码！");
			return false;

		}
		if (!newPass.equals(okNewPass)) {
			showToast("两次输入的新密码不一致！");
			return false;
		}
		return true;
	}

	/**
	 * Checks for null and visibility so it can be called from the focus listener before any
	 * keyboard was ever shown.
	 */
	private void hideKeyboard() {
		if (keyboardPopup != null && keyboardPopup.isShowing()) {
			keyboardPopup.dismiss();
		}
	}

	private void initView() {
		TopView topView = findViewById(R.id.top_view);
		topView.setOnclick(this);
		isInitialPwd = getIntent().getBooleanExtra("isInitialPwd", false);
		if(isInitialPwd) {
			topView.setTitleText("修改初始登录密码");
		}
		
		currentPassField = findViewById(R.id.current_pass);
		newPassField = findViewById(R.id.new_pass);
		confirmPassField = findViewById(R.id.ok_new_pass);
		setupEditText(currentPassField);
		setupEditText(newPassField);
		setupEditText(confirmPassField);

		submitButton = findViewById(R.id.submit_pass);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Selection and long-press are turned off. Because onCreateActionMode returns false, no copy
	 * or paste action mode can start on the password text.
	 */
	private void setupEditText(final SelfEditText editText) {
		editText.setTextIsSelectable(false);
		editText.setLongClickable(false);

		editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});

		// Returns true for every event, consuming it so the default touch handling (system
		// keyboard, cursor placement) never runs; only ACTION_UP opens the custom keyboard.
		editText.setOnTouchListener((v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					showKeyboard(editText);
					break;
				default:
					break;
			}
			return true;
		});
		// On focus loss the popup is dismissed and the field is made unfocusable, which is why
		// showKeyboard restores focusability before requesting focus. On focus gain the system
		// input is hidden again.
		editText.setOnFocusChangeListener((view, hasFocus) -> {
			if (view.equals(editText)) {
				if (!hasFocus) {
					hideKeyboard();
					editText.setFocusable(false);
				} else {
					closeInput(editText);
					editText.setFocusable(true);
				}
			}
		});
	}

	public void closeInput(View view) {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Flag 0 hides the soft input unconditionally for this view's window.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		hideKeyboard();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(isInitialPwd) {
			exitLogin();
		}else {
			ActivityManager.getInstance().finishActivity(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.current_pass:
				showKeyboard(currentPassField);
				break;
			case R.id.new_pass:
				showKeyboard(newPassField);
				break;
			case R.id.ok_new_pass:
				showKeyboard(confirmPassField);
				break;
			case R.id.submit_pass:
				if (checkInput()) {
					// Disabling the button blocks duplicate submissions until the observer's
					// onComplete enables it again.
					submitButton.setEnabled(false);
					modifyPassword("");
				}
				break;
			default:break;
		}
	}
}
