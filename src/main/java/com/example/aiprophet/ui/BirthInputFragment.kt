/*
 * Collects a birth date (Gregorian or lunar), time, place, gender, chart name and relationship
 * from the layout, then packs them into a Bundle and navigates to the chart result screen. Picker
 * dialogs fill the nullable selectedDate and selectedTime fields and the lunar fields.
 * validateInputs must pass before navigateToChartResult reads them. In lunar mode the picked lunar
 * parts are kept and also converted to a LocalDate, so selectedDate always holds the Gregorian
 * date used to build the date-time. Toggling the lunar switch clears the date so a value from the
 * other calendar is not carried over.
 */
package com.example.aiprophet.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.example.aiprophet.R
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.LocationSelection
import com.example.aiprophet.util.LunarConverter
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Calendar

class BirthInputFragment : Fragment() {

    private lateinit var birthDateInput: TextInputEditText
    private lateinit var birthTimeInput: TextInputEditText
    private lateinit var birthPlaceInput: TextInputEditText
    private lateinit var lunarSwitch: Switch

    /**
     * Null until a picker callback sets it; in lunar mode it holds the Gregorian equivalent
     * returned by LunarConverter.
     */
    private var selectedDate: LocalDate? = null
    private var selectedTime: LocalTime? = null
    private var selectedLocation = LocationSelection()
    
    private var isLunarMode = false
    /**
     * Set only by a lunar pick; the month is 1-based and is read as an index of month - 1. These
     * fields are read only after validation, which needs selectedDate, and the switch clears
     * selectedDate, so a fresh pick always comes before they are used.
     */
    private var lunarYear = 0
    private var lunarMonth = 0
    private var lunarDay = 0
    private var isLeapMonth = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_birth_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        birthDateInput = view.findViewById(R.id.birthDateInput)
        birthTimeInput = view.findViewById(R.id.birthTimeInput)
        birthPlaceInput = view.findViewById(R.id.birthPlaceInput)
        lunarSwitch = view.findViewById(R.id.lunarSwitch)

        // 设置农历开关监听
        lunarSwitch.setOnCheckedChangeListener { _, isChecked ->
            isLunarMode = isChecked
            // Clearing both the text and selectedDate forces a new pick in the newly chosen
            // calendar; the old lunar fields stay but are overwritten by that pick.
            birthDateInput.setText("")
            selectedDate = null
            updateDateInputHint()
        }
        
        // 设置日期输入框提示
        updateDateInputHint()

        // 设置点击监听
        birthDateInput.setOnClickListener { 
            // Which picker opens depends on the switch state at the moment of the click.
            if (isLunarMode) {
                showLunarDatePicker()
            } else {
                showDatePicker()
            }
        }

        birthTimeInput.setOnClickListener {
            showTimePicker()
        }

        birthPlaceInput.setOnClickListener {
            showLocationPicker()
        }

        // 初始化显示
        updateLocationDisplay()

        view.findViewById<View>(R.id.calculateButton).setOnClickListener {
            if (validateInputs()) {
                navigateToChartResult()
            }
        }
    }

    private fun updateDateInputHint() {
        // The layout is looked up by id on each call; if the view or the layout is absent, the
        // hint is left unchanged.
        val dateInputLayout = view?.findViewById<TextInputLayout>(R.id.dateInputLayout)
        if (isLunarMode) {
            dateInputLayout?.hint = "农历出生日期"
        } else {
            dateInputLayout?.hint = "公历出生日期"
        }
    }

    private fun showDatePicker() {
        val today = LocalDate.now()
        // DatePickerDialog months are 0-based, so today's month is shifted down by one and the
        // callback shifts it back up; for example, a May pick arrives as 4 and becomes LocalDate
        // month 5.
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                selectedDate = LocalDate.of(year, month + 1, dayOfMonth)
                birthDateInput.setText(selectedDate?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))
            },
            today.year,
            today.monthValue - 1,
            today.dayOfMonth
        )
        datePickerDialog.show()
    }

    private fun showLunarDatePicker() {
        val context = requireContext()
        val lunarDatePicker = LunarDatePickerDialog(context)
        lunarDatePicker.setOnLunarDateSelectedListener(object : LunarDatePickerDialog.OnLunarDateSelectedListener {
            override fun onLunarDateSelected(year: Int, month: Int, day: Int, isLeapMonth: Boolean) {
                lunarYear = year
                lunarMonth = month
                lunarDay = day
                this@BirthInputFragment.isLeapMonth = isLeapMonth

                val leapPrefix = if (isLeapMonth) "闰" else ""
                
                val yearStr = getYearString(year)
                
                val lunarMonths = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", 
                                         "七月", "八月", "九月", "十月", "冬月", "腊月")
                
                // The text is the year digits, then 年, an optional leap prefix, the month name and
                // the day string; month 11 selects 冬月 at index 10.
                val lunarDateStr = "${yearStr}年$leapPrefix${lunarMonths[month - 1]}${LunarConverter.getChinaDayString(day)}"
                
                birthDateInput.setText(lunarDateStr)
                
                // 将农历转换为公历
                val solarDate = LunarConverter.lunarToLocalDate(year, month, day, isLeapMonth)
                // Storing the Gregorian conversion lets validation and the LocalDateTime work the
                // same way in both modes.
                selectedDate = solarDate
            }
        })
        lunarDatePicker.show()
    }
    
    /**
     * The year is converted digit by digit, not as a number, so 1990 becomes 一九九零; a minus sign
     * would make toInt throw, so the year must be non-negative.
     */
    private fun getYearString(year: Int): String {
        val yearStr = year.toString()
        val sb = StringBuilder()
        for (char in yearStr) {
            val digit = char.toString().toInt()
            sb.append(getChineseNumber(digit))
        }
        return sb.toString()
    }
    
    /**
     * Only 0 to 9 have a mapping and anything else gives an empty string; getYearString only ever
     * passes single digits.
     */
    private fun getChineseNumber(num: Int): String {
        return when (num) {
            0 -> "零"
            1 -> "一"
            2 -> "二"
            3 -> "三"
            4 -> "四"
            5 -> "五"
            6 -> "六"
            7 -> "七"
            8 -> "八"
            9 -> "九"
            else -> ""
        }
    }
    

    private fun showTimePicker() {
        val now = LocalTime.now()
        // Opens at the current time in 24-hour format; a pick of hour 7 and minute 5 is shown as
        // 07:05.
        val timePickerDialog = TimePickerDialog(
            requireContext(),
            { _, hourOfDay, minute ->
                selectedTime = LocalTime.of(hourOfDay, minute)
                birthTimeInput.setText(selectedTime?.format(DateTimeFormatter.ofPattern("HH:mm")))
            },
            now.hour,
            now.minute,
            true // 24小时制
        )
        timePickerDialog.show()
    }

    private fun showLocationPicker() {
        // The current selection is passed in so the dialog can start from it; the listener
        // replaces selectedLocation and refreshes the field.
        val dialog = LocationPickerDialog.newInstance(selectedLocation)
        dialog.setOnLocationSelectedListener { location ->
            selectedLocation = location
            updateLocationDisplay()
        }
        dialog.show(parentFragmentManager, "LocationPicker")
    }

    private fun updateLocationDisplay() {
        // Also called once during setup, so the field shows the default LocationSelection before
        // any pick.
        birthPlaceInput.setText(selectedLocation.toDisplayString())
    }

    private fun validateInputs(): Boolean {
        // The date is checked first, so a user missing both the date and the time sees only the
        // date message.
        if (selectedDate == null) {
            Toast.makeText(requireContext(), "请选择出生日期", Toast.LENGTH_SHORT).show()
            return false
        }
        if (selectedTime == null) {
            Toast.makeText(requireContext(), "请选择出生时间", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun navigateToChartResult() {
        // Copying the mutable fields into locals allows smart casts; validation has already run,
        // so the else branch is only a fallback.
        val date = selectedDate
        val time = selectedTime
        
        if (date != null && time != null) {
            val birthDateTime = LocalDateTime.of(date, time)
            // 找不到性别选项时默认为男
            val gender = if (view?.findViewById<RadioButton>(R.id.maleRadio)?.isChecked ?: true) {
                Gender.MALE
            } else {
                Gender.FEMALE
            }
            // An incomplete place is replaced by a placeholder with 未知 in all three parts, so the
            // result screen always receives a LocationSelection.
            val birthPlace = if (selectedLocation.isComplete()) {
                selectedLocation
            } else {
                LocationSelection("未知", "未知", "未知")
            }

            // 准备农历日期字符串用于显示
            val lunarDateStr = if (isLunarMode) {
                val leapPrefix = if (isLeapMonth) "闰" else ""
                val lunarMonths = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", 
                                         "七月", "八月", "九月", "十月", "冬月", "腊月")
                "${getYearString(lunarYear)}年$leapPrefix${lunarMonths[lunarMonth - 1]}${LunarConverter.getChinaDayString(lunarDay)}"
            } else {
                // 计算农历日期
                val calendar = Calendar.getInstance()
                // Calendar months are 0-based, hence monthValue - 1; only year, month and day are
                // set, so the other fields keep the current time of day.
                calendar.set(date.year, date.monthValue - 1, date.dayOfMonth)
                val lunarDate = LunarConverter.solarToLunar(calendar)
                lunarDate.lunarDateString
            }

            // 跳转到命盘结果页面
            val bundle = Bundle().apply {
                // LocalDateTime.toString gives ISO form, for example 1990-05-20T07:05.
                putString("birthDateTime", birthDateTime.toString())
                // putParcelable requires Gender and LocationSelection to be Parcelable.
                putParcelable("gender", gender)
                putParcelable("birthPlace", birthPlace)
                putBoolean("isLunarMode", isLunarMode)
                putString("lunarDateStr", lunarDateStr)
                // 命盘名称和关系类型，结果页保存命盘时使用
                putString("name", view?.findViewById<TextInputEditText>(R.id.chartNameInput)?.text?.toString()?.trim() ?: "")
                // A missing name input yields an empty string, and a missing spinner or selection
                // defaults to 本人.
                putString("relationshipType", view?.findViewById<Spinner>(R.id.relationshipTypeSpinner)?.selectedItem?.toString() ?: "本人")
                // Both branches put the same four lunar keys, so the result screen gets lunar
                // parts either way; the Gregorian branch repeats the solarToLunar conversion done
                // for the display string.
                if (isLunarMode) {
                    putInt("lunarYear", lunarYear)
                    putInt("lunarMonth", lunarMonth)
                    putInt("lunarDay", lunarDay)
                    putBoolean("isLeapMonth", isLeapMonth)
                } else {
                    // 公历模式下也保存对应的农历信息
                    val calendar = Calendar.getInstance()
                    calendar.set(date.year, date.monthValue - 1, date.dayOfMonth)
                    val lunarDate = LunarConverter.solarToLunar(calendar)
                    putInt("lunarYear", lunarDate.year)
                    putInt("lunarMonth", lunarDate.month)
                    putInt("lunarDay", lunarDate.day)
                    putBoolean("isLeapMonth", lunarDate.isLeapMonth)
                }
            }
            findNavController().navigate(R.id.action_birthInputFragment_to_chartResultFragment, bundle)
        } else {
            Toast.makeText(requireContext(), "请选择完整的出生日期和时间", Toast.LENGTH_SHORT).show()
        }
    }
}
