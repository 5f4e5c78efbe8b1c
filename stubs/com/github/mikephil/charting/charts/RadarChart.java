/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here), written from its callers:
 * only what the analysis fragments call.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * A radar (spider) chart drawn on the Canvas: one spoke per entry index, starting at the top and going clockwise,
 * a web ring per y-axis tick, each data set as a polygon, the x-axis labels beyond the spoke ends. A tap
 * highlights the nearest spoke's points; tapping it again clears the highlight.
 */
public class RadarChart extends View {
    private RadarData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private float webLineWidth = 2.5f;
    private float webLineWidthInner = 1.5f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);
    private int webAlpha = 150;

    private float phaseX = 1f, phaseY = 1f;
    private int highlighted = -1;
    private float centerX, centerY, radius, downX, downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final ValueFormatter plainFormatter = new ValueFormatter() { };

    public RadarChart(Context context) { super(context); }
    public RadarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public RadarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public RadarData getData() { return data; }
    public void setData(RadarData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getYAxis() { return yAxis; }

    /** Width (dp) of the spokes. */
    public float getWebLineWidth() { return webLineWidth; }
    public void setWebLineWidth(float dp) { webLineWidth = dp; }
    /** Width (dp) of the rings. */
    public float getWebLineWidthInner() { return webLineWidthInner; }
    public void setWebLineWidthInner(float dp) { webLineWidthInner = dp; }
    public int getWebColor() { return webColor; }
    public void setWebColor(int color) { webColor = color; }
    public int getWebColorInner() { return webColorInner; }
    public void setWebColorInner(int color) { webColorInner = color; }
    /** 0 to 255, for spokes and rings. */
    public int getWebAlpha() { return webAlpha; }
    public void setWebAlpha(int alpha) { webAlpha = alpha; }

    /** Opens the polygons round the centre over durationX ms and grows them outwards over durationY ms. */
    public void animateXY(int durationX, int durationY) {
        animatePhase(durationX, true);
        animatePhase(durationY, false);
    }

    private void animatePhase(int duration, boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            if (x) phaseX = (float) a.getAnimatedValue(); else phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(50f); // what the chart asks for when its size is left open
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        int count = 0;
        if (data != null) for (RadarDataSet set : data.getDataSets()) count = Math.max(count, set.getEntries().size());
        if (count == 0) {
            text(canvas, "No chart data available.", (left + right) / 2, (top + bottom) / 2, 12f, Color.rgb(247, 189, 51),
                    Paint.Align.CENTER);
            return;
        }
        if (legend.isEnabled()) bottom = drawLegend(canvas, left, bottom);
        if (description.isEnabled()) {
            text(canvas, description.getText(), right - dp(description.getXOffset()), bottom - dp(description.getYOffset()),
                    description.getTextSize(), description.getTextColor(), Paint.Align.RIGHT);
        }

        // The x labels are measured first: the web leaves room for the widest and tallest of them.
        String[] labels = new String[count];
        paint.setTextSize(dp(xAxis.getTextSize()));
        float labelWidth = 0f;
        for (int i = 0; i < count; i++) {
            labels[i] = xAxis.isEnabled() ? xAxis.getValueFormatter().getFormattedValue(i) : "";
            labelWidth = Math.max(labelWidth, paint.measureText(labels[i]));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float labelHeight = xAxis.isEnabled() ? fm.descent - fm.ascent : 0f;
        float gap = xAxis.isEnabled() ? dp(xAxis.getYOffset()) : 0f;
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        radius = Math.max(0f, Math.min((right - left) / 2 - labelWidth, (bottom - top) / 2 - labelHeight) - gap - dp(4f));

        float min = Float.isNaN(yAxis.getAxisMinimum()) ? dataValue(true) : yAxis.getAxisMinimum();
        float max = Float.isNaN(yAxis.getAxisMaximum()) ? dataValue(false) : yAxis.getAxisMaximum();
        if (!(max > min)) max = min + 1f;
        float[] ticks = yAxis.ticks(min, max);
        max = ticks[ticks.length - 1];
        float factor = radius / (max - min);
        float slice = 360f / count;

        // the web: spokes, then a ring per tick
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(webLineWidth));
        paint.setColor(webColor);
        paint.setAlpha(webAlpha);
        for (int i = 0; i < count; i++) {
            canvas.drawLine(centerX, centerY, x(radius, slice * i), y(radius, slice * i), paint);
        }
        paint.setStrokeWidth(dp(webLineWidthInner));
        paint.setColor(webColorInner);
        paint.setAlpha(webAlpha);
        for (float tick : ticks) {
            float r = (tick - min) * factor;
            if (r <= 0f) continue;
            path.reset();
            for (int i = 0; i < count; i++) {
                if (i == 0) path.moveTo(x(r, 0f), y(r, 0f)); else path.lineTo(x(r, slice * i), y(r, slice * i));
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        // the data sets: filled polygon, outline, values
        for (RadarDataSet set : data.getDataSets()) {
            path.reset();
            for (int i = 0; i < set.getEntries().size(); i++) {
                float r = (set.getEntries().get(i).getValue() - min) * factor * phaseY, a = slice * i * phaseX;
                if (i == 0) path.moveTo(x(r, a), y(r, a)); else path.lineTo(x(r, a), y(r, a));
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            if (data.isDrawValuesEnabled() && data.getValueTextSize() > 0f) {
                for (int i = 0; i < set.getEntries().size(); i++) {
                    float value = set.getEntries().get(i).getValue();
                    float r = (value - min) * factor * phaseY, a = slice * i * phaseX;
                    text(canvas, plainFormatter.getFormattedValue(value), x(r, a), y(r, a) - dp(5f),
                            data.getValueTextSize(), data.getValueTextColor(), Paint.Align.CENTER);
                }
            }
        }
        if (highlighted >= 0 && highlighted < count) drawHighlight(canvas, min, factor, slice, left, top, right, bottom);

        // y labels up the first spoke, x labels beyond the spoke ends
        if (yAxis.isEnabled() && yAxis.isDrawLabelsEnabled()) {
            for (float tick : ticks) {
                text(canvas, plainFormatter.getFormattedValue(tick), centerX + dp(yAxis.getXOffset()),
                        centerY - (tick - min) * factor, yAxis.getTextSize(), yAxis.getTextColor(), Paint.Align.LEFT);
            }
        }
        if (xAxis.isEnabled()) {
            for (int i = 0; i < count; i++) {
                double a = Math.toRadians(270f + slice * i);
                float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
                paint.setTextSize(dp(xAxis.getTextSize()));
                float cx = centerX + (radius + gap) * cos + cos * paint.measureText(labels[i]) / 2 + dp(xAxis.getXOffset());
                float cy = centerY + (radius + gap) * sin + sin * labelHeight / 2;
                text(canvas, labels[i], cx, cy - (fm.ascent + fm.descent) / 2, xAxis.getTextSize(), xAxis.getTextColor(),
                        Paint.Align.CENTER);
            }
        }
    }

    private void drawHighlight(Canvas canvas, float min, float factor, float slice,
                               float left, float top, float right, float bottom) {
        for (RadarDataSet set : data.getDataSets()) {
            if (highlighted >= set.getEntries().size()) continue;
            float r = (set.getEntries().get(highlighted).getValue() - min) * factor * phaseY, a = slice * highlighted * phaseX;
            float px = x(r, a), py = y(r, a);
            paint.setStyle(Paint.Style.STROKE);
            if (set.isDrawHighlightIndicatorsEnabled()) {
                paint.setColor(Color.rgb(255, 187, 115));
                paint.setStrokeWidth(dp(0.5f));
                canvas.drawLine(left, py, right, py, paint);
                canvas.drawLine(px, top, px, bottom, paint);
            }
            if (set.isDrawHighlightCircleEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(px, py, dp(4f), paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setAlpha(76);
                paint.setStrokeWidth(dp(2f));
                canvas.drawCircle(px, py, dp(4f), paint);
            }
        }
    }

    /** One colour square and label per data set along the bottom; returns the bottom left for the rest. */
    private float drawLegend(Canvas canvas, float left, float bottom) {
        paint.setTextSize(dp(legend.getTextSize()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float form = dp(8f), rowHeight = Math.max(form, fm.descent - fm.ascent);
        float baseline = bottom - dp(legend.getYOffset()) - fm.descent, x = left + dp(legend.getXOffset());
        for (RadarDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            float formTop = baseline + (fm.ascent + fm.descent) / 2 - form / 2;
            canvas.drawRect(x, formTop, x + form, formTop + form, paint);
            x += form + dp(5f);
            String label = set.getLabel() == null ? "" : set.getLabel();
            text(canvas, label, x, baseline, legend.getTextSize(), legend.getTextColor(), Paint.Align.LEFT);
            x += paint.measureText(label) + dp(16f);
        }
        return bottom - rowHeight - dp(legend.getYOffset());
    }

    private float dataValue(boolean min) {
        float v = min ? Float.MAX_VALUE : -Float.MAX_VALUE;
        for (RadarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                float e = set.getEntries().get(i).getValue();
                v = min ? Math.min(v, e) : Math.max(v, e);
            }
        }
        return v;
    }

    private void text(Canvas canvas, String s, float x, float y, float sizeDp, int color, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(sizeDp));
        paint.setColor(color);
        paint.setTextAlign(align);
        canvas.drawText(s, x, y, paint);
    }

    /** A point r from the centre on the spoke at the given angle, clockwise from the top. */
    private float x(float r, float angle) { return centerX + r * (float) Math.cos(Math.toRadians(270f + angle)); }
    private float y(float r, float angle) { return centerY + r * (float) Math.sin(Math.toRadians(270f + angle)); }

    private float dp(float dp) { return dp * getResources().getDisplayMetrics().density; }

    /**
     * In this stub a short tap is the only gesture handled. MPAndroidChart's RadarChart by default
     * also turns the web when a finger drags round it, but here a drag neither rotates the chart
     * nor changes the highlight.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            float dx = event.getX() - centerX, dy = event.getY() - centerY;
            int count = 0;
            for (RadarDataSet set : data.getDataSets()) count = Math.max(count, set.getEntries().size());
            int index = -1;
            if (count > 0 && Math.hypot(dx, dy) <= radius) {
                double angle = (Math.toDegrees(Math.atan2(dy, dx)) - 270 + 720) % 360;
                index = (int) Math.round(angle / (360.0 / count)) % count;
            }
            highlighted = index == highlighted ? -1 : index;
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
