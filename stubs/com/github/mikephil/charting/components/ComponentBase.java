/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from its callers:
 * only what the analysis fragments call.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What every chart part has: shown or not, offsets and text size (in dp) and text colour. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private float xOffset = 5f;
    private float yOffset = 5f;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public float getXOffset() { return xOffset; }
    public void setXOffset(float dp) { xOffset = dp; }
    public float getYOffset() { return yOffset; }
    public void setYOffset(float dp) { yOffset = dp; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float dp) { textSize = Math.max(6f, Math.min(24f, dp)); }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
}
