/*
 * Shows the withdrawal result screen and, when the launching intent carries a true "timeout" flag,
 * replaces the hint text with a message saying the request was submitted for bank processing.
 */
package com.code.youpos.ui.activity.withdraw;

import android.os.Bundle;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.BaseActivity;

/**
 * @ClassName WithdrawalsResultActivity
 * @Description 提现结果界面
 */
public class WithdrawalsResultActivity extends BaseActivity {

    /**
     * 查询超时
     */
    private void showTimeoutHint() {
        if (getIntent().getBooleanExtra("timeout", false)) {
            TextView tishi = findViewById(R.id.tishi);
            tishi.setText("提交银行处理");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_result);
        // Runs after setContentView, since the hint view only exists once the layout is inflated.
        showTimeoutHint();
    }
}
