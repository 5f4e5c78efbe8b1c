/*
 * Immutable record of a spouse-star reading, in which only specialPattern may be null and every
 * other field must always be set.
 */
package com.example.aiprophet.model

data class SpouseStarAnalysis(
    val spouseStars: List<SpouseStarType>,
    val relationshipType: String,
    val starPositions: List<String>, // 配偶星出现位置
    val hiddenPositions: List<String>, // 暗藏位置
    val specialPattern: String? // 特殊格局
)
