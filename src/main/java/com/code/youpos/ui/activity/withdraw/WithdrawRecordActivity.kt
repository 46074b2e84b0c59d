/*
 * Shows a paged list of withdrawal records, filtered by a date range and a status, with one popup
 * for each filter. The filters live in fields (startDate, endDate, remitStatus, dateRangeDays).
 * Every status change, pull-to-refresh and onResume goes through resetAndReload, which resets to
 * page 1, clears the adapter, closes any open popup and calls requestWithdrawList. Load-more only
 * raises pageNum and requests again, and each response either replaces or appends rows depending
 * on pageNum. The date popup's picker callback, tab listeners and updateDatePickerBounds share
 * selectedYear/Month/Day and startDateMode, and its range reaches the query fields only through
 * applyDateRange.
 */
package com.code.youpos.ui.activity.withdraw

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.code.youpos.R
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.QueryRemitFlow
import com.code.youpos.common.datepicker.DatePicker
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.StringUtils
import com.code.youpos.util.TimeUtils
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.activity.register.ListInitUtils
import com.code.youpos.ui.adapter.FilterAdapter
import com.code.youpos.ui.adapter.WithdrawDetailsAdapter
import com.code.youpos.ui.view.FrameEmptyLayout
import com.code.youpos.ui.view.TimeView.CalendarDay
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class WithdrawRecordActivity : BaseActivity(),OnRefreshLoadMoreListener {

    /**
     * Null until setupTransTypeView runs from onCreate, so the null checks in
     * dismissPopupsIfShowing matter only before that point.
     */
    var transTypePopup: PopupWindow? = null

    /**
     * Only the initial highlighted row handed to FilterAdapter; later picks go to the adapter
     * through setSelectedPosition and do not update this field.
     */
    private var selectedTypePosition = 0
    private var transTypeAdapter : FilterAdapter? = null

    /**
     * Page count from the last successful response; onLoadMore compares it with pageNum to decide
     * whether another page exists.
     */
    private var totalPages = 0

    lateinit var datePicker : DatePicker
    var timeSelectPopup: PopupWindow? = null

    /**
     * Inflated on the first read of dropDateView, which setupDropDateView makes; the tab listener
     * classes reach it through the activity reference.
     */
    private val dropDateViewLazy = lazy {
        LayoutInflater.from(this).inflate(com.code.ldposyou.R.layout.layout_timeselect, null)
    }

    private val dropDateView: View by dropDateViewLazy

    /**
     * Decides both which labels a picked date is written to and which bounds
     * updateDatePickerBounds applies.
     */
    private var startDateMode = true

    /**
     * Zero-padded parts of the last picked date, seeded with today in setupDropDateView, and
     * joined into yyyyMMdd strings; for example, month 3 is held as "03".
     */
    private var selectedYear = ""
    private var selectedMonth = ""
    private var selectedDay = ""

    /**
     * Order matters: a list position indexes both this array and the adapter rows built from it,
     * and the when block maps each label to a remitStatus code.
     */
    private val statusLabels = arrayOf("全部", "提现成功", "提现失败", "提现中")
    private val dropTypeViewLazy = lazy {
        LayoutInflater.from(this).inflate(com.code.ldposyou.R.layout.drop_type_view, null)
    }
    private val dropTypeView: View by dropTypeViewLazy

    /**
     * Both start as today, so the first query covers a single day until applyDateRange accepts
     * another range.
     */
    private var startDate = StringUtils.getDataTime("yyyy-MM-dd") //起始时间
    private var endDate = StringUtils.getDataTime("yyyy-MM-dd") //截止时间
    /**
     * 1-based page index; each request asks for 20 rows.
     */
    private var pageNum = 1
    private var dateRangeDays = 1L

    private val walletDetailsAdapter : WithdrawDetailsAdapter by lazy {
        WithdrawDetailsAdapter(this)
    }

    /**
     * Empty means all statuses, and requestWithdrawList then leaves the parameter out.
     */
    private var remitStatus = ""

    /**
     * In start mode the picker spans the fixed earliest date up to today; in end mode it spans the
     * last picked date up to the earlier of today and that date plus 179 days.
     */
    private fun updateDatePickerBounds() {
        val today = CalendarDay.today()
        if (startDateMode) {
            datePicker.setMinDate(TimeUtils.stringToMillis("2021-09-01", "yyyy-MM-dd"))
            datePicker.setMaxDate(TimeUtils.stringToMillis(today.toString(), "yyyy-MM-dd"))
        } else {
            // Today is rebuilt here as a zero-padded yyyyMMdd string so it can be parsed with the
            // same pattern as the picked date.
            var month = today.month.toString()
            var day = today.day.toString()
            if (today.month < 10) {
                month = "0" + today.month.toString()
            }
            if (today.day < 10) {
                day = "0" + today.day.toString()
            }
            // The end date cannot precede the last picked date, which is normally the start just
            // chosen.
            val millis = TimeUtils.stringToMillis(selectedYear + selectedMonth + selectedDay, "yyyyMMdd")
            datePicker.setMinDate(millis)
            val date = TimeUtils.addDays(
                selectedYear + selectedMonth + selectedDay,
                179,
                "yyyyMMdd"
            )
            // Example: a start 10 days ago plus 179 lands in the future, so the maximum is today;
            // a start 200 days ago plus 179 lands 21 days ago, and that becomes the maximum.
            if (TimeUtils.stringToMillis(date, "yyyyMMdd")
                >= TimeUtils.stringToMillis(
                    today.year.toString() + month + day,
                    "yyyyMMdd"
                )
            ) {
                datePicker.setMaxDate(
                    TimeUtils.stringToMillis(
                        today.year.toString() + month + day,
                        "yyyyMMdd"
                    )
                )
            } else {
                datePicker.setMaxDate(TimeUtils.stringToMillis(date, "yyyyMMdd"))
            }
        }

    }

    /**
     * Reads the two labels rather than the fields, so it acts on whatever the picker last wrote
     * into the popup.
     */
    fun applyDateRange() {
        val start = dropDateView.findViewById<TextView>(R.id.start_date).text.toString()
        val end = dropDateView.findViewById<TextView>(R.id.end_date).text.toString()
        val days = TimeUtils.getDaysBetween(
            end,
            start,
            "yyyy-MM-dd"
        )
        // A negative count means the range is reversed and is rejected before anything changes.
        if (days < 0) {
            showToast("起始时间不能大于截止时间!")
            return
        }
        // Only an accepted range replaces the query fields and dateRangeDays, so a rejected one
        // is never queried.
        if (days > 180) {
            showToast("查询时间不能超过180天!")
            return
        }
        startDate = start
        endDate = end
        dateRangeDays = days
        // The filter label shows the accepted range as start, the 至 separator, then end.
        findViewById<CheckBox>(R.id.cb_time).text = "$startDate" + "至" + "$endDate"
        resetAndReload()
    }

    /**
     * Called on both completion and error paths, so the refresh and load-more animations end
     * whichever one started the request.
     */
    private fun resetRefreshState() {
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.code.ldposyou.R.layout.activity_withdraw_record)
        setupRecyclerView()
    }

    /**
     * Runs after onCreate has built the views and popups, and reloads page 1 with the current
     * filters each time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        resetAndReload()
    }

    private fun requestWithdrawList() {
        var map = HashMap<String, String>()
        map.put("startDate", startDate)
        map.put("endDate", endDate)
        // pageNum is sent as a string; the page size is fixed at 20.
        map.put("pageNum", pageNum.toString() + "")
        map.put("pageSize", "20")
        if (!StringUtils.isEmpty(remitStatus)) {
            map.put("remitStatus", remitStatus)
        }
        addDisposable(NetWorks.QueryRemitFlow(map,
            object : CommDataObserver<QueryRemitFlow>(this) {
                override fun onSuccess(queryWalletFlow: QueryRemitFlow) {
                    // totalPages is refreshed on every successful response, so a change in total
                    // pages on the server side shows up on the next load-more.
                    totalPages = queryWalletFlow.pages
                    if (queryWalletFlow.remitFlowList.size > 0) {
                        findViewById<FrameEmptyLayout>(R.id.frameEmptyLaout).showContent()
                        // Page 1 replaces the list; later pages append to the rows already shown.
                        if (pageNum > 1) {
                            walletDetailsAdapter.addData(queryWalletFlow.remitFlowList)
                        } else {
                            walletDetailsAdapter.setNewData(queryWalletFlow.remitFlowList)
                        }
                    } else {
                        // Any empty response, on any page, switches the frame to its empty view.
                        findViewById<FrameEmptyLayout>(R.id.frameEmptyLaout).showEmpty()
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    resetRefreshState()
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    // The error view only replaces an empty list, so rows from earlier pages stay
                    // visible when a later page fails; that page is asked for again on the next
                    // load-more.
                    if (pageNum > 1) pageNum--
                    if (walletDetailsAdapter.getData().size <= 0) {
                        findViewById<FrameEmptyLayout>(R.id.frameEmptyLaout).showError()
                    }
                    resetRefreshState()
                }

            }))
    }

    private fun resetAndReload() {
        // This guard also applies to status changes and onResume, using the range that
        // applyDateRange last accepted.
        if (dateRangeDays > 186) {
            showToast("查询时间不能超过6个月！")
            return
        }
        // Page 1 must be set before the request so onSuccess takes the setNewData branch; clearing
        // the adapter first also lets onError detect an empty list.
        pageNum = 1
        walletDetailsAdapter.clearData()
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setNoMoreData(false)
        // Closes whichever popup triggered the reload, such as the status list after a row is
        // picked.
        dismissPopupsIfShowing()
        requestWithdrawList()
    }

    // Returns true when no popup was showing; otherwise dismisses the showing one and returns false.
    fun dismissPopupsIfShowing(): Boolean {
        // Checks the date popup first and dismisses at most one popup per call.
        if (timeSelectPopup != null && timeSelectPopup!!.isShowing) {
            timeSelectPopup?.dismiss()
            return false
        }
        if (transTypePopup != null && transTypePopup!!.isShowing) {
            transTypePopup?.dismiss()
            return false
        }
        return true
    }

    /**
     * Handles the start-date tab of the date popup: it highlights the start label, switches to
     * start mode and resets the picker bounds.
     */
    class StartDateTabClickListener(private val clickView: View, private val delayMillis: Long, private val activity: WithdrawRecordActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // A click counts only when more than delayMillis has passed since the time ClickUtils
            // holds for clickView, or when clickView is Checkable.
            if (currentTimeMillis - ClickUtils.getClickTime(clickView) > delayMillis || clickView is Checkable) {
                ClickUtils.setClickTime(clickView, currentTimeMillis)
                activity.dropDateView.findViewById<TextView>(R.id.start_date).setTextColor(ContextCompat.getColor(activity, com.code.ldposyou.R.color.c_C20E27))
                activity.dropDateView.findViewById<TextView>(R.id.end_date).setTextColor(ContextCompat.getColor(activity, com.code.ldposyou.R.color.c_000000))
                activity.startDateMode = true
                // Only the bounds change; the picker's shown date and the labels keep their
                // values.
                activity.updateDatePickerBounds()
            }
        }
    }

    /**
     * Mirror of the start tab: it highlights the end label, switches to end mode and bounds the
     * picker from the last picked date.
     */
    class EndDateTabClickListener(private val clickView: View, private val delayMillis: Long, private val activity: WithdrawRecordActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getClickTime(clickView) > delayMillis || clickView is Checkable) {
                ClickUtils.setClickTime(clickView, currentTimeMillis)
                activity.dropDateView.findViewById<TextView>(R.id.start_date).setTextColor(ContextCompat.getColor(activity, com.code.ldposyou.R.color.c_000000))
                activity.dropDateView.findViewById<TextView>(R.id.end_date).setTextColor(ContextCompat.getColor(activity, com.code.ldposyou.R.color.c_C20E27))
                activity.startDateMode = false
                activity.updateDatePickerBounds()
            }
        }
    }

    private fun setupDropDateView() {
        dropDateView.findViewById<ConstraintLayout>(R.id.groupcurrent).visibility = View.GONE
        dropDateView.findViewById<TextView>(R.id.start_date).text = startDate
        dropDateView.findViewById<TextView>(R.id.end_date).text = endDate
        val today = CalendarDay.today()
        // Seeds the shared date parts with padded today so that end-mode bounds have a valid date
        // before any pick.
        selectedYear = today.year.toString()
        selectedMonth = today.month.toString()
        selectedDay = today.day.toString()
        if (today.month < 10) {
            selectedMonth = "0${today.month}"
        }
        if (today.day < 10) {
            selectedDay = "0${today.day}"
        }
        datePicker = DatePicker(this)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        datePicker.setLayoutParams(layoutParams)
        datePicker.setDate(today.year, today.month, today.day, true)
        datePicker.setTextColor(ContextCompat.getColor(this, com.code.ldposyou.R.color.c_999999))
        datePicker.setIndicatorTextColor(ContextCompat.getColor(this, com.code.ldposyou.R.color.c_5C5C5C))
        // Initial bounds match start mode, since startDateMode starts true.
        datePicker.setMinDate(TimeUtils.stringToMillis("2021-09-01", "yyyy-MM-dd"))
        datePicker.setMaxDate(TimeUtils.stringToMillis(today.toString(), "yyyy-MM-dd"))
        datePicker.setShowCurtainBorder(false)
        datePicker.setOnDateSelectedListener(object : DatePicker.OnDateSelectedListener {
            override fun onDateSelected(year: Int, month: Int, day: Int) { //选择时间的回调.
                selectedYear = year.toString() + ""
                selectedMonth = month.toString() + ""
                selectedDay = day.toString() + ""
                if (month < 10) {
                    selectedMonth = "0$month"
                }
                if (day < 10) {
                    selectedDay = "0$day"
                }
                // Picking a start also copies it into the end label, so the range resets to a
                // single day until an end is chosen.
                if (startDateMode) {
                    dropDateView.findViewById<TextView>(R.id.start_date).text =
                        "$selectedYear-$selectedMonth-$selectedDay"
                    dropDateView.findViewById<TextView>(R.id.end_date).text =
                        "$selectedYear-$selectedMonth-$selectedDay"
                } else {
                    dropDateView.findViewById<TextView>(R.id.end_date).text =
                        "$selectedYear-$selectedMonth-$selectedDay"
                }
            }
        })
        dropDateView.findViewById<LinearLayout>(R.id.date).addView(datePicker)
        dropDateView.findViewById<RelativeLayout>(R.id.rlLeft)
            .setOnClickListener(StartDateTabClickListener(dropDateView.findViewById(R.id.rlLeft), 2000, this))
        dropDateView.findViewById<RelativeLayout>(R.id.rlRight)
            .setOnClickListener(EndDateTabClickListener(dropDateView.findViewById(R.id.rlRight), 2000, this))
        dropDateView.findViewById<Button>(R.id.btnnext)
            .setOnClickListener(NextButtonClickListener(dropDateView.findViewById(R.id.btnnext), 2000, this))
        // Consumes every touch on the popup's root; a release above the top of the selecttime view
        // closes the popup.
        dropDateView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                val heightpos = dropDateView.findViewById<View>(com.code.ldposyou.R.id.selecttime).top
                val y = motionEvent.y.toInt()
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    if (y < heightpos) {
                        timeSelectPopup?.dismiss()
                    }
                }
                return true
            }
        })
        // The popup is focusable from construction; the setters below repeat that and add
        // outside-touch dismissal and the bottom-sheet animation.
        timeSelectPopup = PopupWindow(
            dropDateView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        timeSelectPopup?.setFocusable(true)
        timeSelectPopup?.setTouchable(true)
        timeSelectPopup?.setBackgroundDrawable(ColorDrawable(0x90000000.toInt()))
        timeSelectPopup?.setOutsideTouchable(true)
        timeSelectPopup?.animationStyle = com.code.ldposyou.R.style.Animation_Design_BottomSheetDialog
    }

    private fun setupTransTypeView() {
        transTypePopup = PopupWindow(
            dropTypeView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        transTypePopup?.setFocusable(true)
        transTypePopup?.setTouchable(true)
        transTypePopup?.setOutsideTouchable(true)
        transTypePopup?.setBackgroundDrawable(ColorDrawable(0x90000000.toInt()))
        transTypePopup?.setOutsideTouchable(true)
        transTypePopup?.animationStyle = com.code.ldposyou.R.style.Animation_Design_BottomSheetDialog
        // Built with selectedTypePosition, which stays at 0 here, so the first row starts
        // highlighted.
        transTypeAdapter = FilterAdapter(this, selectedTypePosition)
        dropTypeView.findViewById<ListView>(R.id.son_list)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                transTypeAdapter?.setSelectedPosition(position)
                findViewById<CheckBox>(R.id.cb_status).text = statusLabels[position]
                // Maps the label at the tapped position to a status code: position 0 clears it, 1
                // gives "1", 2 gives "3" and 3 gives "2"; each branch then reloads page 1.
                when (statusLabels[position]) {
                    "全部" -> {
                        remitStatus = ""
                        resetAndReload()
                    }
                    "提现中" -> {
                        remitStatus = "2"
                        resetAndReload()
                    }
                    "提现失败" -> {
                        remitStatus = "3"
                        resetAndReload()
                    }
                    "提现成功" -> {
                        remitStatus = "1"
                        resetAndReload()
                    }
                }
            }
        }
        dropTypeView.findViewById<ListView>(R.id.son_list).adapter = transTypeAdapter
        // Fills the list from statusLabels, which keeps list positions aligned with the array used
        // in the click handler.
        transTypeAdapter!!.setData(statusLabels, selectedTypePosition)
        dropTypeView.findViewById<View>(R.id.vtype_dismiss)
            .setOnClickListener(VtypeDismissClickListener(dropTypeView.findViewById(R.id.vtype_dismiss), 2000, this))
    }

    private fun setupRecyclerView() {
        ListInitUtils.initRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        ListInitUtils.initRefreshLayout(findViewById<SmartRefreshLayout>(R.id.smartRefresh))
        findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = walletDetailsAdapter
        findViewById<CheckBox>(R.id.cb_status).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) { //交易类型
                // A tap while either popup is open only closes it; a second tap opens the status
                // list below the showline view.
                if (dismissPopupsIfShowing()) {
                    transTypePopup?.showAsDropDown(findViewById(R.id.showline), 0, 0, Gravity.BOTTOM)
                }
            }
        })
        findViewById<CheckBox>(R.id.cb_time).setOnClickListener(
            CbTimeClickListener(findViewById<CheckBox>(R.id.cb_time), 2000, this)
        )
        // Shows the initial one-day range before any date has been picked.
        findViewById<CheckBox>(R.id.cb_time).text = "$startDate" + "至" + "$endDate"
        // Both popups are built once here; they are only shown or dismissed afterwards.
        setupDropDateView()
        setupTransTypeView()
    }

    /**
     * Example: with totalPages 3 and pageNum 3, the increment makes 4, which exceeds 3, so
     * load-more ends with no-more-data and no request; with pageNum 2 it becomes 3 and page 3 is
     * requested.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageNum ++
        if (totalPages < pageNum) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).setNoMoreData(true)
            return
        } else {
            if (dateRangeDays > 186) {
                showToast("查询时间不能超过6个月！")
                return
            }
            requestWithdrawList()
        }
    }

    /**
     * Pull-to-refresh takes the same path as a filter change: page 1 is reloaded into a cleared
     * list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        resetAndReload()
    }


}
