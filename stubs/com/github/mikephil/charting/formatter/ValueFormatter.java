/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from its callers:
 * only what the analysis fragments call.
 */
package com.github.mikephil.charting.formatter;

/** Turns an axis or entry value into the text drawn for it; subclasses override {@link #getFormattedValue}. */
public abstract class ValueFormatter {

    /** For the x-axis of a radar chart the value is the spoke's index. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
