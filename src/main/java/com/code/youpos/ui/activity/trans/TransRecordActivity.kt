/*
 * Shows a paged list of POS or QR-code transactions, filtered by a date range, a transaction
 * status and a settlement status. Each filter lives in a bottom-sheet PopupWindow that initViews
 * builds once. Choosing an option writes a request code into a field and calls reloadRecords,
 * which resets to page 1, clears the list, closes a showing popup and calls requestTransactions.
 * requestTransactions sends every current filter field in one parameter map and appends each
 * returned page to records, a list the adapter shares. Pull-to-refresh restarts from page 1
 * through onRefresh, and scrolling to the end calls onLoadMore, which asks for the next page while
 * the last page was non-empty.
 */
package com.code.youpos.ui.activity.trans

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.code.ldposyou.R
import com.code.youpos.util.ClickUtils
import com.code.youpos.util.StringUtils
import com.code.youpos.util.TimeUtils
import com.code.youpos.common.base.BaseActivity
import com.code.youpos.common.bean.TransInfoRecordBean
import com.code.youpos.common.datepicker.DatePicker
import com.code.youpos.threelib.retrofit.CommDataObserver
import com.code.youpos.threelib.retrofit.NetWorks
import com.code.youpos.ui.adapter.FilterAdapter
import com.code.youpos.ui.adapter.TransRecordAdapter
import com.code.youpos.ui.view.RefreshLayout
import com.code.youpos.ui.view.TimeView.CalendarDay
import com.code.youpos.ui.view.TopView

class TransRecordActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    RefreshLayout.OnLoadListener {


    /**
     * selectedYear, selectedMonth and selectedDay start as today in setupDateView and follow every
     * picker selection. In end-date mode, updateDatePickerRange uses the most recently picked date
     * as the lower bound and as the month whose end caps the range.
     */
    private var selectedMonth: Int = 0
    /**
     * 选中的日
     */
    private var selectedDay: Int = 0
    /**
     * 日历
     */
    lateinit var datePicker: DatePicker
    /**
     * 交易状态adapter
     */
    private var transTypeAdapter: FilterAdapter? = null
    /**
     * 结算状态adapter
     */
    private var settleTypeAdapter: FilterAdapter? = null
    /**
     * 默认选中的索引位置
     */
    private var selectedPosition: Int = 0
    /**
     * 列表适配器
     */
    private var recordAdapter: TransRecordAdapter? = null
    /**
     * 是否加载更多数据
     */
    private var hasMoreData: Boolean = false
    /**
     * 日期选择器窗口
     */
    var dateWindow: PopupWindow? = null
    /**
     * 交易状态窗口
     */
    var transTypeWindow: PopupWindow? = null
    /**
     * 结算状态窗口
     */
    var settleWindow: PopupWindow? = null

    /**
     * Kept in step with selectedMonth and selectedDay; updateDatePickerRange compares all three
     * with today to choose the end-date bounds.
     */
    private var selectedYear: Int = 0
    /**
     * 交易状态名称列表
     */
    private val transStatusNames =arrayOf("全部","交易成功", "交易失败")
    /**
     * 结算状态名称列表
     */
    private val settleStatusNames =arrayOf("全部","待入账", "入账失败", "待提现", "提现中", "提现成功", "提现失败", "清算失败", "待消费认证", "T1结算", "无需结算")
    /**
     * 交易记录列表
     */
    private val records = ArrayList<TransInfoRecordBean>()
    /**
     * 当前页码
     */
    private var pageNo = 1
    /**
     * 查询范围类型
     */
    private var queryType = "01"
    /**
     * 交易类型
     */
    var transType = "pos"
    /**
     * 交易状态
     */
    private var transStatus = ""
    /**
     * 结算状态
     */
    private var settleStatus = ""
    /**
     * 查询日期范围天数
     */
    private var dateRangeDays=1L
    /**
     * Both bounds start as today's date in yyyy-MM-dd form, which matches the default queryType
     * "01" and dateRangeDays of 1. Only applyDateRange changes them, by copying the text shown in
     * the date popup.
     */
    private var startDate: String = StringUtils.getDataTime("yyyy-MM-dd")
    private var endDate: String = StringUtils.getDataTime("yyyy-MM-dd")

    
    /**
     * Each popup's content is inflated on first access through the getters below. After that,
     * every lookup by id reuses the same inflated tree, so text and colors set on those views
     * persist between openings.
     */
    private val dateViewLazy = lazy { LayoutInflater.from(this).inflate(R.layout.layout_timeselect, null) }
    private val transTypeViewLazy = lazy { LayoutInflater.from(this).inflate(R.layout.drop_type_view, null) }
    /**
     * This is a second, separate inflation of the same layout, so the settlement popup has its own
     * son_list and dismiss view, apart from the transaction-status popup.
     */
    private val settleTypeViewLazy = lazy { LayoutInflater.from(this).inflate(R.layout.drop_type_view, null) }
    val dateView: View get() = dateViewLazy.value
    private val transTypeView: View get() = transTypeViewLazy.value
    private val settleTypeView: View get() = settleTypeViewLazy.value

    /** 判断日期选择器弹窗显示   true选择开始时间  false选择结束时间*/
    private var startDateMode = true


    /**
     * Only forwards to the base class; this screen handles no results itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews looks up every widget by id, so the content view must be set first.
        setContentView(R.layout.activity_transrecord)
        initViews()
    }

    override fun onRefresh() {
        // Pull-to-refresh keeps the current filters and restarts from page 1.
        reloadRecords()
    }
    /** 判断日期选择器弹窗显示   true选择开始时间  false选择结束时间*/
    private fun setStartDateMode(startDateMode: Boolean) {
        this.startDateMode = startDateMode
    }

    private fun setSelectedYear(year: Int) {
        this.selectedYear = year
    }

    private fun setSelectedMonth(month: Int) {
        this.selectedMonth = month
    }

    private fun setSelectedDay(day: Int) {
        this.selectedDay = day
    }

    /**
     * 设置Tab未选中状态的UI
     *
     * @param textView Tab视图
     */
    private fun setTabInactive(textView: TextView) {
        // An unselected tab gets grey text and normal weight; setTabActive does the reverse and
        // runs whenever a filter takes a value.
        textView.setTextColor(resources.getColor(R.color.c_666666))
        setTextBold(textView, false)
    }

    /**
     * 设置Tab选中状态的UI
     *
     * @param textView Tab视图
     */
    private fun setTabActive(textView: TextView) {
        setTextBold(textView, true)
        textView.setTextColor(resources.getColor(R.color.c_000000))
    }

    /**
     * 设置文本字体加粗
     *
     * @param tv       TextView
     * @param bold     是否设置加粗
     */
    fun setTextBold(tv: TextView?, bold: Boolean) {
        // Bolds through the Paint fake-bold flag rather than a typeface change, then asks for a
        // redraw so the new weight shows. A null view is ignored, and any exception is swallowed,
        // which leaves the weight unchanged.
        if (tv != null) {
            try {
                val paint = tv.getPaint()
                if (paint != null) {
                    paint.setFakeBoldText(bold)
                }
                tv.postInvalidate()
            } catch (ignored: Throwable) {
            }
        }

    }
    /**
     * 设置日期选择器，用于选择查询时间范围
     */
    private fun setupDateView() {
        // This must run before updateDatePickerRange or any picker callback, because it assigns
        // the lateinit datePicker and creates dateWindow. The start and end labels begin with the
        // current startDate and endDate.
        val groupcurrent = dateView.findViewById<ConstraintLayout>(R.id.groupcurrent)
        groupcurrent.setVisibility(View.VISIBLE)
        val tvStartDate = dateView.findViewById<TextView>(R.id.start_date)
        tvStartDate.setText(startDate)
        val tvEndDate = dateView.findViewById<TextView>(R.id.end_date)
        tvEndDate.setText(endDate)

        // The picked date starts as today, so switching to end mode before any pick bounds the
        // picker from today.
        val today = CalendarDay.today()
        selectedYear = today.year
        selectedMonth = today.month
        selectedDay = today.day

        datePicker = DatePicker(this@TransRecordActivity)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        datePicker.setLayoutParams(params)

        datePicker.setDate(
            today.year, today.month,
            today.day, true
        )
        datePicker.setTextColor(
            ContextCompat.getColor(
                this@TransRecordActivity,
                R.color.c_999999
            )
        )//设置数字颜色
        datePicker.setIndicatorTextColor(
            ContextCompat.getColor(
                this@TransRecordActivity,
                R.color.c_5C5C5C
            )
        )//设置年月颜色
        // Start mode allows any day from a fixed earliest date up to today; updateDatePickerRange
        // restores these same bounds whenever start mode is chosen again.
        datePicker.setMinDate(TimeUtils.stringToMillis("2021-09-01", "yyyy-MM-dd"))
        datePicker.setMaxDate(TimeUtils.stringToMillis(today.toString(), "yyyy-MM-dd"))
        datePicker.setShowCurtainBorder(false)

        datePicker.setOnDateSelectedListener(object : DatePicker.OnDateSelectedListener {
            override
            fun onDateSelected(year: Int, month: Int, day: Int) {
                // A manual pick clears both quick-pick highlights (type 2), since the date may no
                // longer be today or yesterday.
                updateQuickDateButtons(2)
                setSelectedYear(year)
                setSelectedMonth(month)
                setSelectedDay(day)
                // Month and day are padded to two digits to match the yyyy-MM-dd form of startDate
                // and endDate; month 3 and day 7 become "03" and "07".
                var mo = month.toString()
                var da = day.toString()
                if (month < 10) {
                    mo = "0$month"
                }
                if (day < 10) {
                    da = "0$day"
                }
                // In start mode, a pick writes the same day to both labels, so the range is one
                // day until an end date is chosen. In end mode, only the end label changes. These
                // are only labels: startDate and endDate change when applyDateRange reads them
                // back.
                if (startDateMode==true) {
                    val tvStartDate = dateView.findViewById<TextView>(R.id.start_date)
                    tvStartDate.setText("$selectedYear-$mo-$da")
                    val tvEndDate = dateView.findViewById<TextView>(R.id.end_date)
                    tvEndDate.setText("$selectedYear-$mo-$da")
                } else {
                    val tvEndDate = dateView.findViewById<TextView>(R.id.end_date)
                    tvEndDate.setText("$selectedYear-$mo-$da")
                }
            }
        })

        val date = dateView.findViewById<LinearLayout>(R.id.date)
        date.addView(datePicker)
        val tvText = dateView.findViewById<TextView>(R.id.text)
        // The hint matches updateDatePickerRange, which keeps the end date within the month of the
        // last picked date.
        tvText.setText("暂不支持跨月查询")
        val tvToday = dateView.findViewById<TextView>(R.id.today)
        tvToday.setOnClickListener(
            TodayClickListener(
                tvToday,
                2000,
                this
            )
        )
        val yesterday = dateView.findViewById<TextView>(R.id.yesterday)
        yesterday.setOnClickListener(
            YesterdayClickListener(
                yesterday,
                2000,
                this
            )
        )

        val rlLeft = dateView.findViewById<RelativeLayout>(R.id.rlLeft)
        rlLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Throttles taps: the handler runs only if more than 2000 ms have passed since the
                // last accepted tap that ClickUtils recorded for this view, or if the view is
                // Checkable. An accepted tap records the new time first.
                val now = System.currentTimeMillis()
                if (now - ClickUtils.getClickTime(rlLeft) > 2000 || rlLeft is Checkable) {
                    ClickUtils.setClickTime(rlLeft, now)
                    val tvStartDate = dateView.findViewById<TextView>(R.id.start_date)
                    // Highlights the start label and resets the end label, then enters start mode
                    // and widens the picker back to the full range.
                    tvStartDate.setTextColor(
                        ContextCompat.getColor(
                            this@TransRecordActivity,
                            R.color.c_C20E27
                        )
                    )
                    val tvEndDate = dateView.findViewById<TextView>(R.id.end_date)
                    tvEndDate.setTextColor(
                        ContextCompat.getColor(
                            this@TransRecordActivity,
                            R.color.c_000000
                        )
                    )
                    //选择开始时间
                    setStartDateMode(true)
                    updateDatePickerRange()

                }
            }
        })
        val rlRight = dateView.findViewById<RelativeLayout>(R.id.rlRight)
        rlRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val now = System.currentTimeMillis()
                if (now - ClickUtils.getClickTime(rlRight) > 2000 || rlRight is Checkable) {
                    ClickUtils.setClickTime(rlRight, now)
                    // Mirrors the left side: it highlights the end label, enters end mode and
                    // limits the picker so the end cannot come before the last picked date.
                    val tvStartDate = dateView.findViewById<TextView>(R.id.start_date)
                    tvStartDate.setTextColor(
                        ContextCompat.getColor(
                            this@TransRecordActivity,
                            R.color.c_000000
                        )
                    )
                    val tvEndDate = dateView.findViewById<TextView>(R.id.end_date)
                    tvEndDate.setTextColor(
                        ContextCompat.getColor(
                            this@TransRecordActivity,
                            R.color.c_C20E27
                        )
                    )
                    //选择结束时间
                    setStartDateMode(false)
                    updateDatePickerRange()
                }
            }
        })
            val btnnext = dateView.findViewById<Button>(R.id.btnnext)
            btnnext.setOnClickListener(
                NextClickListener(
                    btnnext,
                    2000,
                    this
                )
            )
            // Taps above the top of the selecttime area close the popup, on release (ACTION_UP).
            // Returning true consumes every touch on the root view, including those that do not
            // dismiss.
            dateView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {//点击选择区域上方时自动隐藏
                    val height = dateView.findViewById<View>(R.id.selecttime).top
                    var y = motionEvent.y.toInt()
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dateWindow?.dismiss()
                        }
                    }
                    return true
                }
            })
            // The window is created once here and reused for every opening. It is focusable and
            // outside-touchable, so a touch outside it can also close it.
            dateWindow = PopupWindow(dateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            dateWindow!!.setFocusable(true)

            dateWindow!!.setTouchable(true)

            dateWindow!!.setBackgroundDrawable(
                ColorDrawable(
                    0x90000000.toInt()
                )
            )
            dateWindow!!.setOutsideTouchable(true)
            dateWindow!!.setAnimationStyle(R.style.Animation_Design_BottomSheetDialog)

    }

    /**
     * 设置结算状态监听项点击方法
     */
    private fun setupSettleTypeView() {
        // Builds the settlement-status popup once, with the same bottom-sheet animation and touch
        // settings as the other popups.
        settleWindow = PopupWindow(
            settleTypeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        settleWindow!!.setAnimationStyle(R.style.Animation_Design_BottomSheetDialog)

        settleWindow!!.setFocusable(true)

        settleWindow!!.setTouchable(true)

        settleWindow!!.setOutsideTouchable(true)

        settleWindow!!.setBackgroundDrawable(
            ColorDrawable(
                0x90000000.toInt()
            )
        )
        settleWindow!!.setOutsideTouchable(true)

        // The adapter starts at selectedPosition 0, the first entry, which clears the filter.
        settleTypeAdapter = FilterAdapter(this@TransRecordActivity, selectedPosition)
        val son_list = settleTypeView.findViewById<ListView>(R.id.son_list)
        son_list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                settleTypeAdapter?.setSelectedPosition(position)
                val tvSettleStatus = findViewById<TextView>(R.id.tv_settle_status)
                setTabActive(tvSettleStatus)
                val tvSettleStatus1 = findViewById<TextView>(R.id.tv_settle_status)
                tvSettleStatus1.setText( settleStatusNames[position])

                // For every entry except the first, the request code equals the tapped index:
                // index 4 sends "4" and index 10 sends "10". Index 0 restores the tab's default
                // label and sends an empty settleStatus. The strings here must match
                // settleStatusNames, because a name missing from this list would leave
                // settleStatus unchanged.
                when (settleStatusNames[position]) {
                    "待入账" -> settleStatus = "1"
                    "入账失败" -> settleStatus = "2"
                    "待提现" -> settleStatus = "3"
                    "提现中" -> settleStatus = "4"
                    "提现成功" -> settleStatus = "5"
                    "提现失败" -> settleStatus = "6"
                    "清算失败" -> settleStatus = "7"
                    "待消费认证" -> settleStatus = "8"
                    "T1结算" -> settleStatus = "9"
                    "无需结算" -> settleStatus = "10"

                    "全部" -> {
                        val tvSettleStatus = findViewById<TextView>(R.id.tv_settle_status)
                        tvSettleStatus.text = "结算状态"
                        settleStatus = ""
                    }
                }
                // Every pick, including the first entry, restarts the query from page 1;
                // reloadRecords also closes a showing popup when its range check passes.
                reloadRecords()
            }
        })
        val son_list1 = settleTypeView.findViewById<ListView>(R.id.son_list)
        son_list1.setAdapter(settleTypeAdapter)
        settleTypeAdapter!!.setData(settleStatusNames, selectedPosition)
        val vtypeDismiss = settleTypeView.findViewById<View>(R.id.vtype_dismiss)
        vtypeDismiss.setOnClickListener(
            SettleDismissClickListener(
                vtypeDismiss,
                2000,
                this
            )
        )
    }
        /**
         * 设置交易状态监听项点击方法
         */
        private fun setupTransTypeView() {
            // Built once, like the settlement popup, from its own inflated copy of the same list
            // layout.
            transTypeWindow = PopupWindow(
                transTypeView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true
            )

            transTypeWindow!!.setFocusable(true)

            transTypeWindow!!.setTouchable(true)

            transTypeWindow!!.setOutsideTouchable(true)

            transTypeWindow!!.setBackgroundDrawable(
                ColorDrawable(
                    0x90000000.toInt()
                )
            )
            transTypeWindow!!.setOutsideTouchable(true)

            transTypeWindow!!.setAnimationStyle(R.style.Animation_Design_BottomSheetDialog)
            transTypeAdapter = FilterAdapter(this@TransRecordActivity, selectedPosition)
            val son_list = transTypeView.findViewById<ListView>(R.id.son_list)
            son_list.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
                    transTypeAdapter?.setSelectedPosition(position)
                    val tvTransStatus = findViewById<TextView>(R.id.tv_trans_status)
                    setTabActive(tvTransStatus)

                    // The three choices map to the codes "", "1" and "2". The first two keep the
                    // settlement tab enabled. The failure choice clears settleStatus, restores the
                    // settlement tab's default label, greys it out and disables it, so
                    // failed-transaction queries are sent without a settlement filter.
                    val text = transStatusNames[position]
                    when (text) {
                        "全部" -> {
                            tvTransStatus.text = "交易状态"
                            transStatus = ""
                            val tvSettleStatus = findViewById<TextView>(R.id.tv_settle_status)
                            tvSettleStatus.setEnabled(true)
                            reloadRecords()
                        }
                        "交易成功" -> {
                            tvTransStatus.text= "交易成功"
                            val tvSettleStatus = findViewById<TextView>(R.id.tv_settle_status)
                            tvSettleStatus.setEnabled(true)
                            transStatus = "1"
                            reloadRecords()
                        }
                        "交易失败" -> {
                            tvTransStatus.text = "交易失败"
                            transStatus = "2"
                            settleStatus = ""
                            val tvSettleStatus = findViewById<TextView>(R.id.tv_settle_status)
                            tvSettleStatus.text = "结算状态"
                            tvSettleStatus.setEnabled(false)
                            val tvSettleStatus1 = findViewById<TextView>(R.id.tv_settle_status)
                            setTabInactive(tvSettleStatus1)
                            reloadRecords()
                        }
                    }
                }
            })

            val son_list1 = transTypeView.findViewById<ListView>(R.id.son_list)
            son_list1.setAdapter(transTypeAdapter)
            transTypeAdapter!!.setData(transStatusNames, selectedPosition)
            val vtypeDismiss = transTypeView.findViewById<View>(R.id.vtype_dismiss)
            vtypeDismiss.setOnClickListener(
                TransDismissClickListener(
                    vtypeDismiss,
                    2000,
                    this
                )
            )
        }


    private fun initViews() {

        // The orderType extra picks the channel: only that exact value gives transType "qrCode",
        // and a missing or different extra falls back to "pos". The bold label and the visible
        // indicator follow the chosen channel.
        if (intent.getStringExtra("orderType")=="扫码交易查询"){
            val tvCode = findViewById<TextView>(R.id.tv_code)
            setTextBold(tvCode, true)
            val tvPos = findViewById<TextView>(R.id.tv_pos)
            setTextBold(tvPos, false)
            val ivPos = findViewById<View>(R.id.iv_pos)
            ivPos.setVisibility(View.GONE)
            val ivCode = findViewById<View>(R.id.iv_code)
            ivCode.setVisibility(View.VISIBLE)

            transType = "qrCode"
        }else{
            val tvPos = findViewById<TextView>(R.id.tv_pos)
            setTextBold(tvPos, true)
            val tvCode = findViewById<TextView>(R.id.tv_code)
            setTextBold(tvCode, false)
            val ivPos = findViewById<View>(R.id.iv_pos)
            ivPos.setVisibility(View.VISIBLE)
            val ivCode = findViewById<View>(R.id.iv_code)
            ivCode.setVisibility(View.GONE)

            transType = "pos"
        }

        val topView = findViewById<TopView>(R.id.top_view)
        // The top bar's submit action opens the consumer-authentication list, and its other action
        // closes this screen.
        topView.setOkSubmitOnclick(object : View.OnClickListener {
            override fun onClick(view: View) {
                openActivity(ConsumerAuthenticationListActivity::class.java)
            }
        })
        val topView1 = findViewById<TopView>(R.id.top_view)
        topView1.setOnclick(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        // The same RefreshLayout receives the color, the refresh listener and the load listener,
        // so onRefresh and onLoadMore below drive all paging.
        var layout = findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
        layout.setColorSchemeResources(R.color.title_bg_c)
        var swipeRefreshLayout =
            findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(this)
        val swipeRefreshLayout1 = findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout1.setOnLoadListener(this)
        // The adapter gets the records list, which requestTransactions fills. This must happen
        // before reloadRecords runs, because reloadRecords dereferences recordAdapter with !!.
        recordAdapter = TransRecordAdapter(this@TransRecordActivity,records)
        val totalList = findViewById<ListView>(R.id.total_list)
        totalList.setAdapter(recordAdapter)

        val tvTime = findViewById<TextView>(R.id.tv_time)
        // The time tab starts by showing today's startDate; applyDateRange rewrites it after each
        // accepted range.
        tvTime.setText(startDate)
        val tvPos = findViewById<TextView>(R.id.tv_pos)
        tvPos.setOnClickListener(
            PosTypeClickListener(
                tvPos,
                2000,
                this
            )
        )
        val tvCode = findViewById<TextView>(R.id.tv_code)
        tvCode.setOnClickListener(
            CodeTypeClickListener(
                tvCode,
                2000,
                this
            )
        )
        val tvTime1 = findViewById<TextView>(R.id.tv_time)
        tvTime1.setOnClickListener(
            TimeClickListener(
                tvTime1,
                2000,
                this
            )
        )
        val tvTransStatus = findViewById<TextView>(R.id.tv_trans_status)
        tvTransStatus.setOnClickListener(
            TransStatusClickListener(
                tvTransStatus,
                2000,
                this
            )
        )
        val tvSettleStatus = findViewById<TextView>(R.id.tv_settle_status)
        tvSettleStatus.setOnClickListener(
            SettleStatusClickListener(
                tvSettleStatus,
                2000,
                this
            )
        )

        // The popups are built before the first load; setupDateView must come first among any date
        // handling because it assigns datePicker.
        setupDateView()
        setupTransTypeView()
        setupSettleTypeView()
        val layout1 = findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
        // Shows the spinner straight away; requestTransactions sets it again, and the observer
        // clears it on completion or error.
        layout1.setRefreshing(true)
        reloadRecords()
    }

    /**
     * 获取交易记录数据
     */
    private fun requestTransactions() {
        // Each call sends the current field values, so callers must set pageNo and the filters
        // beforehand. Appending "" turns the page number into text, so page 3 is sent as "3". The
        // page size is fixed at 20.
        val layout = findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
        layout.setRefreshing(true)
        val params = HashMap<String, Any>()
        params["pageNo"] = pageNo.toString() + ""
        params["pageSize"] = "20"
        params["queryType"] = queryType
        params["transDateStart"] = startDate
        params["transDateEnd"] = endDate
        params["transType"] = transType
        params["transStatus"] = transStatus
        params["settleStatus"] = settleStatus

        // The observer is tied to this activity through addDisposable, and its callbacks update
        // views found by id.
        addDisposable(NetWorks.transactionList(params,object :CommDataObserver<TransInfoRecordBean>(this){
            override  fun onSuccess(transInfoRecordList: List<TransInfoRecordBean>) {
                // The empty-state view is decided only on the first page: an empty first page
                // shows it and a non-empty one hides it. Later pages leave it unchanged.
                if (pageNo == 1) {

                    if (transInfoRecordList.size == 0) {
                        val noData = this@TransRecordActivity.findViewById<View>(R.id.no_data)
                        noData.setVisibility(View.VISIBLE)
                    } else {
                        val noData = this@TransRecordActivity.findViewById<View>(R.id.no_data)
                        noData.setVisibility(View.GONE)
                    }
                }
                // Any non-empty page, even one shorter than 20 rows, sets hasMoreData, so paging
                // stops only after a request returns nothing. Rows are appended, so a fresh query
                // needs records cleared first, which reloadRecords does.
                if (transInfoRecordList.size != 0) {
                    hasMoreData = true
                    records.addAll(transInfoRecordList)
                    recordAdapter!!.setData(records)
                } else {
                    hasMoreData = false
                }
            }
            // On failure, both the refresh spinner and the load-more footer stop and the
            // empty-state view is hidden, so a failed first page shows an empty list without the
            // no-data view. A failed later page is asked for again on the next load-more.
            override fun onError(e: Throwable) {
                super.onError(e)
                if (pageNo > 1) pageNo--
                val layout =
                    this@TransRecordActivity.findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
                layout.setRefreshing(false)
                val layout1 =
                    this@TransRecordActivity.findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
                if (layout1.isLoading()) {
                    val layout2 =
                        this@TransRecordActivity.findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
                    layout2.setLoading(false)
                }
                val noData = this@TransRecordActivity.findViewById<View>(R.id.no_data)
                noData.setVisibility(View.GONE)
            }
            // Completion stops the same two indicators, and the empty-state view keeps whatever
            // onSuccess set.
            override fun onComplete() {
                super.onComplete()
                val layout =
                    this@TransRecordActivity.findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
                layout.setRefreshing(false)
                val layout1 =
                    this@TransRecordActivity.findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
                if (layout1.isLoading()) {
                    val layout2 =
                        this@TransRecordActivity.findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
                    layout2.setLoading(false)
                }
            }
        }))
    }

    /**
     * 刷新交易记录
     */
    fun reloadRecords() {
        // Paging is reset and the shared list emptied before the range check, so even a blocked
        // request leaves the list empty. dateRangeDays is the last value applyDateRange accepted.
        // A value over 186 only shows a toast and sends nothing.
        pageNo = 1
        // 清空数据，以便刷新
        records.clear()
        recordAdapter!!.setData(records)
        if (dateRangeDays>186) {
            showToast("查询时间不能超过6个月！")
        } else {
            // dismissPopups closes at most one window, and its return value is not used here.
            dismissPopups()
            requestTransactions()
        }
    }

    /**
     * 关闭所有弹窗
     */
    fun dismissPopups():Boolean {
        // Checks the windows in a fixed order and closes only the first one showing, returning
        // false. It returns true only when none was showing.
        if (dateWindow!=null&&dateWindow!!.isShowing) {
            dateWindow!!.dismiss()
           return false
        }
        if (transTypeWindow!=null&&transTypeWindow!!.isShowing) {
            transTypeWindow!!.dismiss()
            return false
        }
        if (settleWindow!=null&&settleWindow!!.isShowing) {
            settleWindow!!.dismiss()
           return false
        }
        return true
    }

    /**
     * 更新日期范围并触发刷新
     */
    fun applyDateRange() {
        // Reads the range back from the popup labels, which the picker and quick-pick buttons
        // write. startDate, endDate and dateRangeDays take it only once it is accepted, so a
        // rejected range is never queried.
        val tvStartDate = dateView.findViewById<TextView>(R.id.start_date)
        val start =tvStartDate.text.toString()
        val tvEndDate = dateView.findViewById<TextView>(R.id.end_date)
        val end = tvEndDate.text.toString()

        // The code treats a negative day count as a start after the end. The checks run in order:
        // negative, then over 180, then accept.
        val days = TimeUtils.getDaysBetween(end, start,"yyyy-MM-dd")
        if (days<0) {
            showToast("起始时间不能大于截止时间!")
        }else  if (days>180) {
            showToast("查询时间不能超过180天!")
        }else {
            startDate = start
            endDate = end
            dateRangeDays = days
            // queryType is "01" only when the start is today; yesterday and any other start send
            // "02". The time tab shows the start alone for today or yesterday, and otherwise shows
            // start and end on two lines. Yesterday comes from subtracting 24*60*60*1000 =
            // 86,400,000 ms from the current time.
            if (startDate==StringUtils.getDataTime(System.currentTimeMillis(), "yyyy-MM-dd")) {
                val tvTime = findViewById<TextView>(R.id.tv_time)
                tvTime.setText(startDate)
                queryType = "01"
            }
            else if (startDate==StringUtils.getDataTime(System.currentTimeMillis()-24*60*60*1000, "yyyy-MM-dd")) {
                val tvTime = findViewById<TextView>(R.id.tv_time)
                tvTime.setText(startDate)
                queryType = "02"
            }
            else {
                val tvTime = findViewById<TextView>(R.id.tv_time)
                tvTime.setText(startDate + "\n" + endDate)
                queryType = "02"

            }

            val tvTime1 = findViewById<TextView>(R.id.tv_time)
            // An accepted range marks the time tab active and restarts the query, which also
            // closes the date popup.
            setTabActive(tvTime1)
            reloadRecords()
        }
    }

    /**
     * 更新日期范围选择器
     */
    private fun updateDatePickerRange() {
        // Re-bounds the picker each time the user switches between start and end mode. It relies
        // on setupDateView having set datePicker and on the last picked date in selectedYear,
        // selectedMonth and selectedDay.
        val today = CalendarDay.today()
        if (startDateMode == true) {
            // 日期范围从2021年9月1日到今天
            datePicker.setMinDate(TimeUtils.stringToMillis("2021-09-01", "yyyy-MM-dd"))
            datePicker.setMaxDate(TimeUtils.stringToMillis(today.toString(), "yyyy-MM-dd"))
        } else {
            // 结束时间不能小于开始时间
            var mo = selectedMonth.toString()
            var da = selectedDay.toString()
            if (selectedMonth < 10) {
                mo = "0$selectedMonth"
            }
            if (selectedDay < 10) {
                da = "0$selectedDay"
            }
            var curMo = today.month.toString()
            var curDa = today.day.toString()
            if (today.month < 10) {
                curMo = "0" + today.month.toString()
            }
            if (today.day < 10) {
                curDa = "0" + today.day.toString()
            }
            // When the picked date is in the current month, the maximum is today if today was
            // picked, or today's day minus one if an earlier day was (today's day 15 gives day
            // 14). A picked day after today sets no maximum and leaves the previous one. In any
            // other month, the maximum is that month's last day from TimeUtils.getDaysInMonth.
            if (selectedYear == today.year && selectedMonth == today.month) {
                if (selectedDay == today.day) {
                    datePicker.setMaxDate(
                        TimeUtils.stringToMillis(
                            selectedYear.toString() + "" + curMo + "" + curDa,
                            "yyyyMMdd"
                        )
                    )
                } else if (selectedDay < today.day) {
                    datePicker.setMaxDate(
                        TimeUtils.stringToMillis(
                            selectedYear.toString() + "" + curMo + "" + String.format("%02d", today.day - 1),
                            "yyyyMMdd"
                        )
                    )
                }

            } else {
                // 如果不是当前年月，最大日期为所选月份的最后一天
                datePicker.setMaxDate(
                    TimeUtils.stringToMillis(
                        (selectedYear.toString() + mo
                                + TimeUtils.getDaysInMonth(selectedYear, selectedMonth)),
                        "yyyyMMdd"
                    )
                )
            }

            // The picked date becomes the minimum, so the end cannot come before it.
            datePicker.setMinDate(
                TimeUtils.stringToMillis(
                    selectedYear.toString() + mo + da,
                    "yyyyMMdd"
                )
            )
        }
    }


    /**
     * 更新快捷日期按钮（今天/昨天）的UI状态
     *
     * @param type 0:今天选中，1:昨天选中，2:都不选中
     */
      fun updateQuickDateButtons(type: Int) {
          // Each case sets the text color, background and check icon of both buttons, so the
          // result does not depend on their previous state. Any other value leaves the buttons
          // untouched.
          when (type) {
              0 -> {
                  val tvToday = dateView.findViewById<TextView>(R.id.today)
                  tvToday.setTextColor(ContextCompat.getColor(this@TransRecordActivity, R.color.c_C20E27))
                  val tvToday1 = dateView.findViewById<TextView>(R.id.today)
                  tvToday1.setBackgroundResource(R.drawable.shape6_1ac20e27)
                  val ivToday = dateView.findViewById<ImageView>(R.id.iv_today)
                  ivToday.setVisibility(View.VISIBLE)
                  val tvYesterday = dateView.findViewById<TextView>(R.id.yesterday)
                  tvYesterday.setTextColor(ContextCompat.getColor(this@TransRecordActivity, R.color.c_000000))
                  val tvYesterday1 = dateView.findViewById<TextView>(R.id.yesterday)
                  tvYesterday1.setBackgroundResource(R.drawable.shape6_f0f0f0)
                  val ivYesterday = dateView.findViewById<ImageView>(R.id.iv_yesterday)
                  ivYesterday.setVisibility(View.GONE)

              }
              1 -> {
                  val tvToday2 = dateView.findViewById<TextView>(R.id.today)
                  tvToday2.setTextColor(ContextCompat.getColor(this@TransRecordActivity, R.color.c_000000))
                  val tvToday3 = dateView.findViewById<TextView>(R.id.today)
                  tvToday3.setBackgroundResource(R.drawable.shape6_f0f0f0)
                  val ivToday1 = dateView.findViewById<ImageView>(R.id.iv_today)
                  ivToday1.setVisibility(View.GONE)
                  val tvYesterday2 = dateView.findViewById<TextView>(R.id.yesterday)
                  tvYesterday2.setTextColor(ContextCompat.getColor(this@TransRecordActivity, R.color.c_C20E27))
                  val tvYesterday3 = dateView.findViewById<TextView>(R.id.yesterday)
                  tvYesterday3.setBackgroundResource(R.drawable.shape6_1ac20e27)
                  val ivYesterday1 = dateView.findViewById<ImageView>(R.id.iv_yesterday)
                  ivYesterday1.setVisibility(View.VISIBLE)
              }
              2 -> {
                  val tvToday4 = dateView.findViewById<TextView>(R.id.today)
                  tvToday4.setTextColor(ContextCompat.getColor(this@TransRecordActivity, R.color.c_000000))
                  val tvToday5 = dateView.findViewById<TextView>(R.id.today)
                  tvToday5.setBackgroundResource(R.drawable.shape6_f0f0f0)
                  val ivToday2 = dateView.findViewById<ImageView>(R.id.iv_today)
                  ivToday2.setVisibility(View.GONE)
                  val tvYesterday4 = dateView.findViewById<TextView>(R.id.yesterday)
                  tvYesterday4.setTextColor(ContextCompat.getColor(this@TransRecordActivity, R.color.c_000000))
                  val tvYesterday5 = dateView.findViewById<TextView>(R.id.yesterday)
                  tvYesterday5.setBackgroundResource(R.drawable.shape6_f0f0f0)
                  val ivYesterday2 = dateView.findViewById<ImageView>(R.id.iv_yesterday)
                  ivYesterday2.setVisibility(View.GONE)

              }
              else -> {}
          }

      }

    override fun onLoadMore() {
        // pageNo advances before the hasMoreData check, even when no request follows;
        // reloadRecords resets it to 1 for the next fresh query. When more data may exist and the
        // range is within 186 days, the next page is requested; when hasMoreData is false, only
        // the load footer is stopped.
        pageNo+=1
         if(hasMoreData==true){
             if (dateRangeDays>186) {
                 showToast("查询时间不能超过6个月！")
             } else {
                 requestTransactions()
             }

        }else{
             val layout = findViewById<RefreshLayout>(R.id.swipeRefreshLayout)
             layout.setLoading(false)
         }
    }
 }
