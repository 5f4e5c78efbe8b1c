/*
 * Holds the result of comparing two charts and passes it between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order and encoding, because a Parcel is read back by position. The CREATOR companion is the
 * entry point that calls that constructor. characterAnalysis turns the stored fields back into an
 * analyzer result so the text is produced on demand.
 */
package com.example.aiprophet.model

import android.os.Parcel
import android.os.Parcelable
import com.example.aiprophet.util.BaziCompatibilityAnalyzer
import java.time.LocalDateTime
import kotlinx.parcelize.parcelableCreator

/**
 * 合盘分析结果
 */
data class CompatibilityAnalysis(
    val chart1: ChartInfo,
    val chart2: ChartInfo,
    val totalScore: Int,
    val starRating: String,
    val compatibilityLevel: CompatibilityLevel,
    val detailedScores: Map<String, Int>,
    val shishenPair: Pair<String, String>,
    val suggestion: String,
    val shishenInterpretation: String,
    val wx1: Map<String, Int>,  // 第一个人的五行强弱
    val wx2: Map<String, Int>,  // 第二个人的五行强弱
    val rigan1: String,  // 第一个人的日干
    val rigan2: String,  // 第二个人的日干
    val shengxiao1: String,  // 第一个人的生肖
    val shengxiao2: String,  // 第二个人的生肖
    val analysisTime: LocalDateTime = LocalDateTime.now()
) : Parcelable {

    /**
     * Recomputed on every read and never cached: it copies the scoring fields into a fresh
     * analyzer result and returns that result's text. The charts, the level and the time are not
     * passed along.
     */
    val characterAnalysis: String
        get() {
            val compatibilityResult = BaziCompatibilityAnalyzer.CompatibilityResult(
                totalScore = totalScore,
                starRating = starRating,
                details = detailedScores,
                shishenPair = shishenPair,
                suggestion = suggestion,
                shishenInterpretation = shishenInterpretation,
                wx1 = wx1,
                wx2 = wx2,
                rigan1 = rigan1,
                rigan2 = rigan2,
                shengxiao1 = shengxiao1,
                shengxiao2 = shengxiao2
            )
            return compatibilityResult.getCharacterAnalysis()
        }

    /**
     * Reads values in the exact sequence writeToParcel wrote them. Each map arrives as a count
     * followed by that many key and score pairs, and is rebuilt in a LinkedHashMap so the written
     * order is kept. If a null string is read here, the !! checks throw.
     */
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
        parcelableCreator<ChartInfo>().createFromParcel(parcel),
        parcelableCreator<ChartInfo>().createFromParcel(parcel),
        parcel.readInt(),
        parcel.readString()!!,
        CompatibilityLevel.CREATOR.createFromParcel(parcel),
        LinkedHashMap<String, Int>().apply {
            repeat(parcel.readInt()) {
                put(parcel.readString()!!, parcel.readInt())
            }
        },
        parcel.readSerializable() as Pair<String, String>,
        parcel.readString()!!,
        parcel.readString()!!,
        LinkedHashMap<String, Int>().apply {
            repeat(parcel.readInt()) {
                put(parcel.readString()!!, parcel.readInt())
            }
        },
        LinkedHashMap<String, Int>().apply {
            repeat(parcel.readInt()) {
                put(parcel.readString()!!, parcel.readInt())
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readSerializable() as LocalDateTime
    )

    /**
     * This sequence must stay in step with the Parcel constructor, because adding, removing or
     * reordering a write shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        chart1.writeToParcel(parcel, flags)
        chart2.writeToParcel(parcel, flags)
        parcel.writeInt(totalScore)
        parcel.writeString(starRating)
        compatibilityLevel.writeToParcel(parcel, flags)
        // For example, a map of two entries is written as 2, key, score, key, score.
        parcel.writeInt(detailedScores.size)
        detailedScores.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeInt(value)
        }
        parcel.writeSerializable(shishenPair)
        parcel.writeString(suggestion)
        parcel.writeString(shishenInterpretation)
        parcel.writeInt(wx1.size)
        wx1.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeInt(value)
        }
        parcel.writeInt(wx2.size)
        wx2.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeInt(value)
        }
        parcel.writeString(rigan1)
        parcel.writeString(rigan2)
        parcel.writeString(shengxiao1)
        parcel.writeString(shengxiao2)
        // Writing the time keeps the original analysis moment after unparceling, because the
        // constructor reads it back instead of using the now() default.
        parcel.writeSerializable(analysisTime)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CompatibilityAnalysis> {
        override fun createFromParcel(parcel: Parcel): CompatibilityAnalysis {
            return CompatibilityAnalysis(parcel)
        }

        override fun newArray(size: Int): Array<CompatibilityAnalysis?> {
            return arrayOfNulls(size)
        }
    }
}
