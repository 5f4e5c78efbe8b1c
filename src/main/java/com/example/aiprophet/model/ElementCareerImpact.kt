/*
 * Pairs one BaziElement with text on its strength, career impact and suggestions.
 */
package com.example.aiprophet.model

data class ElementCareerImpact(
    val element: BaziElement,
    val strength: String,
    val careerImpact: String,
    val suggestions: String
)
