/*
 * Picks a favorable element for a BaziChart from its day master's element and the counts returned
 * by chart.countElements(), then turns that pick into a Chinese description.
 * analyzeElementStrength passes those counts through unchanged. getElementRelationDescription
 * calls determineFavorableElement and compares its result with the two private lookup tables to
 * choose a message. The companion holds no state, so its functions can be called in any order.
 */
package com.example.aiprophet.util

import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziElement

/**
 * 八字分析工具类
 * 提供八字命盘的分析和计算功能
 */
class BaziAnalyzer {
    companion object {
        /**
         * 分析五行强弱
         * @param chart 八字命盘
         * @return 各个五行的数量统计
         */
        fun analyzeElementStrength(chart: BaziChart): Map<BaziElement, Int> {
            return chart.countElements()
        }
        
        /**
         * 判断命局喜用神
         * @param chart 八字命盘
         * @return 建议的喜用神
         */
        fun determineFavorableElement(chart: BaziChart): BaziElement {
            val dayMaster = chart.dayMaster
            val dayElement = dayMaster.element
            val elementCounts = chart.countElements()
            
            // 简化的喜用神判断逻辑
            val weakestElement = elementCounts.minByOrNull { it.value }?.key
            
            // A day-master element counted more than twice yields the element that controls it,
            // otherwise the one that generates it; a missing count is taken as 0. Example: WOOD
            // with 3 WOOD gives METAL, and WOOD with 2 WOOD gives WATER.
            return when (dayElement) {
                // 日主五行过旺（超过2个）时选择克制它的五行，否则选择生助它的五行
                BaziElement.WOOD -> if ((elementCounts[BaziElement.WOOD] ?: 0) > 2) BaziElement.METAL else BaziElement.WATER
                BaziElement.FIRE -> if ((elementCounts[BaziElement.FIRE] ?: 0) > 2) BaziElement.WATER else BaziElement.WOOD
                BaziElement.EARTH -> if ((elementCounts[BaziElement.EARTH] ?: 0) > 2) BaziElement.WOOD else BaziElement.FIRE
                BaziElement.METAL -> if ((elementCounts[BaziElement.METAL] ?: 0) > 2) BaziElement.FIRE else BaziElement.EARTH
                BaziElement.WATER -> if ((elementCounts[BaziElement.WATER] ?: 0) > 2) BaziElement.EARTH else BaziElement.METAL
            }
        }
        
        /**
         * 计算五行生克关系
         * @param chart 八字命盘
         * @return 生克关系描述
         */
        fun getElementRelationDescription(chart: BaziChart): String {
            val dayElement = chart.dayMaster.element
            val favorableElement = determineFavorableElement(chart)
            
            // The branches are tried in order, so equality with the day element is checked before
            // the lookups. Example: a WOOD day master with 3 WOOD gets METAL, which equals
            // getControllingElement(WOOD) and produces the 克制 message; with 1 WOOD it gets WATER
            // and the 生 message.
            return when {
                favorableElement == dayElement -> "命局平衡，五行协调"
                favorableElement == getGeneratingElement(dayElement) -> 
                    "命局需要${favorableElement.chineseName}来生${dayElement.chineseName}"
                favorableElement == getControllingElement(dayElement) -> 
                    "命局需要${favorableElement.chineseName}来克制过旺的${dayElement.chineseName}"
                else -> "命局需要${favorableElement.chineseName}来平衡五行"
            }
        }
        
        /**
         * 获取生我的五行
         */
        private fun getGeneratingElement(element: BaziElement): BaziElement {
            // These pairs match the fallback branch in determineFavorableElement; keep both in
            // step so the description agrees with the pick.
            return when (element) {
                BaziElement.WOOD -> BaziElement.WATER   // 水生木
                BaziElement.FIRE -> BaziElement.WOOD    // 木生火
                BaziElement.EARTH -> BaziElement.FIRE   // 火生土
                BaziElement.METAL -> BaziElement.EARTH  // 土生金
                BaziElement.WATER -> BaziElement.METAL  // 金生水
            }
        }
        
        /**
         * 获取克制的五行
         */
        private fun getControllingElement(element: BaziElement): BaziElement {
            return when (element) {
                BaziElement.WOOD -> BaziElement.METAL   // 金克木
                BaziElement.FIRE -> BaziElement.WATER   // 水克火
                BaziElement.EARTH -> BaziElement.WOOD   // 木克土
                BaziElement.METAL -> BaziElement.FIRE   // 火克金
                BaziElement.WATER -> BaziElement.EARTH  // 土克水
            }
        }
    }
}
