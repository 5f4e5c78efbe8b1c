package com.example.aiprophet.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

/**
 * 五行枚举类
 * @property chineseName 中文名称（金、木、水、火、土）
 * @property color 对应颜色值
 */
enum class BaziElement(
    val chineseName: String,
    val color: Int
) : Parcelable {
    /**
     * Colors are parsed once, when the enum class initialises.
     */
    METAL("金", Color.parseColor("#E6B422")),  // 金黄色
    WOOD ("木", Color.parseColor("#7BA23F")),  // 绿色
    WATER("水", Color.parseColor("#4F94CD")),  // 蓝色  
    FIRE ("火", Color.parseColor("#FF3030")),  // 红色
    EARTH("土", Color.parseColor("#CD8500"));  // 棕色

    override fun describeContents(): Int = 0

    /**
     * Only the constant name is written, so renaming a constant changes what createFromParcel
     * accepts; valueOf throws for an unknown name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    /**
     * 所生五行
     * @return 被此五行生的五行
     */
    fun generateElement(): BaziElement {
        // Generation cycle: METAL → WATER → WOOD → FIRE → EARTH → METAL.
        return when (this) {
            METAL -> WATER    // 金生水
            WATER -> WOOD     // 水生木
            WOOD -> FIRE      // 木生火
            FIRE -> EARTH     // 火生土
            EARTH -> METAL    // 土生金
        }
    }

    /**
     * 生我五行
     * @return 生此五行的五行
     */
    fun generatedByElement(): BaziElement {
        // Inverse of generateElement: for every x, x.generateElement().generatedByElement() == x.
        return when (this) {
            METAL -> EARTH    // 土生金
            WATER -> METAL    // 金生水
            WOOD -> WATER     // 水生木
            FIRE -> WOOD      // 木生火
            EARTH -> FIRE     // 火生土
        }
    }

    /**
     * 克制五行
     * @return 被此五行克的五行
     */
    fun controlElement(): BaziElement {
        // Each element controls the one two steps ahead in the generation cycle, e.g. METAL →
        // WATER → WOOD, so METAL controls WOOD.
        return when (this) {
            METAL -> WOOD     // 金克木
            WATER -> FIRE     // 水克火
            WOOD -> EARTH     // 木克土
            FIRE -> METAL     // 火克金
            EARTH -> WATER    // 土克水
        }
    }

    /**
     * 被克五行
     * @return 克此五行的五行
     */
    fun controlledByElement(): BaziElement {
        return when (this) {
            METAL -> FIRE     // 火克金
            WATER -> EARTH    // 土克水
            WOOD -> METAL     // 金克木
            FIRE -> WATER     // 水克火
            EARTH -> WOOD     // 木克土
        }
    }

    /**
     * 判断此五行是否生目标五行
     * @param other 目标五行
     */
    fun generates(other: BaziElement): Boolean {
        return this.generateElement() == other
    }

    /**
     * 判断此五行是否克目标五行
     * @param other 目标五行
     */
    fun controls(other: BaziElement): Boolean {
        return this.controlElement() == other
    }

    companion object CREATOR : Parcelable.Creator<BaziElement> {
        override fun createFromParcel(parcel: Parcel): BaziElement {
            return BaziElement.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BaziElement?> {
            return arrayOfNulls(size)
        }
    }
}
