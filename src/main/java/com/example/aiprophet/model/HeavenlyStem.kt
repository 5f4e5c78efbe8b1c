/*
 * Enumerates the ten stems in order, each carrying its Chinese character and a BaziElement. Stems
 * alternate yang and yin, so each element has one yang stem and one yin stem.
 */
package com.example.aiprophet.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 天干枚举
 */
@Parcelize
enum class HeavenlyStem(val chinese: String, val element: BaziElement) : Parcelable {
    JIA("甲", BaziElement.WOOD),
    YI("乙", BaziElement.WOOD),
    BING("丙", BaziElement.FIRE),
    DING("丁", BaziElement.FIRE),
    WU("戊", BaziElement.EARTH),
    JI("己", BaziElement.EARTH),
    GENG("庚", BaziElement.METAL),
    XIN("辛", BaziElement.METAL),
    REN("壬", BaziElement.WATER),
    GUI("癸", BaziElement.WATER);

    /**
     * 天干阴阳属性（true 为阳）
     */
    val yinYang: Boolean
        get() = when (this) {
            // The when is exhaustive over all ten constants, so adding a constant without placing
            // it in a branch stops compilation.
            JIA, BING, WU, GENG, REN -> true
            YI, DING, JI, XIN, GUI -> false
        }
    
    /**
     * 是否为阳干
     */
    fun isYang(): Boolean = yinYang
    
    /**
     * 是否为阴干
     */
    fun isYin(): Boolean = !yinYang
    
    companion object {
        /**
         * 根据天干中文查找天干枚举
         */
        fun fromChinese(chinese: String): HeavenlyStem? {
            // Scans the ten constants linearly and requires an exact string match, so padded or
            // multi-character input returns null.
            return values().find { it.chinese == chinese }
        }
    }
}
