/*
 * Bundles one wealth analysis result, holding per-cycle details and the advice in a nested
 * WealthStrategy.
 */
package com.example.aiprophet.model

data class WealthAnalysis(
    val wealthType: WealthType,
    val treasuries: List<String>,
    val keyCombos: List<String>,
    val balance: String,
    val primaryPattern: String,
    val fortuneCycles: List<CycleAnalysis>,
    val strategy: WealthStrategy
)
