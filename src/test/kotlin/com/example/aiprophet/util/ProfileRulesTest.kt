package com.example.aiprophet.util

import com.example.aiprophet.data.BaZi
import com.example.aiprophet.data.DiZhi
import com.example.aiprophet.data.TianGan
import com.example.aiprophet.service.IpLocationService
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

/** Rules behind the profile: today's ten god against the day master, and region names from the backup service. */
class ProfileRulesTest {

    private fun tenGod(dayGan: TianGan, date: LocalDate): String {
        val baZi = BaZi(TianGan.GENG, DiZhi.WU, TianGan.XIN, DiZhi.SI, dayGan, DiZhi.WU, TianGan.JIA, DiZhi.CHEN)
        return PersonalFateCalculator.generateEnhancedPersonalDailyLuck(baZi, date).personalShenSha.last().name
    }

    @Test
    fun todaysTenGodFollowsElementAndPolarity() {
        // a 甲 day, then a 丙 day two days on
        val jiaDay = generateSequence(LocalDate.of(2024, 1, 1)) { it.plusDays(1) }
            .first { LunarUtils.getGanZhiByGregorian(it).dayGan == TianGan.JIA }
        assertEquals("十神：劫财", tenGod(TianGan.YI, jiaDay))
        assertEquals("十神：伤官", tenGod(TianGan.YI, jiaDay.plusDays(2)))
        assertEquals("十神：正官", tenGod(TianGan.XIN, jiaDay.plusDays(2)))
        assertEquals("十神：食神", tenGod(TianGan.JIA, jiaDay.plusDays(2)))
        assertEquals("十神：正印", tenGod(TianGan.BING, jiaDay.plusDays(1)))
    }

    @Test
    fun backupRegionNamesMatchThePrimaryShortNames() {
        // the backup service has no IP parameter in its address, so its name rule is checked directly
        assertEquals(
            listOf("新疆", "广西", "宁夏", "内蒙古", "西藏", "广东", "北京", "香港"),
            listOf("新疆维吾尔自治区", "广西壮族自治区", "宁夏回族自治区", "内蒙古自治区", "西藏自治区", "广东省", "北京市", "香港特别行政区")
                .map { IpLocationService.shortRegionName(it) }
        )
    }
}
