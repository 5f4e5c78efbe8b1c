/*
 * Immutable value naming a primary and secondary friendship field plus listed traits.
 */
package com.example.aiprophet.model

data class SocialCircle(
    val primaryField: String,             // 主要交友领域
    val secondaryField: String,           // 次要交友领域
    val circleCharacteristics: List<String>// 圈子特征
)
