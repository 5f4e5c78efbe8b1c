/*
 * Holds one immutable record: dayMaster, three string-to-string maps, a strength label and a list
 * of FortuneCycle entries.
 */
package com.example.aiprophet.model

data class BaziData(
    val dayMaster: String,
    val stemsBranches: Map<String, String>,
    val tenGods: Map<String, String>,
    val elements: Map<String, String>,
    val strength: String,
    val fortuneCycles: List<FortuneCycle>
)
