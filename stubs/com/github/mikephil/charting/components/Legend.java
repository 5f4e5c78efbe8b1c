/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from its callers:
 * only what the analysis fragments call.
 */
package com.github.mikephil.charting.components;

/** The legend: one colour square and label per data set along the chart's bottom, while enabled. */
public class Legend extends ComponentBase {
}
