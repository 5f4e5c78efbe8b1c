/*
 * Answers pairwise questions about two stems: whether they combine, whether they clash, whether
 * the first stem's element controls the second's, and which element a combining pair produces.
 * Pairs are compared as unordered two-element sets, so argument order does not matter for
 * combining or clashing, while the control check is directional.
 */
package com.example.aiprophet.model

/**
 * 天干关系系统
 */
object HeavenlyStemRelations {
    
    /**
     * 天干合，化（与其他天干产生合化）
     */
    private val heCombinations = setOf(
        setOf(HeavenlyStem.JIA, HeavenlyStem.JI),       // 甲己合土
        setOf(HeavenlyStem.YI, HeavenlyStem.GENG),      // 乙庚合金
        setOf(HeavenlyStem.BING, HeavenlyStem.XIN),     // 丙辛合水
        setOf(HeavenlyStem.DING, HeavenlyStem.REN),     // 丁壬合木
        setOf(HeavenlyStem.WU, HeavenlyStem.GUI)        // 戊癸合火
    )
    
    /**
     * 天干冲
     */
    private val chongCombinations = setOf(
        setOf(HeavenlyStem.JIA, HeavenlyStem.GENG),     // 甲庚冲
        setOf(HeavenlyStem.YI, HeavenlyStem.XIN),       // 乙辛冲
        setOf(HeavenlyStem.BING, HeavenlyStem.REN),     // 丙壬冲
        setOf(HeavenlyStem.DING, HeavenlyStem.GUI)      // 丁癸冲
    )
    
    /**
     * 检查两个天干是否相合
     */
    fun isHeRelation(a: HeavenlyStem, b: HeavenlyStem): Boolean {
        // Building setOf(a, b) makes (JI, JIA) match the same entry as (JIA, JI). Passing the same
        // stem twice gives a one-element set that matches no pair, so the result is false.
        return heCombinations.any { setOf(a, b) == it }
    }
    
    /**
     * 检查两个天干是否相冲
     */
    fun isChongRelation(a: HeavenlyStem, b: HeavenlyStem): Boolean {
        return chongCombinations.any { setOf(a, b) == it }
    }
    
    /**
     * 检查两个天干是否五行相克
     */
    fun isKeRelation(a: HeavenlyStem, b: HeavenlyStem): Boolean {
        // This check is directional: isKeRelation(a, b) and isKeRelation(b, a) can differ,
        // depending on BaziElement.controls.
        return a.element.controls(b.element)
    }
    
    /**
     * 获取相合所化的五行
     */
    fun getHeElement(a: HeavenlyStem, b: HeavenlyStem): BaziElement? {
        // Repeats the pairs of heCombinations with their produced element. It returns null for
        // every pair that isHeRelation rejects, so the two lists must be kept in step.
        return when (setOf(a, b)) {
            setOf(HeavenlyStem.JIA, HeavenlyStem.JI) -> BaziElement.EARTH
            setOf(HeavenlyStem.YI, HeavenlyStem.GENG) -> BaziElement.METAL
            setOf(HeavenlyStem.BING, HeavenlyStem.XIN) -> BaziElement.WATER
            setOf(HeavenlyStem.DING, HeavenlyStem.REN) -> BaziElement.WOOD
            setOf(HeavenlyStem.WU, HeavenlyStem.GUI) -> BaziElement.FIRE
            else -> null
        }
    }
}
