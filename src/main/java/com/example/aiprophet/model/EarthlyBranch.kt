/*
 * Enumerates the twelve branches with their character, element and ordered hidden stems, and every
 * method is a fixed lookup on those constants. The hidden-stem helpers read positions in
 * hiddenStems, so the order of that list decides which stem counts as main, middle or last.
 */
package com.example.aiprophet.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class EarthlyBranch(
    val chinese: String,
    val element: BaziElement,
    val hiddenStems: List<HeavenlyStem>
) : Parcelable {
    ZI("子", BaziElement.WATER, listOf(HeavenlyStem.GUI)),
    CHOU("丑", BaziElement.EARTH, listOf(HeavenlyStem.JI, HeavenlyStem.GUI, HeavenlyStem.XIN)),
    YIN("寅", BaziElement.WOOD, listOf(HeavenlyStem.JIA, HeavenlyStem.BING, HeavenlyStem.WU)),
    MAO("卯", BaziElement.WOOD, listOf(HeavenlyStem.YI)),
    CHEN("辰", BaziElement.EARTH, listOf(HeavenlyStem.WU, HeavenlyStem.YI, HeavenlyStem.GUI)),
    SI("巳", BaziElement.FIRE, listOf(HeavenlyStem.BING, HeavenlyStem.GENG, HeavenlyStem.WU)),
    WU("午", BaziElement.FIRE, listOf(HeavenlyStem.DING, HeavenlyStem.JI)),
    WEI("未", BaziElement.EARTH, listOf(HeavenlyStem.JI, HeavenlyStem.DING, HeavenlyStem.YI)),
    SHEN("申", BaziElement.METAL, listOf(HeavenlyStem.GENG, HeavenlyStem.REN, HeavenlyStem.WU)),
    YOU("酉", BaziElement.METAL, listOf(HeavenlyStem.XIN)),
    XU("戌", BaziElement.EARTH, listOf(HeavenlyStem.WU, HeavenlyStem.XIN, HeavenlyStem.DING)),
    HAI("亥", BaziElement.WATER, listOf(HeavenlyStem.REN, HeavenlyStem.JIA));

    /**
     * True means yang. The yang branches are every second entry in declaration order, starting
     * from ZI.
     */
    val yinYang: Boolean
        get() = when (this) {
            ZI, YIN, CHEN, WU, SHEN, XU -> true  // 阳支
            CHOU, MAO, SI, WEI, YOU, HAI -> false  // 阴支
        }

    val isYang: Boolean get() = yinYang
    val isYin: Boolean get() = !yinYang

    /**
     * The check is symmetric: each branch names one partner whose own case names it back, so
     * a.isCompatible(b) equals b.isCompatible(a), and it never holds when a == b.
     */
    fun isCompatible(other: EarthlyBranch): Boolean {
        return when (this) {
            ZI -> other == CHOU
            YIN -> other == HAI
            CHEN -> other == YOU
            WU -> other == WEI
            SHEN -> other == SI
            XU -> other == MAO
            CHOU -> other == ZI
            MAO -> other == XU
            SI -> other == SHEN
            WEI -> other == WU
            YOU -> other == CHEN
            HAI -> other == YIN
        }
    }

    /**
     * This has the same shape as isCompatible, but pairs each branch with the one six places away
     * in declaration order, e.g. ZI (0) with WU (6).
     */
    fun isConflicting(other: EarthlyBranch): Boolean {
        return when (this) {
            ZI -> other == WU
            YIN -> other == SHEN
            CHEN -> other == XU
            WU -> other == ZI
            SHEN -> other == YIN
            XU -> other == CHEN
            CHOU -> other == WEI
            MAO -> other == YOU
            SI -> other == HAI
            WEI -> other == CHOU
            YOU -> other == MAO
            HAI -> other == SI
        }
    }

    // 获取藏干及其权重
    fun getHiddenStemWeights(): Map<HeavenlyStem, Double> {
        // The weights follow list position and always sum to 1.0. For example, YIN gives JIA 0.6,
        // BING 0.3 and WU 0.1, while WU gives DING 0.9 and JI 0.1. Any other list length yields an
        // empty map.
        return when (hiddenStems.size) {
            1 -> mapOf(hiddenStems[0] to 1.0)
            2 -> mapOf(
                hiddenStems[0] to 0.9,  // 主气90%
                hiddenStems[1] to 0.1   // 剩余10%
            )
            3 -> mapOf(
                hiddenStems[0] to 0.6,  // 主气60%
                hiddenStems[1] to 0.3,  // 中气30%
                hiddenStems[2] to 0.1   // 余气10%
            )
            else -> emptyMap()
        }
    }

    // 便捷访问方法
    fun getMainHiddenStem(): HeavenlyStem? = hiddenStems.firstOrNull()
    fun getMiddleHiddenStem(): HeavenlyStem? = if (hiddenStems.size >= 3) hiddenStems[1] else null
    /**
     * For a two-stem branch the last stem is the second one, e.g. HAI gives JIA. Single-stem
     * branches give null.
     */
    fun getLastHiddenStem(): HeavenlyStem? = if (hiddenStems.size >= 2) hiddenStems.last() else null

    companion object {
        /**
         * Linear search that must match the whole string; it returns null when no branch has that
         * character.
         */
        fun fromChinese(chinese: String): EarthlyBranch? {
            return values().find { it.chinese == chinese }
        }
    }
}
