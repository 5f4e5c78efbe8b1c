/*
 * Immutable record of a talent reading: three text assessments and a list of key periods.
 */
package com.example.aiprophet.model

data class TalentDevelopment(
    val innateTalents: String, // 天生才华
    val educationSuitability: String, // 学业适应性
    val careerTendency: String, // 事业倾向
    val keyDevelopmentPeriods: List<String> // 关键发展期
)
