/*
 * Holds a text verdict on element balance, plus the strong and weak elements with their career
 * impacts.
 */
package com.example.aiprophet.model

data class ElementBalance(
    val balanceStatus: String,
    val strongElements: List<ElementCareerImpact>,
    val weakElements: List<ElementCareerImpact>,
    val stabilityAnalysis: String,
    val developmentPotential: String
)
