/*
 * Turns a Gregorian date into the year, month and day stem–branch pairs of a FlowCalendar and into
 * a display string. getGanZhiByGregorian runs CalendarConverter.calculateBaziChart at midnight of
 * the date. It then maps each pillar's model enums onto the same-named TianGan and DiZhi
 * constants. getLunarDateString formats that result.
 */
package com.example.aiprophet.util

import com.example.aiprophet.data.DiZhi
import com.example.aiprophet.data.FlowCalendar
import com.example.aiprophet.data.TianGan
import com.example.aiprophet.model.Gender

import java.time.LocalDate

/**
 * 农历工具类，用于处理农历相关的计算
 */
object LunarUtils {
    
    /**
     * 根据阳历日期获取对应的农历流年信息
     * @param date 阳历日期
     * @return FlowCalendar 流年信息
     */
    fun getGanZhiByGregorian(date: LocalDate): FlowCalendar {
        // 使用CalendarConverter计算农历信息
        val dateTime = date.atStartOfDay()
        // Only the year, month and day pillars of the returned chart are used below, and the time
        // is fixed at 00:00 of the given date.
        val baziChart = CalendarConverter.calculateBaziChart(dateTime, Gender.MALE) // 性别参数在这里不重要
        
        // 转换 HeavenlyStem 到 TianGan
        val yearGan = convertHeavenlyStemToTianGan(baziChart.yearPillar.stem)
        // The six values are passed to FlowCalendar positionally: year, month, then day, with the
        // stem before the branch. They must keep the order of its constructor parameters.
        val yearZhi = convertEarthlyBranchToDiZhi(baziChart.yearPillar.branch)
        val monthGan = convertHeavenlyStemToTianGan(baziChart.monthPillar.stem)
        val monthZhi = convertEarthlyBranchToDiZhi(baziChart.monthPillar.branch)
        val dayGan = convertHeavenlyStemToTianGan(baziChart.dayPillar.stem)
        val dayZhi = convertEarthlyBranchToDiZhi(baziChart.dayPillar.branch)
        
        // 使用年、月、日的干支作为流年参数
        return FlowCalendar(
            yearGan,
            yearZhi,
            monthGan,
            monthZhi,
            dayGan,
            dayZhi
        )
    }
    
    /**
     * 将HeavenlyStem转换为TianGan
     */
    private fun convertHeavenlyStemToTianGan(heavenlyStem: com.example.aiprophet.model.HeavenlyStem): TianGan {
        // A when over an enum with no else must name every constant. A new HeavenlyStem constant,
        // or a renamed TianGan one, stops this from compiling until the mapping is updated.
        return when (heavenlyStem) {
            com.example.aiprophet.model.HeavenlyStem.JIA -> TianGan.JIA
            com.example.aiprophet.model.HeavenlyStem.YI -> TianGan.YI
            com.example.aiprophet.model.HeavenlyStem.BING -> TianGan.BING
            com.example.aiprophet.model.HeavenlyStem.DING -> TianGan.DING
            com.example.aiprophet.model.HeavenlyStem.WU -> TianGan.WU
            com.example.aiprophet.model.HeavenlyStem.JI -> TianGan.JI
            com.example.aiprophet.model.HeavenlyStem.GENG -> TianGan.GENG
            com.example.aiprophet.model.HeavenlyStem.XIN -> TianGan.XIN
            com.example.aiprophet.model.HeavenlyStem.REN -> TianGan.REN
            com.example.aiprophet.model.HeavenlyStem.GUI -> TianGan.GUI
        }
    }
    
    /**
     * 将EarthlyBranch转换为DiZhi
     */
    private fun convertEarthlyBranchToDiZhi(earthlyBranch: com.example.aiprophet.model.EarthlyBranch): DiZhi {
        // The twelve branches map by name in the same way, so any new EarthlyBranch constant is a
        // compile error here rather than a runtime gap.
        return when (earthlyBranch) {
            com.example.aiprophet.model.EarthlyBranch.ZI -> DiZhi.ZI
            com.example.aiprophet.model.EarthlyBranch.CHOU -> DiZhi.CHOU
            com.example.aiprophet.model.EarthlyBranch.YIN -> DiZhi.YIN
            com.example.aiprophet.model.EarthlyBranch.MAO -> DiZhi.MAO
            com.example.aiprophet.model.EarthlyBranch.CHEN -> DiZhi.CHEN
            com.example.aiprophet.model.EarthlyBranch.SI -> DiZhi.SI
            com.example.aiprophet.model.EarthlyBranch.WU -> DiZhi.WU
            com.example.aiprophet.model.EarthlyBranch.WEI -> DiZhi.WEI
            com.example.aiprophet.model.EarthlyBranch.SHEN -> DiZhi.SHEN
            com.example.aiprophet.model.EarthlyBranch.YOU -> DiZhi.YOU
            com.example.aiprophet.model.EarthlyBranch.XU -> DiZhi.XU
            com.example.aiprophet.model.EarthlyBranch.HAI -> DiZhi.HAI
        }
    }
    
    /**
     * 获取指定日期的农历字符串
     */
    fun getLunarDateString(date: LocalDate): String {
        // The full conversion is recomputed on every call; nothing is cached.
        val flowCalendar = getGanZhiByGregorian(date)
        // Gives the year pair plus 年, the month pair plus 月 and the day pair plus 日, each pair
        // being the stem's then the branch's chinese text, with no separators.
        return "${flowCalendar.yearGan.chinese}${flowCalendar.yearZhi.chinese}年" +
               "${flowCalendar.monthGan.chinese}${flowCalendar.monthZhi.chinese}月" +
               "${flowCalendar.dayGan.chinese}${flowCalendar.dayZhi.chinese}日"
    }
}
