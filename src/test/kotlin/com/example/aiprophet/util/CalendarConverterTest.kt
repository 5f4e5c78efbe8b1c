/*
 * Checks the chart calculation against known dates. These are the four pillars, the lunar date
 * text and the major-fortune pillars and ages for a 1990 birth, and the change of year and month
 * pillars at the exact 2024 立春 time. It also checks that a lunar date, a leap month included,
 * converts to the solar date that gives the same chart.
 */
package com.example.aiprophet.util

import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.Gender
import com.example.aiprophet.model.LocationSelection
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CalendarConverterTest {

    /**
     * Pillars in year, month, day, hour order, each as its two-character string.
     */
    private fun BaziChart.pillars() = listOf(yearPillar, monthPillar, dayPillar, hourPillar).map { it.toChineseString() }

    @Test
    fun solarBirthGivesPillarsLunarDateAndMajorFortunes() {
        val place = LocationSelection("广东省", "广州市", "天河区")
        val chart = CalendarConverter.calculateBaziChart(LocalDateTime.of(1990, 5, 17, 8, 30), Gender.MALE, birthPlace = place)

        // 8:30 falls in the 辰 hour (7:00 to 9:00), so the hour pillar has 辰 as its branch.
        assertEquals(listOf("庚午", "辛巳", "壬午", "甲辰"), chart.pillars())
        assertEquals("庚午年四月廿三 辰时", chart.lunarDate)
        assertEquals(place, chart.birthPlace)

        // 阳年男命顺行：从月柱辛巳的下一柱起；芒种 1990-06-06 在 19 天后，约 6 年 4 月起运
        val fortunes = chart.generateMajorFortuneWithYears(3)
        assertEquals(listOf("壬午", "癸未", "甲申"), fortunes.map { it.pillar.toChineseString() })
        // 19 days at three days a year makes about 6 years 4 months, so the first fortune starts
        // in 1990 + 6 = 1996, and each later one starts ten years after the one before.
        assertEquals(listOf(1996, 2006, 2016), fortunes.map { it.startYear })
        assertEquals(7, fortunes[0].startAge)
        // The first fortune covers ages 7 to 16, a span of ten years.
        assertEquals(16, fortunes[0].endAge)

        // 阳年女命逆行：从月柱的上一柱庚辰起
        val female = CalendarConverter.calculateBaziChart(chart.birthDateTime, Gender.FEMALE)
        assertEquals("庚辰", female.generateMajorFortunePillars(1)[0].toChineseString())
    }

    @Test
    fun yearAndMonthChangeAtTheExactLiChunTime() {
        // 2024 年立春在 2 月 4 日 16:26（北京时间）
        val terms = CalendarConverter.SolarTermCalculator().getLunarJieQisDateOfTheYear(2024)
        // The list starts at 小寒 in January, so index 2 is 立春 and index 22 is 大雪. Each message is
        // the term's own string, so a failure shows the computed time.
        assertTrue(terms[0], terms[0].startsWith("2024-01-06"))
        assertTrue(terms[2], terms[2].startsWith("2024-02-04 16:2"))
        assertTrue(terms[22], terms[22].startsWith("2024-12-06"))

        val before = CalendarConverter.calculateBaziChart(LocalDateTime.of(2024, 2, 4, 16, 0), Gender.MALE)
        // 16:00 and 17:00 lie on either side of 16:26, and both the year and the month pillars
        // change there, not at midnight or at the lunar new year.
        val after = CalendarConverter.calculateBaziChart(LocalDateTime.of(2024, 2, 4, 17, 0), Gender.MALE)
        assertEquals(listOf("癸卯", "乙丑"), before.pillars().take(2))
        assertEquals(listOf("甲辰", "丙寅"), after.pillars().take(2))
        // 农历仍在癸卯年腊月
        assertEquals("癸卯年腊月廿五 申时", before.lunarDate)
    }

    @Test
    fun lunarDateGivesTheSameChartAsItsSolarDate() {
        val solar = LunarConverter.lunarToLocalDate(1990, 4, 23, false)
        assertEquals(LocalDate.of(1990, 5, 17), solar)
        // Whole charts are compared with equals, so every field they hold must match, not just the
        // pillars.
        assertEquals(
            CalendarConverter.calculateBaziChart(LocalDateTime.of(1990, 5, 17, 8, 30), Gender.MALE),
            CalendarConverter.calculateBaziChart(solar.atTime(8, 30), Gender.MALE)
        )

        // 闰五月初一 ↔ 1990-06-23
        val leap = LunarConverter.lunarToLocalDate(1990, 5, 1, true)
        assertEquals(LocalDate.of(1990, 6, 23), leap)
        // Calendar months count from 0, so month 5 is June and this date is 1990-06-23.
        val lunar = LunarConverter.solarToLunar(Calendar.getInstance().apply { set(1990, 5, 23) })
        assertEquals(listOf(1990, 5, 1), listOf(lunar.year, lunar.month, lunar.day))
        assertTrue(lunar.isLeapMonth)
        // The year is written digit by digit in Chinese numerals.
        assertEquals("一九九零年闰五月初一", lunar.lunarDateString)
        assertEquals("庚午马", lunar.cyclicalYear + lunar.animalYear)
    }
}
