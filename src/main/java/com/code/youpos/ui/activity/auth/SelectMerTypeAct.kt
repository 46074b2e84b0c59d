/*
 * Lets the user choose between personal and enterprise merchant types, holding the choice in
 * isPersonalSelected, which starts as personal. onCreate wires the two option views and the next
 * button to click listeners with a 2000 ms delay, each given this activity so it can read or
 * change the selection. Every onResume reloads merchant information into AppConfig, where
 * NextStepClickListener reads it.
 */
package com.code.youpos.ui.activity.auth

import android.os.Bundle
import android.view.View

import com.code.ldposyou.R
import com.code.youpos.R.id
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.MerchantInformation
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.util.AppConfig

import java.util.HashMap

class SelectMerTypeAct : BaseActivity() {
    private var isPersonalSelected: Boolean = true
    private var viewCache: HashMap<Int, View?>? = null

    fun setPersonalSelected(selected: Boolean) {
        isPersonalSelected = selected
    }

    /**
     * Redraws both options from the flag: the selected one gets the highlight background and its
     * check icon, the other the plain background with its icon hidden.
     */
    fun updateSelection() {
        findViewCached(id.clC1)!!
            .setBackgroundResource(if (isPersonalSelected) R.drawable.shape10_f9e7e9 else R.drawable.shape10_1_f0f0f0_white)
        findViewCached(id.ivc1)!!.visibility = if (isPersonalSelected) View.VISIBLE else View.GONE

        findViewCached(id.clC2)!!
            .setBackgroundResource(if (isPersonalSelected) R.drawable.shape10_1_f0f0f0_white else R.drawable.shape10_f9e7e9)
        findViewCached(id.ivc2)!!.visibility = if (isPersonalSelected) View.GONE else View.VISIBLE
    }

    fun isPersonalSelected(): Boolean {
        return isPersonalSelected
    }

    /**
     * Sends no parameters; only onSuccess is overridden, and it replaces the shared
     * AppConfig.merchantInformation.
     */
    fun fetchMerchantInfo() {
        addDisposable(
            NetWorks.Information(
                null,
                object :
                    CommDataObserver<MerchantInformation>(
                        this,
                        false
                    ) {
                    override fun onSuccess(resultData: MerchantInformation) {
                        AppConfig.merchantInformation = resultData
                    }
                })
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_mer)

        // 初始化个人选择
        val clc1 = findViewCached(id.clC1)!!
        clc1.setOnClickListener(PersonalSelectClickListener(clc1, 2000, this))

        // 初始化企业选择
        val clc2 = findViewCached(id.clC2)!!
        clc2.setOnClickListener(EnterpriseSelectClickListener(clc2, 2000, this))

        // 初始化下一步按钮
        val nextBtn = findViewCached(id.next)!!
        nextBtn.setOnClickListener(NextStepClickListener(nextBtn, 2000, this))
    }

    override fun onResume() {
        super.onResume()
        fetchMerchantInfo()
    }

    /**
     * Same lazy per-id cache as in MainActivity: null lookups are not kept, and each caller using
     * !! throws if the id is absent from the layout.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
