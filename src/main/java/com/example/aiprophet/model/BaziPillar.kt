package com.example.aiprophet.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 八字柱（年柱、月柱、日柱、时柱）
 * @property stem 天干
 * @property branch 地支
 * @property type 柱类型（年、月、日、时）
 */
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

    /**
     * 实现 Parcelable 接口
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes stem, branch, type in that order; createFromParcel reads them back in the same
        // order, so both must change together. Inside apply, this is dest.
        dest.apply {
            stem.writeToParcel(this, flags)
            branch.writeToParcel(this, flags)
            type.writeToParcel(this, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BaziPillar> {
        override fun createFromParcel(parcel: Parcel): BaziPillar {
            // Named arguments keep their written order of evaluation, so the three reads run top
            // to bottom, matching writeToParcel.
            return BaziPillar(
                stem = HeavenlyStem.CREATOR.createFromParcel(parcel),
                branch = EarthlyBranch.CREATOR.createFromParcel(parcel),
                type = PillarType.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<BaziPillar?> {
            return arrayOfNulls(size)
        }
    }
}
