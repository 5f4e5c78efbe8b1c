/*
 * Classifies how a heavenly stem relates to an earthly branch by comparing their elements through
 * `generates` and `controls`, and separately looks up fixed named stem-branch pairs.
 * `getPowerRelation` runs `isSameElement`, `isShengRelation` and `isKeRelation` in that order,
 * then uses the direction of the relation to choose a descriptive Chinese phrase. The object keeps
 * no state, so its methods can be called in any order.
 */
package com.example.aiprophet.model

/**
 * 天干地支组合关系分析
 */
object GanZhiCombinationRelations {
    // 判断天干地支是否为相生关系
    fun isShengRelation(gan: HeavenlyStem, zhi: EarthlyBranch): Boolean {
        val zhiElement = zhi.element

        // Checks both directions, so the result is true whether the stem feeds the branch or the
        // branch feeds the stem; for example, WOOD with FIRE and FIRE with WOOD both give true.
        return gan.element.generates(zhiElement) || zhiElement.generates(gan.element)
    }

    // 判断天干地支是否为克破关系
    fun isKeRelation(gan: HeavenlyStem, zhi: EarthlyBranch): Boolean {
        val zhiElement = zhi.element

        // Symmetric like the generating test: METAL against WOOD is true whichever side holds
        // METAL.
        return gan.element.controls(zhiElement) || zhiElement.controls(gan.element)
    }

    // 判断天干地支组合的特殊关系
    fun getSpecialRelation(gan: HeavenlyStem, zhi: EarthlyBranch): String? {
        // Matches exact stem-branch pairs only, and each listed pair appears once, so the first
        // match is the only match. Any unlisted pair returns null, even when its elements are
        // related.
        return when {
            // 甲禄在寅
            gan == HeavenlyStem.JIA && zhi == EarthlyBranch.YIN -> "甲禄在寅"
            // 乙禄在卯
            gan == HeavenlyStem.YI && zhi == EarthlyBranch.MAO -> "乙禄在卯"
            // 丙禄在巳
            gan == HeavenlyStem.BING && zhi == EarthlyBranch.SI -> "丙禄在巳"
            // 丁禄在午
            gan == HeavenlyStem.DING && zhi == EarthlyBranch.WU -> "丁禄在午"
            // 戊禄在巳
            gan == HeavenlyStem.WU && zhi == EarthlyBranch.SI -> "戊禄在巳"
            // 己禄在午
            gan == HeavenlyStem.JI && zhi == EarthlyBranch.WU -> "己禄在午"
            // 庚禄在申
            gan == HeavenlyStem.GENG && zhi == EarthlyBranch.SHEN -> "庚禄在申"
            // 辛禄在酉
            gan == HeavenlyStem.XIN && zhi == EarthlyBranch.YOU -> "辛禄在酉"
            // 壬禄在亥
            gan == HeavenlyStem.REN && zhi == EarthlyBranch.HAI -> "壬禄在亥"
            // 癸禄在子
            gan == HeavenlyStem.GUI && zhi == EarthlyBranch.ZI -> "癸禄在子"
            // 甲刃在卯
            gan == HeavenlyStem.JIA && zhi == EarthlyBranch.MAO -> "甲刃在卯"
            // 丙刃在午
            gan == HeavenlyStem.BING && zhi == EarthlyBranch.WU -> "丙刃在午"
            // 戊刃在午
            gan == HeavenlyStem.WU && zhi == EarthlyBranch.WU -> "戊刃在午"
            // 庚刃在酉
            gan == HeavenlyStem.GENG && zhi == EarthlyBranch.YOU -> "庚刃在酉"
            // 壬刃在子
            gan == HeavenlyStem.REN && zhi == EarthlyBranch.ZI -> "壬刃在子"
            // 丁亥：正印坐绝
            gan == HeavenlyStem.DING && zhi == EarthlyBranch.HAI -> "正印坐绝"
            // 甲申：七杀坐绝
            gan == HeavenlyStem.JIA && zhi == EarthlyBranch.SHEN -> "七杀坐绝"
            else -> null
        }
    }

    // 判断天干地支是否同五行
    fun isSameElement(gan: HeavenlyStem, zhi: EarthlyBranch): Boolean {
        return gan.element == zhi.element
    }

    // 判断天干地支组合的力量
    fun getPowerRelation(gan: HeavenlyStem, zhi: EarthlyBranch): String {
        // Same element is tested first because an element neither generates nor controls itself.
        // For two distinct elements only one of the four directional tests can hold, so each inner
        // if only has to pick the direction. Example: stem WOOD with branch FIRE passes
        // `isShengRelation`, and WOOD generates FIRE, giving 天干生地支，向下发力.
        return when {
            isSameElement(gan, zhi) -> "干支同气，力量集中"
            isShengRelation(gan, zhi) -> {
                if (gan.element.generates(zhi.element)) "天干生地支，向下发力"
                else "地支生天干，向上助力"
            }

            // Reached only when the elements differ and neither generates the other. Example: stem
            // WOOD over branch METAL fails the inner `controls` test and gives 地支克天干，根基不稳.
            isKeRelation(gan, zhi) -> {
                if (gan.element.controls(zhi.element)) "天干克地支，力量受阻"
                else "地支克天干，根基不稳"
            }

            else -> "干支相对独立，各自发展"
        }
    }
}
