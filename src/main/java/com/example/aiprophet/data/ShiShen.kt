/*
 * Ten ShiShen constants, each with its Chinese label; ShenShaWeight keys weights by them.
 */
package com.example.aiprophet.data

/**
 * 十神
 */
enum class ShiShen(val chinese: String) {
    BI_JIAN("比肩"),
    JIE_CAI("劫财"),
    SHI_SHEN("食神"),
    SHANG_GUAN("伤官"),
    PIAN_CAI("偏财"),
    ZHENG_CAI("正财"),
    QI_SHA("七杀"),
    ZHENG_GUAN("正官"),
    PIAN_YIN("偏印"),
    ZHENG_YIN("正印")
}
