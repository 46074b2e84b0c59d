/*
 * The activity inflates its layout binding, sends a fee query with empty parameters, and puts the
 * returned fee object into the binding, which fills the layout. The request is registered through
 * addDisposable, so it is tied to the activity.
 */
package com.code.youpos.ui.activity.mine;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.code.ldposyou.R;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.bean.MerchantFeeBean;
import com.code.youpos.databinding.ActivityFeeDetailsBinding;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;

import java.util.HashMap;

/**
 * The merchant's fee rates (accfee), opened from the merchant information screen and shown
 * through the binding of activity_fee_details.
 */
public class FeeDetailsActivity extends BaseActivity {

    private ActivityFeeDetailsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating through DataBindingUtil with no parent returns the binding, and its root then
        // becomes the content view.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_fee_details, null, false);
        setContentView(binding.getRoot());
        addDisposable(NetWorks.accfee(new HashMap<>(), new CommDataObserver<MerchantFeeBean>(this) {
            @Override
            public void onSuccess(MerchantFeeBean fee) {
                binding.setMerchantFee(fee);
            }
        }));
    }
}
