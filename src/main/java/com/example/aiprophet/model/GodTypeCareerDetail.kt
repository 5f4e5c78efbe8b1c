/*
 * Career reading for one god type, flagged by whether it is favorable.
 */
package com.example.aiprophet.model

data class GodTypeCareerDetail(
    val godType: GodType,
    val isFavorable: Boolean,
    val careerPotential: String,
    val workStyle: String,
    val challenges: String,
    val suggestions: String
)
