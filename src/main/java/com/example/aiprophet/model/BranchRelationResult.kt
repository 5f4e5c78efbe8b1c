package com.example.aiprophet.model

/**
 * 地支关系结果
 */
data class BranchRelationResult(
    val isLiuChong: Boolean,
    val isLiuHe: Boolean,
    val isSanHePartial: Boolean,
    val isSanXing: Boolean,
    val isLiuHai: Boolean,
    val liuHeElement: BaziElement?
)
