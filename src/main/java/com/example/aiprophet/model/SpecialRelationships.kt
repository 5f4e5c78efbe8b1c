/*
 * Pairs a list of relationship notes with a list of health warnings.
 */
package com.example.aiprophet.model

data class SpecialRelationships(
    val relationships: List<String>,
    val healthWarnings: List<String>
)
