package com.code.youpos.ui.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.code.ldposyou.R;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.bean.MerchantLimitBean;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.util.BankIconUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The limits that apply to the merchant, opened from the bank card list: the day and month limits
 * of card (POS) and QR code payments, as merchLimitAndTransSum reports them for the home page.
 */
public class LimitRulesAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_rules);
        loadLimits();
    }

    private void loadLimits() {
        Map<String, Object> param = new HashMap<>();
        param.put("queryType", "all");
        addDisposable(NetWorks.merchLimitAndTransSum(param, new CommDataObserver<MerchantLimitBean>(this) {
            @Override
            public void onSuccess(MerchantLimitBean limit) {
                String text = "刷卡单日限额：" + BankIconUtil.formatLimit(limit.getDPosLimit()) + "元\n"
                        + "刷卡单月限额：" + BankIconUtil.formatLimit(limit.getMPosLimit()) + "元\n"
                        + "扫码单日限额：" + BankIconUtil.formatLimit(limit.getDQrcodeLimit()) + "元\n"
                        + "扫码单月限额：" + BankIconUtil.formatLimit(limit.getMQrcodeLimit()) + "元";
                ((TextView) findViewById(R.id.tv_limit)).setText(text);
            }
        }));
    }
}
