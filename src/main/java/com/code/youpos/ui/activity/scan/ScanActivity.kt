package com.code.youpos.ui.activity.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.code.ldposyou.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.ui.view.TopView

/**
 * Stand-in for the scanning screen: scanning needs the camera (a device capability), so the user
 * types the content of the bar code or QR code instead. Its callers (terminal SN, device barcode,
 * payer's pay code) all read the result the same way: RESULT_OK with the String extra "barCode".
 * Back returns RESULT_CANCELED.
 */
class ScanActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_input)
        findViewById<TopView>(R.id.top_view).setOnclick(View.OnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        })
        findViewById<Button>(R.id.scan_confirm).setOnClickListener(View.OnClickListener {
            val code = findViewById<EditText>(R.id.scan_code).text.toString().trim()
            if (code.isEmpty()) {
                showToast("请输入条形码或二维码内容")
                return@OnClickListener
            }
            val bundle = Bundle()
            bundle.putString("barCode", code)
            setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
            finish()
        })
    }
}
