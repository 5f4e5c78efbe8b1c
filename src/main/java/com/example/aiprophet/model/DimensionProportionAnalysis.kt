/*
 * Carries per-dimension weights, per-dimension texts and an optional luck-cycle string across
 * Parcel boundaries. writeToParcel flattens each map into a count followed by its pairs, then
 * writes the string. createFromParcel reads the same fields in the same order into
 * insertion-ordered maps, so the entry order survives the round trip.
 */
package com.example.aiprophet.model

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

/**
 * 表示维度比例分析结果的数据类。
 *
 * 此类包含分析的各个方面，例如每个维度的权重、解释以及当前运势周期的相关信息。
 *
 * @property dimensionWeights 一个映射，其中键是维度的名称，
 * 值是表示该维度权重的“Double”。
 * @property interpretations 一个映射，其中键是维度的名称，值是该维度的文本解释。
 * @property currentLuckCycleInfo 包含当前运势周期相关信息的字符串，如果适用的话。
 */
data class DimensionProportionAnalysis(
    val dimensionWeights: Map<String, Double>,
    val interpretations: Map<String, String>,
    val currentLuckCycleInfo: String?
) : Parcelable {
    /**
     * 描述此 Parcelable 实例中包含的特殊对象的种类，此处始终为 0。
     */
    override fun describeContents(): Int = 0

    /**
     * 将此对象的字段写入给定的 [Parcel]。
     *
     * 每个映射先写入条目数量，再被展平为键值序列。
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The leading count tells the reader how many pairs to consume; e.g. weights {"a"=0.5,
        // "b"=1.5} are written as 2, "a", 0.5, "b", 1.5.
        dest.writeInt(dimensionWeights.size)
        for (entry in dimensionWeights.entries) {
            dest.writeString(entry.key)
            dest.writeDouble(entry.value)
        }
        // Interpretations begin right after the last weight, so nothing may be written between the
        // two maps.
        dest.writeInt(interpretations.size)
        for (entry in interpretations.entries) {
            dest.writeString(entry.key)
            dest.writeString(entry.value)
        }
        // This string may be null, and Parcel.writeString accepts null.
        dest.writeString(currentLuckCycleInfo)
    }

    /**
     * 伴生对象，提供创建 [DimensionProportionAnalysis] 实例的方法。
     * 这是实现 [Parcelable] 接口所必需的。
     */
    companion object CREATOR : Parcelable.Creator<DimensionProportionAnalysis> {
        /**
         * 从 [Parcel] 中创建一个新的 [DimensionProportionAnalysis] 实例。
         *
         * @param parcel 包含 [DimensionProportionAnalysis] 对象数据的 Parcel。
         * @return 新创建的 [DimensionProportionAnalysis] 实例。
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): DimensionProportionAnalysis {
            // Reads must mirror writeToParcel field for field; a change to the order on only one
            // side shifts every later read.
            val size = parcel.readInt()
            // 读取的键值不做空检查，按原样放入映射
            val dimensionWeights = LinkedHashMap<String?, Double>(size)
            for (i in 0 until size) {
                dimensionWeights[parcel.readString()] = parcel.readDouble()
            }
            val interpSize = parcel.readInt()
            // The map is pre-sized to the count; a count of zero gives an empty map and the loop
            // does not run.
            val interpretations = LinkedHashMap<String?, String?>(interpSize)
            for (i in 0 until interpSize) {
                interpretations[parcel.readString()] = parcel.readString()
            }
            val currentLuckCycleInfo = parcel.readString()
            return DimensionProportionAnalysis(
                dimensionWeights as Map<String, Double>,
                interpretations as Map<String, String>,
                currentLuckCycleInfo
            )
        }

        /**
         * 创建一个给定大小的 [DimensionProportionAnalysis] 数组。
         *
         * @param size 数组的大小。
         * @return 一个包含给定数量 null [DimensionProportionAnalysis] 对象空间的新数组。
         */
        override fun newArray(size: Int): Array<DimensionProportionAnalysis?> {
            return arrayOfNulls(size)
        }
    }
}
