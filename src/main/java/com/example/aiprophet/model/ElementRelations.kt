/*
 * Encodes the two directed relations among the five BaziElement values. `generates` follows the
 * cycle METAL, WATER, WOOD, FIRE, EARTH and back to METAL, while `controls` links each element to
 * the one two steps ahead in that cycle. For each source, exactly one target is true in each
 * relation, and it is never the source itself.
 */
package com.example.aiprophet.model

fun BaziElement.generates(target: BaziElement): Boolean {
    return when (this) {
        BaziElement.METAL -> target == BaziElement.WATER
        BaziElement.WATER -> target == BaziElement.WOOD
        BaziElement.WOOD -> target == BaziElement.FIRE
        BaziElement.FIRE -> target == BaziElement.EARTH
        BaziElement.EARTH -> target == BaziElement.METAL
    }
}

fun BaziElement.controls(target: BaziElement): Boolean {
    return when (this) {
        BaziElement.METAL -> target == BaziElement.WOOD
        BaziElement.WATER -> target == BaziElement.FIRE
        BaziElement.WOOD -> target == BaziElement.EARTH
        BaziElement.FIRE -> target == BaziElement.METAL
        BaziElement.EARTH -> target == BaziElement.WATER
    }
}
