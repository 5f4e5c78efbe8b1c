/*
 * Four non-null free-text strategy strings, held as one value inside SocialAnalysis.
 */
package com.example.aiprophet.model

data class SocialStrategy(
    val core: String,                    // 核心策略
    val networkBuilding: String,         // 建立人脉
    val conflictResolution: String,      // 冲突化解
    val opportunityFocus: String         // 机会把握
)
