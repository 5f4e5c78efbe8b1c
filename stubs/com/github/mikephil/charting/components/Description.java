/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from its callers:
 * only what the analysis fragments call.
 */
package com.github.mikephil.charting.components;

/** The chart's description, drawn at its bottom right while enabled. */
public class Description extends ComponentBase {

    public Description() {
        setTextSize(8f);
    }

    /** The library's default text (no caller sets another). */
    public String getText() { return "Description Label"; }
}
