/*
 * Holds the branch relation tables as unordered sets and answers membership questions about two or
 * three branches. Each test builds a set from its arguments and compares it with the table
 * entries, so argument order never matters, and a repeated argument shrinks the set. The element
 * lookups at the end repeat the sanHe and liuHe pairings inside when branches, so those tables and
 * branches must be edited together. liuChong and liuHe hold the same pairs as
 * EarthlyBranch.isConflicting and isCompatible.
 */
package com.example.aiprophet.model

object EarthlyBranchRelations {
    private val liuChong = setOf(
        setOf(EarthlyBranch.ZI, EarthlyBranch.WU),
        setOf(EarthlyBranch.CHOU, EarthlyBranch.WEI),
        setOf(EarthlyBranch.YIN, EarthlyBranch.SHEN),
        setOf(EarthlyBranch.MAO, EarthlyBranch.YOU),
        setOf(EarthlyBranch.CHEN, EarthlyBranch.XU),
        setOf(EarthlyBranch.SI, EarthlyBranch.HAI)
    )
    private val liuHe = setOf(
        setOf(EarthlyBranch.ZI, EarthlyBranch.CHOU),
        setOf(EarthlyBranch.YIN, EarthlyBranch.HAI),
        setOf(EarthlyBranch.MAO, EarthlyBranch.XU),
        setOf(EarthlyBranch.CHEN, EarthlyBranch.YOU),
        setOf(EarthlyBranch.SI, EarthlyBranch.SHEN),
        setOf(EarthlyBranch.WU, EarthlyBranch.WEI)
    )
    /**
     * The four triads cover all twelve branches exactly once.
     */
    private val sanHe = setOf(
        setOf(EarthlyBranch.SHEN, EarthlyBranch.ZI, EarthlyBranch.CHEN),  // 水局
        setOf(EarthlyBranch.HAI, EarthlyBranch.MAO, EarthlyBranch.WEI),    // 木局
        setOf(EarthlyBranch.YIN, EarthlyBranch.WU, EarthlyBranch.XU),      // 火局
        setOf(EarthlyBranch.SI, EarthlyBranch.YOU, EarthlyBranch.CHOU)     // 金局
    )
    /**
     * This table mixes two triads with one pair, and isSanXing and isFullSanXing tell them apart
     * by size.
     */
    private val sanXing = setOf(
        setOf(EarthlyBranch.YIN, EarthlyBranch.SI, EarthlyBranch.SHEN),
        setOf(EarthlyBranch.CHOU, EarthlyBranch.WEI, EarthlyBranch.XU),
        setOf(EarthlyBranch.ZI, EarthlyBranch.MAO)  // 无礼之刑
    )
    private val ziXing = setOf(
        EarthlyBranch.CHEN, EarthlyBranch.WU,
        EarthlyBranch.YOU, EarthlyBranch.HAI
    )
    private val liuHai = setOf(
        setOf(EarthlyBranch.ZI, EarthlyBranch.WEI),
        setOf(EarthlyBranch.CHOU, EarthlyBranch.WU),
        setOf(EarthlyBranch.YIN, EarthlyBranch.SI),
        setOf(EarthlyBranch.MAO, EarthlyBranch.CHEN),
        setOf(EarthlyBranch.SHEN, EarthlyBranch.HAI),
        setOf(EarthlyBranch.YOU, EarthlyBranch.XU)
    )

    /**
     * 判断两地支是否相冲
     */
    fun isLiuChong(a: EarthlyBranch, b: EarthlyBranch): Boolean {
        // Set equality ignores order. When a == b the set has one member, matches no pair, and the
        // result is false.
        return liuChong.any { it == setOf(a, b) }
    }

    /**
     * 判断两地支是否相合
     */
    fun isLiuHe(a: EarthlyBranch, b: EarthlyBranch): Boolean {
        return liuHe.any { it == setOf(a, b) }
    }

    /**
     * 判断两地支是否在三合局中（部分合局）
     */
    fun isSanHePartial(a: EarthlyBranch, b: EarthlyBranch): Boolean {
        // Because every branch lies in one triad, passing the same branch twice returns true, e.g.
        // (ZI, ZI) via the water triad.
        return sanHe.any { it.contains(a) && it.contains(b) }
    }

    /**
     * 判断三个地支是否构成完整三合局
     */
    fun isFullSanHe(a: EarthlyBranch, b: EarthlyBranch, c: EarthlyBranch): Boolean {
        return sanHe.any { it == setOf(a, b, c) }
    }

    /**
     * 判断两地支是否相刑
     */
    fun isSanXing(a: EarthlyBranch, b: EarthlyBranch): Boolean {
        // A pair must match exactly, while any two members of a triad count. For example, (YIN,
        // SHEN) is true but (ZI, ZI) is false.
        return sanXing.any {
            when (it.size) {
                2 -> setOf(a, b) == it // 双刑
                3 -> it.containsAll(setOf(a, b)) // 三刑（部分）
                else -> false
            }
        }
    }

    /**
     * 判断三个地支是否构成完整三刑
     */
    fun isFullSanXing(a: EarthlyBranch, b: EarthlyBranch, c: EarthlyBranch): Boolean {
        // Only the three-member groups can match, so ZI and MAO never count as a full set here.
        return sanXing.any { it.size == 3 && it == setOf(a, b, c) }
    }

    /**
     * 判断地支是否自刑
     */
    fun isZiXing(a: EarthlyBranch): Boolean {
        return ziXing.contains(a)
    }

    /**
     * 判断两地支是否相害
     */
    fun isLiuHai(a: EarthlyBranch, b: EarthlyBranch): Boolean {
        return liuHai.any { it == setOf(a, b) }
    }

    /**
     * 三个地支构成完整三合局时返回对应五行
     */
    fun getSanHeElement(a: EarthlyBranch, b: EarthlyBranch, c: EarthlyBranch): BaziElement? {
        return when (setOf(a, b, c)) {
            setOf(EarthlyBranch.SHEN, EarthlyBranch.ZI, EarthlyBranch.CHEN) -> BaziElement.WATER
            setOf(EarthlyBranch.HAI, EarthlyBranch.MAO, EarthlyBranch.WEI) -> BaziElement.WOOD
            setOf(EarthlyBranch.YIN, EarthlyBranch.WU, EarthlyBranch.XU) -> BaziElement.FIRE
            setOf(EarthlyBranch.SI, EarthlyBranch.YOU, EarthlyBranch.CHOU) -> BaziElement.METAL
            else -> null
        }
    }

    /**
     * 两地支六合时返回合化五行
     */
    fun getLiuHeElement(a: EarthlyBranch, b: EarthlyBranch): BaziElement? {
        // MAO–XU and WU–WEI both map to FIRE. Equal arguments give a one-member set and fall
        // through to null.
        return when (setOf(a, b)) {
            setOf(EarthlyBranch.ZI, EarthlyBranch.CHOU) -> BaziElement.EARTH
            setOf(EarthlyBranch.YIN, EarthlyBranch.HAI) -> BaziElement.WOOD
            setOf(EarthlyBranch.MAO, EarthlyBranch.XU) -> BaziElement.FIRE
            setOf(EarthlyBranch.CHEN, EarthlyBranch.YOU) -> BaziElement.METAL
            setOf(EarthlyBranch.SI, EarthlyBranch.SHEN) -> BaziElement.WATER
            setOf(EarthlyBranch.WU, EarthlyBranch.WEI) -> BaziElement.FIRE
            else -> null
        }
    }
}
