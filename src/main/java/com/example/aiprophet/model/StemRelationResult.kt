/*
 * Holds boolean flags for how two stems relate, where heElement is the only nullable field.
 */
package com.example.aiprophet.model

data class StemRelationResult(
    val isHe: Boolean,
    val isChong: Boolean,
    val isKe: Boolean,
    val isSheng: Boolean,
    val heElement: BaziElement?
)
