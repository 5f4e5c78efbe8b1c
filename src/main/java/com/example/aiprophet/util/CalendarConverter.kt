/*
 * Turns a Gregorian birth time into a BaziChart. The 6tail library converts the time to a lunar
 * date and its eight characters. pillar then maps each stem and branch name to the app's enums.
 * The nested SolarTermCalculator reads the year's solar term moments from the same library.
 */
package com.example.aiprophet.util

import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziPillar
import com.example.aiprophet.model.EarthlyBranch
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.HeavenlyStem
import com.example.aiprophet.model.LocationSelection
import com.example.aiprophet.model.PillarType
import com.nlf.calendar.LunarYear
import com.nlf.calendar.Solar
import java.time.LocalDateTime

/**
 * 历法转换工具：公历出生时间 → 八字四柱与农历日期
 *
 * 历法计算（农历、节气时刻、干支）由 cn.6tail:lunar 完成：
 * 年柱以立春时刻为界，月柱以各"节"的时刻为界，日柱在 0 点换日。
 */
object CalendarConverter {

    /**
     * 排八字
     * @param dateTime 出生时间（北京时间）
     * @param gender 性别
     * @param birthPlace 出生地，为 null 时使用空地点
     * @return 四柱与农历日期，如 "庚午年四月廿三 辰时"
     */
    fun calculateBaziChart(
        dateTime: LocalDateTime,
        gender: Gender,
        birthPlace: LocationSelection? = LocationSelection()
    ): BaziChart {
        // The LocalDateTime fields are passed through as they are, with no zone conversion, so the
        // caller must already supply Beijing wall time. For 1990-05-17 08:30 the four pillars come
        // out as 庚午 辛巳 壬午 甲辰.
        val lunar = Solar.fromYmdHms(
            dateTime.year, dateTime.monthValue, dateTime.dayOfMonth,
            dateTime.hour, dateTime.minute, dateTime.second
        ).lunar
        val eightChar = lunar.eightChar

        // 农历日期：干支年 + 农历月日 + 时辰，闰月为 "闰四月"
        val lunarDate = "${lunar.yearInGanZhi}年${lunar.monthInChinese}月${lunar.dayInChinese} ${lunar.timeZhi}时"

        // An explicit null birthPlace is replaced by an empty LocationSelection, the same value
        // the default argument gives.
        return BaziChart(
            yearPillar = pillar(eightChar.yearGan, eightChar.yearZhi, PillarType.YEAR),
            monthPillar = pillar(eightChar.monthGan, eightChar.monthZhi, PillarType.MONTH),
            dayPillar = pillar(eightChar.dayGan, eightChar.dayZhi, PillarType.DAY),
            hourPillar = pillar(eightChar.timeGan, eightChar.timeZhi, PillarType.HOUR),
            birthDateTime = dateTime,
            gender = gender,
            lunarDate = lunarDate,
            birthPlace = birthPlace ?: LocationSelection()
        )
    }

    /**
     * The !! means any name the enums don't recognise ends in a NullPointerException instead of
     * producing a partial chart.
     */
    private fun pillar(stem: String, branch: String, type: PillarType): BaziPillar {
        return BaziPillar(
            stem = HeavenlyStem.fromChinese(stem)!!,
            branch = EarthlyBranch.fromChinese(branch)!!,
            type = type
        )
    }

    /**
     * 节气计算
     */
    open class SolarTermCalculator {
        /**
         * 某公历年的 24 节气时刻（北京时间，"yyyy-MM-dd HH:mm:ss"）
         * 顺序：小寒、大寒、立春、雨水 …… 大雪、冬至；偶数下标为"节"
         */
        fun getLunarJieQisDateOfTheYear(year: Int): Array<String> {
            // getJieQiJulianDays 从上一年大雪、冬至开始，下标 2 起为本年小寒，下标 25 为本年冬至
            return LunarYear.fromYear(year).jieQiJulianDays
                .subList(2, 26)
                .map { Solar.fromJulianDay(it).toYmdHms() }
                .toTypedArray()
        }
    }

    /**
     * 节气计算（与 SolarTermCalculator 相同）
     */
    class SolarTerm : SolarTermCalculator()
}
