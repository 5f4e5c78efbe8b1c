/*
 * Bundles career summary texts with the per-god-type career details behind them.
 */
package com.example.aiprophet.model

data class GodTypeCareer(
    val primaryGodTypes: List<GodTypeCareerDetail>,
    val careerPotential: String,
    val workStyle: String,
    val challenges: String,
    val suggestions: String
)
