/*
 * Flattens a Bazi analysis record into an Android Parcel and rebuilds it by reading the same
 * fields back in the same order. Maps are written as a count followed by key/value pairs, booleans
 * as 1/0 ints, and the nullable age as a presence flag followed by the value. Luck cycles are
 * written as a count followed by each cycle's own parcel form. createFromParcel must read exactly
 * this sequence, so adding or reordering a field in writeToParcel needs the matching change there.
 */
package com.example.aiprophet.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 用于传递给 AI 分析的八字数据结构
 */
data class BaziDataForAnalysis(
    val tenGods: List<String>,                  // 十神
    val palaceImpact: Map<String, Boolean>,     // 宫位影响
    val wuxingStrength: Map<String, String>,    // 五行强弱映射
    val useGod: List<String>,                   // 用神列表
    val avoidGod: List<String>,                 // 忌神列表
    val dayMaster: String,                      // 日主
    val dayMasterStrength: String,              // 日主强弱
    val gender: Int,                            // 性別
    val currentAge: Int? = null,                 // 當前年齡（可選）
    val luckCycles: List<LuckCycle> = emptyList() // 大運流年數據
) : Parcelable {
    
    /**
     * The order of writes here is the wire format, and createFromParcel reads the fields back in
     * the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(tenGods)
        // The size prefix tells the reader how many pairs follow; for example, two entries write
        // 2, then key, 1 or 0, key, 1 or 0.
        dest.writeInt(palaceImpact.size)
        palaceImpact.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeInt(if (value) 1 else 0)
        }
        dest.writeInt(wuxingStrength.size)
        wuxingStrength.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
        dest.writeStringList(useGod)
        dest.writeStringList(avoidGod)
        dest.writeString(dayMaster)
        dest.writeString(dayMasterStrength)
        dest.writeInt(gender)
        // 先写入是否存在的标记，存在时再写入年龄
        if (currentAge == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(currentAge)
        }
        // Each cycle writes itself, and the reader calls LuckCycle.CREATOR.createFromParcel once
        // per counted cycle.
        dest.writeInt(luckCycles.size)
        luckCycles.forEach { it.writeToParcel(dest, flags) }
    }
    
    override fun describeContents(): Int = 0
    
    companion object CREATOR : Parcelable.Creator<BaziDataForAnalysis> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): BaziDataForAnalysis {
            // The !! makes a null list throw here rather than build a partial object.
            val tenGods = parcel.createStringArrayList()!!
            val palaceSize = parcel.readInt()
            // Keys are typed String? because readString returns a nullable value; the unchecked
            // casts at the return treat them as non-null.
            val palaceImpact = mutableMapOf<String?, Boolean>()
            repeat(palaceSize) {
                palaceImpact[parcel.readString()] = parcel.readInt() != 0
            }
            val wuxingSize = parcel.readInt()
            val wuxingStrength = mutableMapOf<String?, String?>()
            repeat(wuxingSize) {
                wuxingStrength[parcel.readString()] = parcel.readString()
            }
            val useGod = parcel.createStringArrayList()!!
            val avoidGod = parcel.createStringArrayList()!!
            val dayMaster = parcel.readString()!!
            val dayMasterStrength = parcel.readString()!!
            val gender = parcel.readInt()
            // The flag is read first, and a second int is read as the age only when the flag is
            // non-zero.
            val currentAge = if (parcel.readInt() == 0) null else parcel.readInt()
            val luckCyclesSize = parcel.readInt()
            val luckCycles = mutableListOf<LuckCycle>()
            repeat(luckCyclesSize) {
                luckCycles.add(LuckCycle.CREATOR.createFromParcel(parcel))
            }
            return BaziDataForAnalysis(
                tenGods, palaceImpact as Map<String, Boolean>, wuxingStrength as Map<String, String>,
                useGod, avoidGod, dayMaster, dayMasterStrength, gender,
                currentAge, luckCycles
            )
        }
        
        override fun newArray(size: Int): Array<BaziDataForAnalysis?> {
            return arrayOfNulls(size)
        }
    }
}
