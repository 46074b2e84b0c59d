/*
 * Lets the user pick a province and a city, and optionally a county, from three linked lists, and
 * returns the choice to the caller. Provinces load on create. Loading a province's cities
 * auto-selects the first city and then loads that city's counties, so every level arrives with its
 * first entry selected. When the isCountry extra is false, tapping a city finishes; otherwise
 * tapping a county does. The result is RESULT_OK with the chosen areas in a bundle, or code 101 on
 * back or when no city is chosen.
 */
package com.code.youpos.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.code.ldposyou.R
import com.code.youpos.common.base.ActivityManager
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.Area
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.adapter.AreaAdapter
import com.code.youpos.ui.view.TopView

class SelectedAreaActivity : BaseActivity(), AdapterView.OnItemClickListener {
    private var fatherAdapter: AreaAdapter? = null //父级adapter
    private var sonAdapter: AreaAdapter? = null //子级adapter
    private var thirdAdapter: AreaAdapter? = null //县级adapter

    //选中的类
    private var selectedProvince: Area? = null // 省
    private var selectedCity: Area? = null // 市
    private var selectedCountry: Area? = null // 县

    /**
     * Read from the isCountry extra in initViews; when it is false, the county list is hidden and
     * thirdAdapter stays null.
     */
    private var countryMode = false //是否带县级联动
    /**
     * The adapters start over these empty lists and later get the loaded lists through setAreas,
     * so the positions onItemClick receives index the same lists.
     */
    private var provinceList: List<Area> = ArrayList() //省列表
    private var cityList: List<Area> = ArrayList() //市列表
    private var countryList: List<Area> = ArrayList() //县级列表

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_area)
        initViews()
        loadProvinces()
    }

    private fun initViews() {
        findViewById<TopView>(R.id.top_view).setOnclick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        countryMode = intent.getBooleanExtra("isCountry", false)
        if (countryMode) {
            findViewById<ListView>(R.id.third_list).visibility = View.VISIBLE
            // -1 is passed for the county and city adapters but not the province adapter; setAreas
            // later gets -1 for an empty list and 0 when the first entry is selected.
            thirdAdapter = AreaAdapter(this@SelectedAreaActivity, countryList, -1)
            findViewById<ListView>(R.id.third_list).adapter = thirdAdapter
        } else findViewById<ListView>(R.id.third_list).visibility = View.GONE

        // All three lists share this activity as listener, and onItemClick tells them apart by the
        // AdapterView's id.
        findViewById<ListView>(R.id.father_list).onItemClickListener = this
        findViewById<ListView>(R.id.son_list).onItemClickListener = this
        findViewById<ListView>(R.id.third_list).onItemClickListener = this

        fatherAdapter = AreaAdapter(this@SelectedAreaActivity, provinceList)
        sonAdapter = AreaAdapter(this@SelectedAreaActivity,cityList,-1)

        findViewById<ListView>(R.id.father_list).adapter = fatherAdapter
        findViewById<ListView>(R.id.son_list).adapter = sonAdapter
    }

    //加载省数据
    private fun loadProvinces() {
        addDisposable(NetWorks.QueryProvinceList(null, object : CommDataObserver<Area>(this) {
            override fun onSuccess(list: List<Area>?) {
                provinceList = list!!
                if (provinceList == null || provinceList!!.size == 0) {
                    showToast("请返回重试...")
                    return
                }
                // Index 0 is both highlighted and stored as selectedProvince, and then its cities
                // load, which cascades to the first city's counties.
                fatherAdapter!!.setAreas(provinceList, 0)
                selectedProvince = provinceList!![0]
                loadSubAreas(false)
            }
        }))
    }

    //选择地点成功后，返回
    private fun finishWithSelection() {
        val intent: Intent
        // A county is not required: selectedCountry is stored as it stands, null after an empty
        // county load, and in non-county mode it can still hold the first county from the cascade.
        if (selectedProvince != null && selectedCity != null) {
            intent = Intent()
            val bundle = Bundle()
            bundle.putSerializable("selectedProvince", selectedProvince)
            bundle.putSerializable("selectedCity", selectedCity)
            bundle.putSerializable("selectedCountry", selectedCountry)
            bundle.putString("type","1")
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
        } else setResult(101)
        ActivityManager.getInstance().finishActivity(this@SelectedAreaActivity)
    }

    /**
     * Does not call super, so back always reports 101 and closes through ActivityManager.
     */
    override fun onBackPressed() {
        setResult(101)
        ActivityManager.getInstance().finishActivity(this@SelectedAreaActivity)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        when(parent.id){
            R.id.father_list ->{
                selectedProvince = provinceList[position]
                fatherAdapter!!.setSelectedIndex(position)
                loadSubAreas(false)
            }
            R.id.son_list->{
                // Both branches store and highlight the city; only county mode loads counties
                // instead of finishing.
                if(countryMode){
                    selectedCity = cityList[position]
                    sonAdapter!!.setSelectedIndex(position)
                    loadSubAreas(true)
                }else{
                    selectedCity = cityList[position]
                    sonAdapter!!.setSelectedIndex(position)
                    finishWithSelection()
                }
            }
            R.id.third_list->{
                selectedCountry = countryList[position]
                thirdAdapter!!.setSelectedIndex(position)
                finishWithSelection()
            }
        }
    }

    //加载子级数据
    private fun loadSubAreas(loadCountry :Boolean) {
        // Both levels send their code under the provinceCode key, so a county query sends the
        // selected city's cityCode as provinceCode.
        val code = if(loadCountry)selectedCity?.cityCode else selectedProvince?.cityCode
        addDisposable(NetWorks.QueryCityList(mapOf(
            Pair("provinceCode",code)
        ),object :CommDataObserver<Area>(this){
            override fun onSuccess(list: List<Area>?) {
                if(loadCountry){
                    countryList = list!!
                    // An empty county list clears selectedCountry, so finishing now returns a null
                    // county.
                    if (countryList == null || countryList!!.size == 0) {
                        thirdAdapter?.setAreas(countryList, -1)
                        selectedCountry = null
                        showToast("请选择其他城市...")
                        return
                    }
                    thirdAdapter?.setAreas(countryList, 0)
                    selectedCountry = countryList!![0]
                }else{
                    cityList = list!!
                    if (cityList == null || cityList!!.size == 0) {
                        // An empty city list clears selectedCity, so finishing returns 101 until a
                        // province with cities is picked; the county list is not reloaded.
                        sonAdapter!!.setAreas(cityList, -1)
                        selectedCity = null
                        showToast("请选择其他城市...")
                        return
                    }
                    sonAdapter!!.setAreas(cityList, 0)
                    selectedCity = cityList!![0]
                    // Also runs in non-county mode; thirdAdapter is null then, so no list changes,
                    // but selectedCountry still takes the first county.
                    loadSubAreas(true)
                }
            }
        }))
    }
}
