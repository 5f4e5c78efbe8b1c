/*
 * Checks the compatibility score and text for day stems in each direction of 生 and 克, and for two
 * charts with the same zodiac animal. Each chart is built at noon of a date whose day stem the
 * test asserts first.
 */
package com.example.aiprophet.util

import com.example.aiprophet.model.Gender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDateTime

/** Day-stem 生/克 direction (text and score) and the same-zodiac text. */
class BaziCompatibilityAnalyzerTest {
    private fun chart(y: Int, m: Int, d: Int) = CalendarConverter.calculateBaziChart(LocalDateTime.of(y, m, d, 12, 0), Gender.MALE)

    @Test
    fun dayStemDirectionAndSameZodiac() {
        val ren = chart(1990, 5, 17)   // 壬 day, 马
        val geng = chart(1992, 3, 5)   // 庚 day, 猴
        val geng90 = chart(1990, 5, 15) // 庚 day, 马
        val jia90 = chart(1990, 5, 19)  // 甲 day, 马
        // The stems are asserted first, so a change in the calendar code shows up here and not as
        // a wrong score below.
        assertEquals(listOf("壬", "庚", "庚", "甲"), listOf(ren, geng, geng90, jia90).map { it.dayPillar.stem.chinese })

        val a = BaziCompatibilityAnalyzer.analyzeCompatibility(geng, ren)
        assertEquals(20, a.details["日干关系"])   // gan1生gan2
        assertTrue(a.getCharacterAnalysis().contains("庚生壬（金生水），主动付出"))
        // The score depends on order: 庚 first and 壬 second scores 20, while the same pair swapped
        // scores 15.
        assertEquals(15, BaziCompatibilityAnalyzer.analyzeCompatibility(ren, geng).details["日干关系"])

        val k = BaziCompatibilityAnalyzer.analyzeCompatibility(jia90, geng90)
        assertEquals(0, k.details["日干关系"])    // gan2克gan1
        val text = k.getCharacterAnalysis()
        assertTrue(text, text.contains("庚克甲（金克木），需平衡压力"))
        // Swapped, the first stem 庚 controls the second, 甲, and this scores 5 against the 0 above.
        assertEquals(5, BaziCompatibilityAnalyzer.analyzeCompatibility(geng90, jia90).details["日干关系"])
        assertTrue(text, text.contains("相同生肖") && !text.contains("三合生肖"))
        // Both 1990 charts are 马 years, so the zodiac part scores 8.
        assertEquals(8, k.details["生肖合冲"])
    }
}
