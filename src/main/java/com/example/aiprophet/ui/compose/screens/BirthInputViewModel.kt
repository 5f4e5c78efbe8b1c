/*
 * Collects a person's birth details in one immutable state object, exposed as a StateFlow. Each
 * update copies that state and then recomputes whether the form is valid. In solar mode the date
 * entry only raises showScrollablePicker for the UI. In lunar mode it opens a dialog, stores the
 * lunar fields, converts them to a solar date and then raises the same flag so a time is chosen
 * next. The UI sends the picked date and time back through onScrollablePickerResult, which fills
 * the display text. generateChart checks the required fields, builds a Bundle that always carries
 * lunar fields and passes it to the caller's callback.
 */
package com.example.aiprophet.ui.compose.screens

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.LocationSelection
import com.example.aiprophet.ui.LocationPickerDialog
import com.example.aiprophet.ui.LunarDatePickerDialog
import com.example.aiprophet.util.LunarConverter
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 出生信息输入页面的ViewModel
 * 管理UI状态和业务逻辑，与UI层解耦
 */
class BirthInputViewModel : ViewModel() {

    /**
     * This is the single source of truth. Every mutator replaces the whole value with a modified
     * copy and never changes fields in place.
     */
    private val _uiState = MutableStateFlow(BirthInputUiState())
    val uiState: StateFlow<BirthInputUiState> = _uiState.asStateFlow()

    /**
     * Exposed for the UI to offer as choices. updateRelationshipType accepts any string and does
     * not check it against this list.
     */
    val relationshipTypes = listOf(
        "本人", "家人", "朋友", "伴侣", "同学", "同事", "客户", "名人", "其他" // 预设选项
    )

    /**
     * Runs once so birthPlaceDisplay shows the fallback text before any location is picked.
     */
    init {
        // 初始化数据
        updateLocationDisplay()
    }

    /**
     * 更新姓名
     */
    fun updateName(name: String) {
        _uiState.value = _uiState.value.copy(name = name)
        // Runs after the copy so that isFormValid is derived from the new name.
        validateForm()
    }

    /**
     * 更新性别
     */
    fun updateGender(gender: String) {
        _uiState.value = _uiState.value.copy(gender = gender)
        validateForm()
    }

    /**
     * 更新关系类型
     */
    fun updateRelationshipType(relationshipType: String) {
        _uiState.value = _uiState.value.copy(relationshipType = relationshipType)
        validateForm()
    }

    /**
     * 更新历法模式
     */
    fun updateLunarMode(isLunarMode: Boolean) {
        // Clearing selectedDate keeps a date from the other calendar from being reused, so the
        // form stays invalid until a new date is picked. selectedTime and the lunar fields are
        // kept.
        _uiState.value = _uiState.value.copy(
            isLunarMode = isLunarMode,
            selectedDate = null,
            birthTimeDisplay = "" // 清空显示，准备重新选择
        )
        validateForm()
    }

    /**
     * 显示日期时间选择器
     */
    fun showDateTimePicker(context: Context) {
        if (_uiState.value.isLunarMode) {
            showLunarDatePicker(context)
        } else {
            showDatePicker(context)
        }
    }

    /**
     * 显示公历日期选择器
     */
    private fun showDatePicker(context: Context) {
        // The method opens no picker itself. It raises showScrollablePicker, which the UI
        // observes, and the answer comes back through onScrollablePickerResult or
        // dismissScrollablePicker.
        val currentDate = _uiState.value.selectedDate ?: LocalDate.now()
        val currentTime = _uiState.value.selectedTime ?: LocalTime.now()
        val currentDateTime = LocalDateTime.of(currentDate, currentTime)

        // 这里我们需要回调到UI层来显示DateTimePicker
        // 通过状态变化来触发UI显示
        _uiState.value = _uiState.value.copy(
            showScrollablePicker = true
        )
    }

    /**
     * 显示农历日期选择器
     */
    private fun showLunarDatePicker(context: Context) {
        // A new dialog is built from the given Context on every call, and its listener writes
        // straight into this ViewModel's state.
        val lunarPicker = LunarDatePickerDialog(context)

        lunarPicker.setOnLunarDateSelectedListener(
            object : LunarDatePickerDialog.OnLunarDateSelectedListener {
                override fun onLunarDateSelected(year: Int, month: Int, day: Int, isLeapMonth: Boolean) {
                    // 保存农历日期
                    _uiState.value = _uiState.value.copy(
                        lunarYear = year,
                        lunarMonth = month,
                        lunarDay = day,
                        isLeapMonth = isLeapMonth
                    )

                    // 转换为阳历日期用于实际计算
                    val solarDate = com.example.aiprophet.util.LunarConverter
                        .lunarToLocalDate(year, month, day, isLeapMonth)
                    // selectedDate holds the solar equivalent so that generateChart can build a
                    // LocalDateTime. The lunar fields stay in state for the lunar display text.
                    _uiState.value = _uiState.value.copy(selectedDate = solarDate)

                    // 同样需要显示TimePicker
                    _uiState.value = _uiState.value.copy(showScrollablePicker = true)
                }
            }
        )

        lunarPicker.show()
    }

    /**
     * 处理日期时间选择结果
     */
    fun onScrollablePickerResult(dateTime: LocalDateTime) {
        // Date and time both come from the one picker result, and the flag is cleared in the same
        // copy so the picker closes.
        _uiState.value = _uiState.value.copy(
            selectedDate = dateTime.toLocalDate(),
            selectedTime = dateTime.toLocalTime(),
            showScrollablePicker = false
        )
        // Runs before validation. Both steps read the state that was just written.
        updateBirthTimeDisplay()
        validateForm()
    }

    /**
     * 关闭日期时间选择器
     */
    fun dismissScrollablePicker() {
        // Closes the picker and leaves any earlier date, time and display text as they were.
        _uiState.value = _uiState.value.copy(showScrollablePicker = false)
    }

    /**
     * 更新出生时间显示
     */
    private fun updateBirthTimeDisplay() {
        val currentState = _uiState.value
        val selectedDate = currentState.selectedDate
        val selectedTime = currentState.selectedTime

        // The text changes only when both date and time exist. Otherwise the previous text
        // remains, for example the empty text set by updateLunarMode.
        if (selectedDate != null && selectedTime != null) {
            val display = if (currentState.isLunarMode) {
                // 使用农历格式显示
                val leapStr = if (currentState.isLeapMonth) "闰" else ""
                val lunarMonths = arrayOf(
                    "正月", "二月", "三月", "四月", "五月", "六月",
                    "七月", "八月", "九月", "十月", "冬月", "腊月"
                )

                // lunarMonth must be between 1 and 12, or the array index throws. For example,
                // year 1990, month 1, not leap gives 一九九零年正月 followed by the day text from
                // LunarConverter.
                val lunarDateStr = "${getYearString(currentState.lunarYear)}年$leapStr${lunarMonths[currentState.lunarMonth - 1]}${LunarConverter.getChinaDayString(currentState.lunarDay)}"
                // Uses 24-hour time and drops seconds, so 08:30:15 is shown as 08:30.
                val timeStr = selectedTime.format(DateTimeFormatter.ofPattern("HH:mm"))
                "$lunarDateStr $timeStr"
            } else {
                // 使用公历格式显示
                val dateStr = selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                val timeStr = selectedTime.format(DateTimeFormatter.ofPattern("HH:mm"))
                "$dateStr $timeStr"
            }

            _uiState.value = _uiState.value.copy(birthTimeDisplay = display)
        }
    }

    /**
     * 获取年份的中文表示
     */
    fun getYearString(year: Int): String {
        // Spells each decimal digit on its own rather than as a place-value number, so 2024
        // becomes 二零二四. A negative year would throw at toInt on the '-' character.
        val yearStr = year.toString()
        val result = StringBuilder()
        for (char in yearStr) {
            result.append(getChineseNumber(char.toString().toInt()))
        }
        return result.toString()
    }

    /**
     * 获取数字的中文表示
     */
    private fun getChineseNumber(num: Int): String {
        // Only single digits 0 to 9 reach this when called from getYearString, so the empty
        // fallback is not hit there.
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

    /**
     * 显示位置选择器
     */
    fun showLocationPicker(fragmentManager: FragmentManager) {
        // The dialog is seeded with the current selection so that it can show it.
        val locationDialog = LocationPickerDialog.newInstance(_uiState.value.selectedLocation)
        locationDialog.setOnLocationSelectedListener { selectedLocation ->
            _uiState.value = _uiState.value.copy(selectedLocation = selectedLocation)
            // The display is refreshed before validating. Location does not affect isFormValid.
            updateLocationDisplay()
            validateForm()
        }
        locationDialog.show(fragmentManager, "LocationPicker")
    }

    /**
     * 更新位置显示
     */
    private fun updateLocationDisplay() {
        val location = _uiState.value.selectedLocation
        // Uses the same isComplete test that generateChart uses to choose between the real place
        // and the 未知 fallback.
        val displayText = if (location.isComplete()) {
            location.toDisplayString()
        } else {
            "中国" // 默认显示
        }
        _uiState.value = _uiState.value.copy(birthPlaceDisplay = displayText)
    }

    /**
     * 验证表单是否完整
     */
    private fun validateForm() {
        val currentState = _uiState.value
        // Only the name, which must not be blank or whitespace, the date and the time count.
        // Gender, relationship and location never block the form.
        val isValid = currentState.name.isNotBlank() &&
                currentState.selectedDate != null &&
                currentState.selectedTime != null

        _uiState.value = _uiState.value.copy(isFormValid = isValid)
    }

    /**
     * 生成命盘
     */
    fun generateChart(context: Context, onSuccess: (Bundle) -> Unit) {
        // A single snapshot is read here. The coroutine uses it even if the state changes
        // afterwards, and as a local val it allows the null checks below to smart-cast.
        val currentState = _uiState.value

        // 验证输入
        if (currentState.name.isBlank()) {
            Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show()
            return
        }

        if (currentState.selectedDate == null) {
            Toast.makeText(context, "请选择出生日期", Toast.LENGTH_SHORT).show()
            return
        }

        if (currentState.selectedTime == null) {
            Toast.makeText(context, "请选择出生时间", Toast.LENGTH_SHORT).show()
            return
        }

        // viewModelScope runs on the main dispatcher, so the Toast and onSuccess run on the main
        // thread. The work is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            try {
                // 创建LocalDateTime实例
                val birthDateTime = LocalDateTime.of(currentState.selectedDate, currentState.selectedTime)

                // 确定性别
                val gender = if (currentState.gender == "男") Gender.MALE else Gender.FEMALE

                // 创建出生地信息
                val birthPlace = if (currentState.selectedLocation.isComplete()) {
                    currentState.selectedLocation
                } else {
                    // An incomplete location is replaced by 未知 in all three fields, so the Bundle
                    // always carries a birthPlace.
                    LocationSelection("未知", "未知", "未知")
                }

                // 转换农历日期字符串
                val lunarDateStr = if (currentState.isLunarMode) {
                    val leapStr = if (currentState.isLeapMonth) "闰" else ""
                    val lunarMonths = arrayOf(
                        "正月", "二月", "三月", "四月", "五月", "六月",
                        "七月", "八月", "九月", "十月", "冬月", "腊月"
                    )
                    "${getYearString(currentState.lunarYear)}年$leapStr${lunarMonths[currentState.lunarMonth - 1]}${LunarConverter.getChinaDayString(currentState.lunarDay)}"
                } else {
                    // Calendar.set(year, month, day) leaves the current time-of-day fields in
                    // place. Its month is zero-based, hence the -1, so March, which has monthValue
                    // 3, becomes 2.
                    val calendar = Calendar.getInstance()
                    calendar.set(
                        currentState.selectedDate.year, currentState.selectedDate.monthValue - 1,
                        currentState.selectedDate.dayOfMonth
                    )
                    val lunarDate = LunarConverter.solarToLunar(calendar)
                    lunarDate.lunarDateString
                }

                // 准备传递的数据
                val bundle = Bundle().apply {
                    putString("name", currentState.name)
                    // Written as ISO-8601. 1990-01-27 at 08:30 becomes "1990-01-27T08:30", and
                    // seconds appear only when they are not zero.
                    putString("birthDateTime", birthDateTime.toString())
                    // putParcelable needs Gender and LocationSelection to be Parcelable. Only 男
                    // maps to MALE, and any other value, including an empty one, becomes FEMALE.
                    putParcelable("gender", gender)
                    putParcelable("birthPlace", birthPlace)
                    putString("relationshipType", currentState.relationshipType)
                    putBoolean("isLunarMode", currentState.isLunarMode)
                    putString("lunarDateStr", lunarDateStr)

                    // Both branches write the same four lunar keys, so readers can rely on them
                    // whatever isLunarMode is.
                    if (currentState.isLunarMode) {
                        putInt("lunarYear", currentState.lunarYear)
                        putInt("lunarMonth", currentState.lunarMonth)
                        putInt("lunarDay", currentState.lunarDay)
                        putBoolean("isLeapMonth", currentState.isLeapMonth)
                    } else {
                        // 公历模式，也需要计算农历信息
                        val calendar = Calendar.getInstance()
                        calendar.set(
                            currentState.selectedDate.year, currentState.selectedDate.monthValue - 1,
                            currentState.selectedDate.dayOfMonth
                        )
                        val lunarDate = LunarConverter.solarToLunar(calendar)
                        putInt("lunarYear", lunarDate.year)
                        putInt("lunarMonth", lunarDate.month)
                        putInt("lunarDay", lunarDate.day)
                        putBoolean("isLeapMonth", lunarDate.isLeapMonth)
                    }
                }

                // Called only when every step above succeeded.
                onSuccess(bundle)

            } catch (e: Exception) {
                // Any exception in the block, such as an out-of-range lunar month index, ends up
                // here. The user sees a short message and onSuccess is not called.
                Toast.makeText(context, "生成命盘失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
