package com.code.youpos.ui.activity.trans

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.ui.view.TopView

/**
 * Shown after a consumer's magnetic-stripe card was authenticated (MagneticStripeCardsActivity
 * closes itself when it opens this page); "完成" and back just close it.
 */
class ConsumerAuthenticationSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consumer_auth_success)
        findViewById<TopView>(R.id.top_view).setOnclick(View.OnClickListener { finish() })
        findViewById<Button>(R.id.consumer_auth_done).setOnClickListener { finish() }
    }
}
