/*
 * Lets the user pick a lunar date with three NumberPickers and a leap-month checkbox, keeps them
 * consistent and previews the matching solar date. Each change runs the helpers in a fixed order.
 * updateLeapMonthBox runs first because it may clear the checkbox, then updateDays, which reads
 * the checkbox to size the day wheel, then updatePreview, which reads all four controls. The
 * confirm button reports the raw picker values to the listener.
 */
package com.example.aiprophet.ui

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.aiprophet.R
import com.example.aiprophet.util.LunarConverter
import com.nlf.calendar.LunarMonth
import com.nlf.calendar.LunarYear
import java.util.Calendar

/**
 * 农历日期选择对话框：年、月、日三个滚轮，闰月勾选，下方预览对应的公历日期。
 * 确定时把所选农历日期交给 [OnLunarDateSelectedListener]。
 */
class LunarDatePickerDialog(context: Context) : AlertDialog(context) {

    interface OnLunarDateSelectedListener {
        /** month 为 1-12，闰月时 isLeapMonth 为 true */
        fun onLunarDateSelected(year: Int, month: Int, day: Int, isLeapMonth: Boolean)
    }

    /**
     * These names are indexed by month - 1, and the month picker shows them in place of 1 to 12.
     */
    private val lunarMonths = arrayOf("正月", "二月", "三月", "四月", "五月", "六月",
        "七月", "八月", "九月", "十月", "冬月", "腊月")

    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_lunar_date_picker, null)
    private val yearPicker = view.findViewById<NumberPicker>(R.id.yearPicker)
    private val monthPicker = view.findViewById<NumberPicker>(R.id.monthPicker)
    private val dayPicker = view.findViewById<NumberPicker>(R.id.dayPicker)
    private val leapMonthCheckBox = view.findViewById<CheckBox>(R.id.leapMonthCheckBox)
    private val previewText = view.findViewById<TextView>(R.id.previewText)

    /**
     * The listener stays null until one is set; confirming without one just closes the dialog.
     */
    private var listener: OnLunarDateSelectedListener? = null

    init {
        setTitle("选择农历日期")
        setView(view)

        // 默认停在今天的农历日期
        val today = LunarConverter.solarToLunar(Calendar.getInstance())
        yearPicker.minValue = 1900
        yearPicker.maxValue = 2100
        // The value is set after the range, otherwise NumberPicker would clamp it to its default
        // bounds.
        yearPicker.value = today.year
        yearPicker.wrapSelectorWheel = false
        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        monthPicker.displayedValues = lunarMonths
        monthPicker.value = today.month
        leapMonthCheckBox.isChecked = today.isLeapMonth
        updateLeapMonthBox()
        updateDays()
        // The day is set after updateDays because the range must already match the month's length,
        // or the value would be clamped.
        dayPicker.value = today.day
        updatePreview()

        // The listeners are registered after the initial values. Clearing the checkbox inside
        // updateLeapMonthBox also fires the checkbox listener, which runs updateDays and
        // updatePreview once more.
        yearPicker.setOnValueChangedListener { _, _, _ -> updateLeapMonthBox(); updateDays(); updatePreview() }
        monthPicker.setOnValueChangedListener { _, _, _ -> updateLeapMonthBox(); updateDays(); updatePreview() }
        dayPicker.setOnValueChangedListener { _, _, _ -> updatePreview() }
        leapMonthCheckBox.setOnCheckedChangeListener { _, _ -> updateDays(); updatePreview() }

        setButton(DialogInterface.BUTTON_POSITIVE, "确定") { _, _ ->
            listener?.onLunarDateSelected(yearPicker.value, monthPicker.value, dayPicker.value, leapMonthCheckBox.isChecked)
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { _, _ -> }
    }

    fun setOnLunarDateSelectedListener(listener: OnLunarDateSelectedListener) {
        this.listener = listener
    }

    /** 只有当年的闰月正是所选月份时才能勾选闰月 */
    private fun updateLeapMonthBox() {
        // For example, if the year's leap month is 4, only month 4 enables the box; moving to
        // month 5 unchecks and disables it.
        val hasLeap = LunarYear.fromYear(yearPicker.value).leapMonth == monthPicker.value
        if (!hasLeap) leapMonthCheckBox.isChecked = false
        leapMonthCheckBox.isEnabled = hasLeap
    }

    /** 日滚轮按所选月的天数（29 或 30 天）取值 */
    private fun updateDays() {
        // When the box is checked, the month is passed negated: the leap fourth month becomes -4,
        // which is how this lookup names a leap month.
        val month = if (leapMonthCheckBox.isChecked) -monthPicker.value else monthPicker.value
        val dayCount = LunarMonth.fromYm(yearPicker.value, month).dayCount
        val day = dayPicker.value
        // displayedValues 须与取值范围同长，先清掉再改范围
        dayPicker.displayedValues = null
        dayPicker.minValue = 1
        dayPicker.maxValue = dayCount
        dayPicker.displayedValues = Array(dayCount) { LunarConverter.getChinaDayString(it + 1) }
        // The old day is clamped to the new length, so day 30 becomes 29 after switching to a
        // 29-day month.
        dayPicker.value = day.coerceIn(1, dayCount)
    }

    private fun updatePreview() {
        val leap = if (leapMonthCheckBox.isChecked) "闰" else ""
        val solar = LunarConverter.lunarToLocalDate(yearPicker.value, monthPicker.value, dayPicker.value, leapMonthCheckBox.isChecked)
        previewText.text = "农历${yearPicker.value}年$leap${lunarMonths[monthPicker.value - 1]}${LunarConverter.getChinaDayString(dayPicker.value)}\n公历：$solar"
    }
}
