package com.code.youpos.ui.activity.mine;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.code.ldposyou.R;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.bean.MerchantLimitBean;
import com.code.youpos.databinding.ActivityLimitDetailsBinding;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;

import java.util.HashMap;
import java.util.Map;

/**
 * The limits that apply to the merchant, opened from the bank card list: the day and month limits
 * of card (POS) and QR code payments and the further limits, as merchLimitAndTransSum reports
 * them, shown through the binding of activity_limit_details.
 */
public class LimitRulesAct extends BaseActivity {

    private ActivityLimitDetailsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_limit_details, null, false);
        setContentView(binding.getRoot());
        loadLimits();
    }

    private void loadLimits() {
        Map<String, Object> param = new HashMap<>();
        param.put("queryType", "all");
        addDisposable(NetWorks.merchLimitAndTransSum(param, new CommDataObserver<MerchantLimitBean>(this) {
            @Override
            public void onSuccess(MerchantLimitBean limit) {
                binding.setMerchantLimit(limit);
            }
        }));
    }
}
