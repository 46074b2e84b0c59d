/*
 * Lets the user pick a profession from a two-level list and hands the choice back to the calling
 * screen as an activity result. On creation the views and both adapters are set up, then the
 * top-level professions are fetched. That reply preselects one and triggers the query for its
 * sub-professions, and each later father click triggers that query again. selectedFather and
 * selectedSon hold the current picks and are read by confirmSelection, which returns the son when
 * there is one and otherwise the father, under the extra key "selectedProfession". Back, and
 * confirm with no father picked, finish with result code 101 instead.
 */
package com.code.youpos.ui.activity.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.code.ldposyou.R
import com.code.youpos.common.base.ActivityManager
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.Profession
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.adapter.ProfessionAdapter
import kotlinx.android.synthetic.main.activity_selected_area.*

/**
 * 职业选择
 */
class SelectedProfessionActivity : BaseActivity(), AdapterView.OnItemClickListener {
    private var fatherAdapter: ProfessionAdapter? = null
    private var sonAdapter: ProfessionAdapter? = null
    private var selectedFather: Profession? = null
    private var selectedSon: Profession? = null
    // Latest lists returned by the server. Click positions are looked up in them, so they must
    // stay in step with what the adapters show.
    private var fatherList: List<Profession> = mutableListOf()
    private var sonList: List<Profession> = mutableListOf()

    /**
     * 确定
     */
    private fun confirmSelection() {
        if (selectedFather != null) {
            val intent = Intent()
            val bundle = Bundle()
            // Example: with father F and sons [A, B] loaded and B clicked, B goes into the bundle;
            // if F has no sons, F itself is returned.
            if (selectedSon != null) {
                bundle.putSerializable("selectedProfession", selectedSon)
            } else {
                bundle.putSerializable("selectedProfession", selectedFather)
            }
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            ActivityManager.getInstance().finishActivity(this)
        } else {
            onBackPressed()
        }
    }

    private fun initViews() {
        top_view.setOnclick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        top_view.setTitleText("职业选择")
        top_view.setOk_submit_isvisible(true)
        top_view.setOkSubmitText(getString(R.string.confirm_ding))
        top_view.setOkSubmitOnclick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                confirmSelection()
            }
        })
        father_list.setOnItemClickListener(this)
        son_list.setOnItemClickListener(this)
        third_list.setOnItemClickListener(this)
        // The adapters start with the empty initial lists; the network callbacks later push real
        // data through setData and never recreate them.
        fatherAdapter = ProfessionAdapter(this, fatherList)
        sonAdapter = ProfessionAdapter(this, sonList)
        father_list.setAdapter(fatherAdapter)
        son_list.setAdapter(sonAdapter)
    }

    private fun loadFatherProfessions() {
        addDisposable(NetWorks.professionInfoQuery(null, object :
            CommDataObserver<Profession>(this@SelectedProfessionActivity) {
            override fun onSuccess(professions: List<Profession>) {
                fatherList = professions
                if (professions.isNotEmpty()) {
                    // The list is first shown with -1 as the selected index, then shown again with
                    // the matching index inside the loop.
                    fatherAdapter!!.setData(professions, -1)
                    for (i in professions.indices) {
                        // The fathers are listed, and the one with code "20000" is preselected. If
                        // several match, the last one wins. If none match, selectedFather stays
                        // null and the son query goes out with a null parentCode.
                        if (professions[i].code == "20000") {
                            fatherAdapter!!.setData(professions, i)
                            selectedFather = professions[i]
                        }
                    }
                    loadSonProfessions()
                } else {
                    showToast("职业查询为空，请返回重试...")
                }
            }
        })
        )
    }

    private fun loadSonProfessions() {
        val params = mapOf("parentCode" to selectedFather?.code)
        addDisposable(NetWorks.professionInfoQuery(params, object :
            CommDataObserver<Profession>(this@SelectedProfessionActivity) {
            override fun onSuccess(sonProfessions: List<Profession>) {
                sonList = sonProfessions
                if (sonProfessions.isNotEmpty()) {
                    // The first son is selected automatically, so once this reply arrives confirm
                    // returns a son unless the user clicks a different one.
                    sonAdapter!!.setData(sonProfessions, 0)
                    selectedSon = sonProfessions[0]
                } else {
                    // On an empty reply the adapter's son list is emptied and selectedSon is
                    // reset, so confirm falls back to the father.
                    sonAdapter!!.setData(sonProfessions, -1)
                    selectedSon = null
                    showToast("暂无子职业选择...")
                }
            }
        }))
    }

    override fun onBackPressed() {
        // Leaves with result code 101 rather than RESULT_OK and attaches no data, so the caller
        // gets no profession.
        setResult(101)
        ActivityManager.getInstance().finishActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_area)
        // initViews must run before the fetch, because the success callbacks dereference the
        // adapters with !!.
        initViews()
        loadFatherProfessions()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        if (parent.id == R.id.father_list) {
            // Picking a father reloads the sons; the previous father's son is dropped, so until
            // that reply comes confirm returns the father.
            selectedFather = fatherList[position]
            selectedSon = null
            fatherAdapter!!.setSelectedPosition(position)
            loadSonProfessions()
        } else if (parent.id == R.id.son_list) {
            selectedSon = sonList[position]
            sonAdapter!!.setSelectedPosition(position)
        }
    }
}
