package com.example.aiprophet.data

/**
 * 神煞权重配置
 */
data class ShenShaWeight(
    val taoHua: Double = 2.0,            // 桃花神煞权重
    val yiMa: Double = 1.5,              // 驿马神煞权重
    val wenChang: Double = 1.8,          // 文昌神煞权重
    val tianYiGuiRen: Double = 2.5,      // 天乙贵人权重
    val taiJiGuiRen: Double = 2.0,       // 太极贵人权重
    val huaGai: Double = 1.2,            // 华盖神煞权重
    val jieSha: Double = -1.5,           // 劫煞神煞权重（负值表示不利）
    val zaiSha: Double = -2.0,           // 灾煞神煞权重（负值表示不利）
    val tianGou: Double = -1.0,          // 天狗神煞权重（负值表示不利）
    val hongLuan: Double = 2.2,          // 红鸾神煞权重
    val tianGanWuHe: Double = 1.8,       // 天干五合权重
    val diZhiLiuChong: Double = -1.5,    // 地支六冲权重（负值表示不利）
    val shiShen: Map<ShiShen, Double> = mapOf(
        ShiShen.BI_JIAN to 1.0,
        ShiShen.JIE_CAI to 0.8,
        ShiShen.SHI_SHEN to 1.5,
        ShiShen.SHANG_GUAN to 1.2,
        ShiShen.PIAN_CAI to 1.8,
        ShiShen.ZHENG_CAI to 2.0,
        ShiShen.QI_SHA to 0.5,
        ShiShen.ZHENG_GUAN to 2.2,
        ShiShen.PIAN_YIN to 1.0,
        ShiShen.ZHENG_YIN to 1.5
    )
)
