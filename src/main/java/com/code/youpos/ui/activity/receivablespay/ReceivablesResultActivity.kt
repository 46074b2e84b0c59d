/*
 * Shows the outcome of a QR payment started by ReceivablesInputMoneyActivity, using paystatus,
 * payType and orderNo from the intent. Status 3 starts a polling loop: queryHandler posts message
 * 0 after two seconds and queryOrder asks the server for the order state. A "00" response switches
 * to success, other answers and errors schedule another try, and after five queries the page shows
 * the unknown state. Three chained animations play on three images while the query runs and are
 * cancelled on any final state or on destroy.
 */
package com.code.youpos.ui.activity.receivablespay

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.code.youpos.R
import com.code.youpos.common.base.ActivityManager
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.CommonData
import com.code.youpos.common.bean.QrCodeSwept
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.view.TopView
import com.code.youpos.util.StringUtils

/**
 *  收银台付款结果
 * 
 */

class ReceivablesResultActivity : BaseActivity() {
    /**
     * Values used by updateStatusView: 3 querying, 1 success, 2 failed, 4 unknown.
     */
    private var payStatus: Int = 0
    /**
     * Counts handler messages, so each query, whether first or retried, uses one of the five
     * allowed attempts.
     */
    private var retryCount = 0
    private var orderNo: String? = null
    private var payType: Int = 0

    @SuppressLint("HandlerLeak")
    val queryHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                // Messages 1 to 5 each start a query; the sixth shows state 4, so at most five
                // queries are sent.
                retryCount++
                if (retryCount <= 5) {
                    queryOrder()
                } else {
                    updateStatusView(4)
                }

            }
        }
    }


    val loadAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, com.code.ldposyou.R.anim.anim_query_trans)
    }
    val loadAnimation2: Animation by lazy {
        AnimationUtils.loadAnimation(this, com.code.ldposyou.R.anim.anim_query_trans)
    }
    val loadAnimation3: Animation by lazy {
        AnimationUtils.loadAnimation(this, com.code.ldposyou.R.anim.anim_query_trans)
    }

    /**
     * The back key is consumed on both down and up and onBackPressed runs only on up, so one press
     * closes the page once.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
            }
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelAnimations()
        // Drops any pending poll so no query starts after the page is gone.
        queryHandler.removeMessages(0)

    }


    private fun initViews() {
        findViewById<TopView>(R.id.top_view).setOnclick(View.OnClickListener { onBackPressed() } )
        var lastClickTime = 0L
        findViewById<Button>(R.id.btn).setOnClickListener {
            // 2 秒内的重复点击不响应
            val now = System.currentTimeMillis()
            if (now - lastClickTime > 2000L) {
                lastClickTime = now
                onBackPressed()
            }
        }
    }

    private fun updateStatusView(payStatus: Int) {
        when (payStatus) {
            3 -> {
                playLoadAnimation()
                findViewById<ImageView>(R.id.iv_img).setImageResource(com.code.ldposyou.R.mipmap.icon_pay_result_query)
                findViewById<LinearLayout>(R.id.progress).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tishi).setText(com.code.ldposyou.R.string.pay_ing)
                findViewById<TextView>(R.id.tv_tishi).setTextColor(resources.getColor(com.code.ldposyou.R.color.c_000000))
                // Schedules the first poll two seconds after the querying state is shown.
                queryHandler.sendEmptyMessageDelayed(0, 2000)
            }
            1 -> {
                cancelAnimations()
                findViewById<ImageView>(R.id.iv_img).setImageResource(com.code.ldposyou.R.mipmap.icon_withdraw_result_ok)
                findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tishi).setText(com.code.ldposyou.R.string.pay_success)
                findViewById<TextView>(R.id.tv_tishi).setTextColor(resources.getColor(com.code.ldposyou.R.color.c_000000))
            }
            2 -> {
                cancelAnimations()
                findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_img).setImageResource(com.code.ldposyou.R.mipmap.icon_pay_result_failed)
                findViewById<TextView>(R.id.tv_tishi).setTextColor(resources.getColor(com.code.ldposyou.R.color.c_000000))
                findViewById<TextView>(R.id.tv_tishi).setText(com.code.ldposyou.R.string.pay_failed)
            }
            4 -> {
                cancelAnimations()
                findViewById<LinearLayout>(R.id.progress).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_img).setImageResource(com.code.ldposyou.R.mipmap.icon_pay_result_unknow)
                findViewById<TextView>(R.id.tv_tishi).setText(com.code.ldposyou.R.string.pay_unknown)
                findViewById<TextView>(R.id.tv_tishi).setTextColor(resources.getColor(com.code.ldposyou.R.color.c_000000))
                // The close button is made visible here only, when polling has given up.
                findViewById<Button>(R.id.btn).visibility = View.VISIBLE
            }
        }

    }
    /**
     * 查询订单状态
     */
    private fun queryOrder() {
        // Mirrors the pay type mapping of the input page: 0, 1 and 2 select the Y, B and W query
        // codes.
        var transCode: String
        when (payType) {
            0 -> transCode = "0AY300"
            1 -> transCode = "0AB300"

            else -> transCode = "0AW300"
        }
        val map= hashMapOf("transCode" to transCode,"orderNo" to orderNo,"traceNo" to StringUtils.getTraceNo(),"batchNo" to "000001") as HashMap<String, Any>

        addDisposable(NetWorks.transQuery(map,object :CommDataObserver<QrCodeSwept>(this, false, true){
            override fun onErrorOprate(bean: CommonData) {
                super.onErrorOprate(bean)
                // Each error schedules another poll two seconds later, and it counts against
                // retryCount.
                queryHandler.sendEmptyMessageDelayed(0,2000)

            }
            override fun onSuccess(data: QrCodeSwept) {
                onQueryResult(data)
            }
        }))

    }

    private fun onQueryResult(body: QrCodeSwept) {
        // "00" shows success; any other response polls again, until the attempts run out.
        if ("00" == body.respCode) {
            updateStatusView(1)
        } else {
            queryHandler.sendEmptyMessageDelayed(0, 2000)
        }
    }

    /**
     * Starts the chain at iv_1; the listeners set in onCreate hand it on to iv_2 and iv_3 and then
     * back to iv_1, so it loops until cancelAnimations.
     */
    fun playLoadAnimation() {
        findViewById<ImageView>(R.id.iv_1).startAnimation(loadAnimation)
    }

    fun cancelAnimations() {
        loadAnimation.cancel()
        loadAnimation2.cancel()
        loadAnimation3.cancel()
    }


    override fun onBackPressed() {
        // Closes through ActivityManager instead of the default back handling.
        ActivityManager.getInstance().finishActivity(this)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_receivables_result)
        payStatus = intent.getIntExtra("paystatus", 0)
        payType = intent.getIntExtra("payType", 0)
        orderNo = intent.getStringExtra("orderNo")
        intent.getStringExtra("toastmsg")
        intent.getStringExtra("titlestr")
        initViews()
        // The view is set before the listeners below are attached; status 3 starts the first
        // animation here.
        updateStatusView(payStatus)
        loadAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.iv_2).startAnimation(loadAnimation2)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        loadAnimation2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.iv_3).startAnimation(loadAnimation3)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        loadAnimation3.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ImageView>(R.id.iv_1).startAnimation(loadAnimation)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }


}
