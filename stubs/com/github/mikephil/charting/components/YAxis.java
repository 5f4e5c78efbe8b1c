/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from its callers:
 * only what the analysis fragments call.
 */
package com.github.mikephil.charting.components;

/** The radar's value axis: its range (centre to rim) and ticks, one web ring per tick. */
public class YAxis extends ComponentBase {
    private int labelCount = 6;
    private boolean forceLabels;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private boolean drawLabels = true;

    /** count ticks (2 to 25); unless forced, the step is rounded up to one significant digit. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    /** NaN until set: the chart then takes the data's own range. */
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    /** The tick values from min; the last one is the rim (at or above max when the step was rounded). */
    public float[] ticks(float min, float max) {
        float step = (max - min) / (labelCount - 1);
        if (!forceLabels) {
            double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
            step = (float) (Math.ceil(step / magnitude - 1e-6) * magnitude);
        }
        int n = forceLabels ? labelCount : (int) Math.ceil((max - min) / step - 1e-4) + 1;
        float[] ticks = new float[n];
        for (int i = 0; i < n; i++) ticks[i] = min + i * step;
        return ticks;
    }
}
