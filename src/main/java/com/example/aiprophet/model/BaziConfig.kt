package com.example.aiprophet.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 八字算法配置类
 */
@Parcelize
data class BaziConfig(
    val elementMapping: Map<String, List<String>> = mapOf(
        "事业发展" to listOf("金"),
        "婚姻爱情" to listOf("土"),
        "朋友兄弟" to listOf("木"),
        "子女" to listOf("水"),
        "财运财富" to listOf("土"),
        "父母" to listOf("火")
    ),

    val tenGodMapping: Map<String, List<String>> = mapOf(
        "个人性格" to listOf("比肩", "劫财", "正印", "偏印"),
        "事业发展" to listOf("正官", "七杀"),
        "婚姻爱情" to listOf("正财", "偏财"),
        "朋友兄弟" to listOf("比肩", "劫财"),
        "子女" to listOf("食神", "伤官"),
        "财运财富" to listOf("正财", "偏财"),
        "父母" to listOf("正印", "偏印"),
        "健康" to listOf("七杀", "偏印")
    ),

    val palaceBoost: Map<String, Double> = mapOf(
        "year" to 1.2,  // 年柱权重加成
        "month" to 1.5, // 月柱权重加成
        "day" to 1.3,   // 日柱权重加成
        "hour" to 1.1   // 时柱权重加成
    ),

    val wuxingStrengthScore: Map<String, Double> = mapOf(
        "旺" to 2.0,
        "相" to 1.5,
        "休" to 1.0,
        "囚" to 0.5,
        "死" to 0.1
    ),

    val enableSpecialHealthRules: Boolean = true, // 是否启用特殊健康规则
    val enableDynamicLuckAdjustment: Boolean = true // 是否启用动态大运调整
) : Parcelable
