/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from its callers:
 * only what the analysis fragments call.
 */
package com.github.mikephil.charting.data;

/** One point of a radar data set; its index in the set is its spoke. */
public class RadarEntry {
    private final float value;

    public RadarEntry(float value) { this.value = value; }

    public float getValue() { return value; }
}
