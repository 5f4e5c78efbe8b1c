package com.example.aiprophet.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 八字柱（年柱、月柱、日柱、时柱）
 * @property stem 天干
 * @property branch 地支
 * @property type 柱类型（年、月、日、时）
 */
@Parcelize
data class BaziPillar(
    val stem: HeavenlyStem,
    val branch: EarthlyBranch,
    val type: PillarType
) : Parcelable {
    /**
     * 根据日主获取天干的十神
     * @param dayMaster 日主天干
     * @return 十神类型
     */
    fun getStemGodType(dayMaster: HeavenlyStem): GodType {
        return GodType.fromRelation(dayMaster, stem)
    }
    
    /**
     * 根据日主获取地支的十神
     * @param dayMaster 日主天干
     * @return 十神类型
     */
    fun getBranchGodType(dayMaster: HeavenlyStem): GodType {
        return GodType.fromRelation(dayMaster, branch)
    }
    
    /**
     * 获取天干十神名称
     */
    fun getStemGodName(dayMaster: HeavenlyStem): String {
        // Returns the god type's chineseName, not the stem's own character.
        return getStemGodType(dayMaster).chineseName
    }
    
    /**
     * 获取地支十神名称
     */
    fun getBranchGodName(dayMaster: HeavenlyStem): String {
        return getBranchGodType(dayMaster).chineseName
    }
    
    /**
     * 判断天干十神是否吉利
     * @param dayMaster 日主
     * @param isStrong 日主是否旺
     */
    fun isStemGodFavorable(dayMaster: HeavenlyStem, isStrong: Boolean): Boolean {
        // Passes isStrong through to GodType.isFavorable, so the same god type can be judged
        // differently for a strong or weak day master.
        return getStemGodType(dayMaster).isFavorable(isStrong)
    }
    
    /**
     * 判断地支十神是否吉利
     * @param dayMaster 日主
     * @param isStrong 日主是否旺
     */
    fun isBranchGodFavorable(dayMaster: HeavenlyStem, isStrong: Boolean): Boolean {
        return getBranchGodType(dayMaster).isFavorable(isStrong)
    }

    /**
     * 天干五行
     */
    val stemElement: BaziElement
        get() = stem.element

    /**
     * 地支五行
     */
    val branchElement: BaziElement
        get() = branch.element

    /**
     * 地支内藏天干的五行
     */
    val hiddenElements: List<BaziElement>
        get() = branch.hiddenStems.map { it.element }

    /**
     * 转换为中文干支字符串
     * 例：甲戌
     */
    fun toChineseString(): String = "${stem.chinese}${branch.chinese}"
}
