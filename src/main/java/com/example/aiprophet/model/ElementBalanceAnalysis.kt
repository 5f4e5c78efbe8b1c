/*
 * Groups count per element with favorable, unfavorable, over-powered and weak element findings, as
 * an immutable data class.
 */
package com.example.aiprophet.model

data class ElementBalanceAnalysis(
    val elementCounts: Map<BaziElement, Int>,
    val favorableElements: List<BaziElement>,
    val unfavorableElements: List<BaziElement>,
    val overPoweredElements: List<ElementOverPowerAnalysis>,
    val weakElements: List<ElementWeaknessAnalysis>
)
