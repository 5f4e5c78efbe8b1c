/*
 * Converts between Gregorian and lunar dates through the 6tail library and renders lunar years and
 * days as Chinese numerals. solarToLunar separates the leap flag from the library's signed month.
 * lunarToLocalDate puts that sign back.
 */
package com.example.aiprophet.util

import com.nlf.calendar.I18n
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import java.time.LocalDate
import java.util.Calendar
import kotlin.math.abs

/**
 * 公历与农历互转（cn.6tail:lunar）
 */
object LunarConverter {

    /**
     * Indexed by digit value, so it maps single decimal digits only.
     */
    private val CHINESE_DIGITS = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /**
     * 农历日期
     */
    class LunarDate internal constructor(
        /** 农历年 */
        val year: Int,
        /** 农历月（1-12，闰月也为其月数） */
        val month: Int,
        /** 农历日（1-30） */
        val day: Int,
        /** 是否闰月 */
        val isLeapMonth: Boolean,
        /** 如 "一九九零年四月廿三" */
        val lunarDateString: String,
        /** 干支纪年，如 "庚午" */
        val cyclicalYear: String,
        /** 生肖，如 "马" */
        val animalYear: String
    ) {
        override fun toString(): String = lunarDateString
    }

    /**
     * 公历转农历（取 calendar 的年月日）
     */
    fun solarToLunar(calendar: Calendar): LunarDate {
        // Calendar.MONTH counts from 0, hence the +1. Any time of day held in calendar is ignored.
        val lunar = Solar.fromYmd(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        ).lunar
        // 6tail 以负数月表示闰月
        val month = abs(lunar.month)
        val leap = lunar.month < 0
        // The year is spelled digit by digit with no place words, so 1990 becomes 一九九零.
        val dateString = getChinaYearString(lunar.year) + "年" +
            lunar.monthInChinese + "月" + getChinaDayString(lunar.day)
        return LunarDate(lunar.year, month, lunar.day, leap,
            dateString, lunar.yearInGanZhi, lunar.yearShengXiao)
    }

    /**
     * 农历转公历
     * @param isLeap 是否闰月；该年无此闰月时抛出 IllegalArgumentException
     */
    fun lunarToLocalDate(year: Int, month: Int, day: Int, isLeap: Boolean): LocalDate {
        // A leap month is requested as a negative month, following the library's convention used
        // in solarToLunar.
        val solar = Lunar.fromYmd(year, if (isLeap) -month else month, day).solar
        return LocalDate.of(solar.year, solar.month, solar.day)
    }

    /**
     * 农历日的中文名：1 → "初一"，11 → "十一"，20 → "二十"，23 → "廿三"，30 → "三十"
     */
    fun getChinaDayString(day: Int): String {
        // 6tail 的名称表在 I18n 初始化后才是中文
        I18n.getLanguage()
        // day indexes the library's table directly, so a value past its end throws
        // ArrayIndexOutOfBoundsException.
        return LunarUtil.DAY[day]
    }

    private fun getChinaYearString(year: Int): String {
        val sb = StringBuilder()
        for (c in year.toString()) {
            sb.append(CHINESE_DIGITS[c - '0'])
        }
        return sb.toString()
    }
}
