/*
 * Pairs a month earthly branch with a text describing a youth tendency.
 */
package com.example.aiprophet.model

data class YouthCareer(
    val monthBranch: EarthlyBranch,  // 月令
    val youthTendency: String  // 青年倾向描述
)
