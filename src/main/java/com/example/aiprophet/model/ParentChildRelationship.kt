package com.example.aiprophet.model

/**
 * 亲子关系
 */
data class ParentChildRelationship(
    val emotionalBond: String,          // 情感纽带
    val communicationStyle: String,     // 沟通模式
    val challengeAreas: List<String>    // 挑战领域
)
