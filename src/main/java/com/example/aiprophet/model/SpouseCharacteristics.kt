/*
 * Spouse profile keyed by an earthly day branch and a spouse-star element, with three free-text
 * descriptions.
 */
package com.example.aiprophet.model

data class SpouseCharacteristics(
    val dayBranch: EarthlyBranch,         // 日支地支
    val spouseElement: BaziElement,       // 配偶星元素
    val basicPersonality: String,                 // 基本性格
    val appearanceStyle: String,                  // 外貌风格
    val interactionStyle: String                  // 互动方式
)
