/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from its callers:
 * only what the analysis fragments call.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** One polygon of the radar: its entries in spoke order, outline and fill style, highlight style. */
public class RadarDataSet {
    private final List<RadarEntry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private float lineWidth = 2.5f;
    private boolean drawFilled;
    private boolean drawHighlightCircle;
    private boolean drawHighlightIndicators = true;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<RadarEntry> getEntries() { return entries; }
    public String getLabel() { return label; }

    /** The outline's colour. */
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { fillColor = color; }
    /** 0 to 255. */
    public int getFillAlpha() { return fillAlpha; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    /** The outline's width in dp (0.2 to 10). */
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float dp) { lineWidth = Math.max(0.2f, Math.min(10f, dp)); }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    /** A ring around the tapped point. */
    public boolean isDrawHighlightCircleEnabled() { return drawHighlightCircle; }
    public void setDrawHighlightCircleEnabled(boolean enabled) { drawHighlightCircle = enabled; }
    /** Horizontal and vertical lines through the tapped point. */
    public boolean isDrawHighlightIndicatorsEnabled() { return drawHighlightIndicators; }
    public void setDrawHighlightIndicators(boolean enabled) { drawHighlightIndicators = enabled; }
}
