/*
 * Immutable record of a stability reading: warning and strength lists plus one overall summary
 * string.
 */
package com.example.aiprophet.model

data class StabilityAnalysis(
    val warnings: List<String>,
    val strengths: List<String>,
    val overallStability: String
)
