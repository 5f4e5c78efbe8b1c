/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from its callers:
 * only what the analysis fragments call.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The radar's x-axis: the labels at the spoke ends, from {@link #getValueFormatter()} given the spoke's index.
 * yOffset is their distance (dp) beyond the web's rim, xOffset shifts them sideways.
 */
public class XAxis extends ComponentBase {
    private ValueFormatter valueFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.valueOf((int) value);
        }
    };

    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
}
