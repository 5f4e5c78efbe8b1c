/*
 * Draws a radial chart of element energies: each of five fixed elements gets a 72° slot whose
 * wedge grows outward from an inner circle in proportion to its energy relative to the largest,
 * plus a badge with its share of the total. Callers hand data to setElementEnergies, which
 * triggers a redraw; onDraw lays out the geometry and delegates to helpers for gradients, color
 * shading, badges and the central pentagon. The shared Paint fields are mutated step by step
 * during a draw, so the shader and color resets between steps matter. Empty, all-zero or negative
 * data falls back to a placeholder.
 */
package com.example.aiprophet.ui

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import com.example.aiprophet.model.BaziElement
import com.example.aiprophet.model.ElementEnergyCalculator.ElementEnergy

import kotlin.math.cos
import kotlin.math.sin

/**
 * Radial chart of the five elements: one sector per element, its length scaled by the element's energy.
 */
class ElementChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Reused for sector fills, inner covers, the center disks and the pentagon; its shader, style
     * and color change throughout onDraw, so each step sets what it needs before drawing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Used for both the outer border ring and each sector's outer edge; each use sets color and
     * width first.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    
    /**
     * Shared bounds rectangle, reset before every arc drawn.
     */
    private val rectF = RectF()
    
    /**
     * Stays empty until setElementEnergies is called, so onDraw shows the placeholder.
     */
    private var elementEnergies: List<ElementEnergy> = emptyList()

    private val backgroundColor = Color.parseColor("#FDF5E6")
    private val centerBackgroundColor = Color.parseColor("#FFFFFF")

    init {
        textPaint.apply {
            textSize = 42f
            color = Color.parseColor("#2C3E50")
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }
        
        backgroundPaint.apply {
            color = backgroundColor
            style = Paint.Style.FILL
        }
        
        shadowPaint.apply {
            color = Color.parseColor("#20000000")
            style = Paint.Style.FILL
        }
        
        strokePaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = 3f
            color = Color.parseColor("#E0E6ED")
        }
    }

    /**
     * Keeps the given list reference and calls invalidate; the list is read only during onDraw.
     */
    fun setElementEnergies(energies: List<ElementEnergy>) {
        elementEnergies = energies
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (elementEnergies.isEmpty()) {
            drawEmptyState(canvas)
            return
        }

        val centerX = width / 2f
        val centerY = height / 2f
        // Example: a 1000×800 view gives radius 400 × 0.85 = 340 and innerRadius 136, leaving 204
        // px for sector length.
        val radius = minOf(width, height) / 2f * 0.85f
        
        val innerRadius = radius * 0.4f

        backgroundPaint.color = backgroundColor
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
        
        // The sector loop below recolours strokePaint, so the border grey is set on every draw.
        strokePaint.color = Color.parseColor("#E0E6ED")
        strokePaint.strokeWidth = 2f
        canvas.drawCircle(centerX, centerY, radius - 1f, strokePaint)

        // The sum covers every entry, including duplicates or elements outside the five drawn
        // below, so such entries lower the shown percentages.
        val totalEnergy = elementEnergies.sumOf { it.totalEnergy }
        // The background ring is already drawn here; the placeholder paints its own smaller circle
        // over it.
        if (totalEnergy <= 0.0) {
            drawEmptyState(canvas)
            return
        }
        
        // Scaling against the largest single energy means the strongest element always reaches the
        // outer circle.
        val maxEnergy = elementEnergies.maxOfOrNull { it.totalEnergy } ?: 0.0
        if (maxEnergy <= 0.0) {
            drawEmptyState(canvas)
            return
        }

        // Sectors start at the top and go clockwise, with a small gap between neighbours
        var startAngle = -90f
        // 5 × 72 = 360; each wedge is 67° wide and begins 2.5° into its slot, so the first spans
        // -87.5° to -20.5°.
        val sectorAngle = 72f
        val gapAngle = 5f
        val actualSectorAngle = sectorAngle - gapAngle

        // Sector i occupies the slot starting at -90 + 72i; drawFiveElementsSymbol places its
        // vertices in the same order.
        val orderedElements = listOf(
            BaziElement.WOOD,
            BaziElement.FIRE,
            BaziElement.EARTH,
            BaziElement.METAL,
            BaziElement.WATER
        )

        orderedElements.forEachIndexed { index, element ->
            val energy = elementEnergies.find { it.element == element }?.totalEnergy ?: 0.0
            
            // Example: energy 3 with a maximum of 6 gives ratio 0.5, so barRadius = 136 + 0.5 ×
            // 204 = 238 in the 1000×800 case.
            val energyRatio = if (maxEnergy > 0.0) (energy / maxEnergy).toFloat() else 0f
            
            // Truncated to an integer: 3 of 12 gives 25, but a 33.3 share shows as 33, so labels
            // need not sum to 100.
            val percentage = if (totalEnergy > 0.0) ((energy / totalEnergy) * 100).toInt() else 0
            
            // The sector grows outward from the inner circle, reaching the outer circle at maximum energy
            val maxBarRadius = radius - innerRadius
            val barRadius = innerRadius + (energyRatio * maxBarRadius)

            // Zero or negative energy draws no wedge, only a label.
            if (energy > 0.0 && barRadius > innerRadius) {
                val gradient = createElementGradient(
                    element, 
                    centerX, centerY, innerRadius, barRadius
                )
                // The gradient is centered on the chart, so color changes with distance from the
                // center rather than along the arc.
                paint.shader = gradient
                paint.style = Paint.Style.FILL
                
                rectF.set(
                    centerX - barRadius, 
                    centerY - barRadius, 
                    centerX + barRadius, 
                    centerY + barRadius
                )
                // useCenter = true fills a pie wedge from the center out to barRadius; the part
                // inside the inner circle is covered next.
                canvas.drawArc(rectF, startAngle + gapAngle / 2f, actualSectorAngle, true, paint)
                
                // Cleared before the solid cover; with the shader still set, the cover wedge would
                // paint the gradient instead of the plain color.
                paint.shader = null
                
                // Cover the part of the sector inside the inner circle
                paint.color = centerBackgroundColor
                rectF.set(
                    centerX - innerRadius,
                    centerY - innerRadius,
                    centerX + innerRadius,
                    centerY + innerRadius
                )
                // Must come after the full wedge, since it paints over that wedge's inner part.
                canvas.drawArc(rectF, startAngle + gapAngle / 2f, actualSectorAngle, true, paint)
                
                strokePaint.color = lightenColor(element.color, 0.5f)
                strokePaint.strokeWidth = 2f
                rectF.set(
                    centerX - barRadius,
                    centerY - barRadius,
                    centerX + barRadius,
                    centerY + barRadius
                )
                // Outer edge only
                canvas.drawArc(rectF, startAngle + gapAngle / 2f, actualSectorAngle, false, strokePaint)
            }

            // Without energy the label sits at a fixed distance from the center
            val labelRadius = if (energy > 0.0) {
                // drawElementLabel adds its own offset, so the badge sits just past the wedge tip.
                barRadius
            } else {
                radius * 0.75f
            }
            // The badge angle is the middle of the 72° slot, e.g. -54° for the first element.
            drawElementLabel(
                canvas,
                element,
                percentage,
                startAngle + sectorAngle / 2,
                centerX,
                centerY,
                labelRadius
            )

            startAngle += sectorAngle
        }

        // Drawn after all sectors so this disk covers where the wedges meet near the center.
        paint.color = centerBackgroundColor
        paint.style = Paint.Style.FILL
        canvas.drawCircle(centerX, centerY, innerRadius * 0.92f, paint)

        // The glow runs from white at the center to the background color at innerRadius, but is
        // drawn only to 0.86 × innerRadius, so a thin white band of the 0.92 disk stays visible
        // around it.
        val centerGlow = RadialGradient(
            centerX, centerY, innerRadius,
            intArrayOf(Color.WHITE, backgroundColor),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
        paint.shader = centerGlow
        canvas.drawCircle(centerX, centerY, innerRadius * 0.86f, paint)
        // Cleared so later uses of paint, including the placeholder and the next frame's covers,
        // draw solid colors.
        paint.shader = null
        
        drawFiveElementsSymbol(canvas, centerX, centerY, innerRadius * 0.75f)
    }

    /**
     * Uses radius 0.8 rather than 0.85, and leaves textPaint at the placeholder size and color.
     */
    private fun drawEmptyState(canvas: Canvas) {
        val centerX = width / 2f
        val centerY = height / 2f
        val radius = minOf(width, height) / 2f * 0.8f
        
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        canvas.drawCircle(centerX, centerY, radius, paint)
        
        textPaint.textSize = 48f
        textPaint.color = Color.GRAY
        canvas.drawText("\u6682\u65e0\u6570\u636e", centerX, centerY, textPaint)
    }

    /**
     * Radial gradient from a darker shade at the center to a lighter shade at the outer edge.
     */
    private fun createElementGradient(
        element: BaziElement,
        centerX: Float,
        centerY: Float,
        innerRadius: Float,
        outerRadius: Float
    ): RadialGradient {
        // Darker by 10% toward black and lighter by 40% toward white.
        val baseColor = element.color
        val lightColor = lightenColor(baseColor, 0.4f)
        val darkColor = darkenColor(baseColor, 0.1f)
        
        // Stops are placed relative to outerRadius, the wedge tip; since the inner part is
        // covered, the visible wedge begins partway in, e.g. at 136 / 238 ≈ 0.57 in the earlier
        // example.
        return RadialGradient(
            centerX, centerY, outerRadius,
            intArrayOf(
                darkColor,
                baseColor,
                lightColor
            ),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Moves each channel toward 255 by factor: red 100 with 0.5 gives 100 + 155 × 0.5 = 177.5,
     * truncated to 177. Color.rgb returns an opaque color, so alpha is dropped.
     */
    private fun lightenColor(color: Int, factor: Float): Int {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        val newR = (r + (255 - r) * factor).toInt().coerceIn(0, 255)
        val newG = (g + (255 - g) * factor).toInt().coerceIn(0, 255)
        val newB = (b + (255 - b) * factor).toInt().coerceIn(0, 255)
        return Color.rgb(newR, newG, newB)
    }

    /**
     * Scales each channel by 1 − factor: 200 with 0.1 gives 180; the result is opaque.
     */
    private fun darkenColor(color: Int, factor: Float): Int {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        val newR = (r * (1 - factor)).toInt().coerceIn(0, 255)
        val newG = (g * (1 - factor)).toInt().coerceIn(0, 255)
        val newB = (b * (1 - factor)).toInt().coerceIn(0, 255)
        return Color.rgb(newR, newG, newB)
    }

    /**
     * Draws a round badge with the element name and its percentage just outside the sector.
     */
    private fun drawElementLabel(
        canvas: Canvas,
        element: BaziElement,
        percentage: Int,
        angle: Float,
        centerX: Float,
        centerY: Float,
        barRadius: Float
    ) {
        // The offset equals circleRadius, so the badge's inner edge touches the given radius.
        val labelOffset = 42f
        
        // Degrees from the positive x axis; since screen y grows downward, increasing angles go
        // clockwise.
        val angleRad = Math.toRadians(angle.toDouble())
        
        val labelX = centerX + ((barRadius + labelOffset) * cos(angleRad)).toFloat()
        val labelY = centerY + ((barRadius + labelOffset) * sin(angleRad)).toFloat()

        val circleRadius = 42f

        // Created on every call, separate from the shadowPaint field.
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#33000000")
            maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL)
        }
        // The shadow is shifted down and right of the badge.
        canvas.drawCircle(labelX + 1.5f, labelY + 3f, circleRadius, shadowPaint)

        val baseColor = lightenColor(element.color, 0.55f)
        // Solid white out to 40% of the radius, then blending to the lightened element color at
        // the rim.
        val gradient = RadialGradient(
            labelX, labelY, circleRadius,
            intArrayOf(Color.WHITE, baseColor),
            floatArrayOf(0.4f, 1f),
            Shader.TileMode.CLAMP
        )
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = gradient
            style = Paint.Style.FILL
        }
        canvas.drawCircle(labelX, labelY, circleRadius, fillPaint)

        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 3f
            color = element.color
        }
        // Inset by half the stroke width so the border stays within circleRadius.
        canvas.drawCircle(labelX, labelY, circleRadius - 1.5f, borderPaint)

        val elementNamePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = element.color
            textSize = 28f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        // Name slightly above the center, percentage below it
        val nameY = labelY - 6f - (elementNamePaint.fontMetrics.ascent + elementNamePaint.fontMetrics.descent) / 2
        // nameY subtracts half of ascent + descent, which centers the glyphs vertically on labelY
        // − 6 instead of placing the baseline there.
        canvas.drawText(
            element.chineseName,
            labelX,
            nameY,
            elementNamePaint
        )

        val percentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#666666")
            textSize = 22f
            textAlign = Paint.Align.CENTER
        }

        // Same vertical centering, around labelY + 18.
        val percentY = labelY + 18f - (percentPaint.fontMetrics.ascent + percentPaint.fontMetrics.descent) / 2
        canvas.drawText(
            "$percentage%",
            labelX,
            percentY,
            percentPaint
        )
    }

    /**
     * Draws a pentagon in the center with one dot per element and a label on each edge.
     */
    private fun drawFiveElementsSymbol(canvas: Canvas, centerX: Float, centerY: Float, size: Float) {
        val pointRadius = size * 1.0f
        val points = mutableListOf<PointF>()
        
        // Each vertex lies at the center angle of its element's sector
        for (i in 0 until 5) {
            // For i = 0 this gives -54°, the same angle as the first sector's badge.
            val angle = (i * 72 - 90) + 36
            val angleRad = angle * Math.PI / 180
            val x = centerX + (pointRadius * cos(angleRad)).toFloat()
            val y = centerY + (pointRadius * sin(angleRad)).toFloat()
            points.add(PointF(x, y))
        }
        
        paint.shader = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.color = Color.parseColor("#DADFE6")
        
        // The modulo closes the pentagon with the edge from vertex 4 back to vertex 0.
        for (i in 0 until 5) {
            val point1 = points[i]
            val point2 = points[(i + 1) % 5]
            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint)
        }
        
        paint.pathEffect = null
        
        paint.style = Paint.Style.FILL
        val elements = listOf(
            BaziElement.WOOD, BaziElement.FIRE, BaziElement.EARTH, 
            BaziElement.METAL, BaziElement.WATER
        )
        
        elements.forEachIndexed { index, element ->
            val point = points[index]
            val elementColor = element.color
            // Same color with its alpha replaced by 0x25
            val colorWithAlpha = Color.parseColor("#25" + Integer.toHexString(elementColor).substring(2))
            paint.color = colorWithAlpha
            // A faint halo of radius 9 under a solid dot of radius 4.
            canvas.drawCircle(point.x, point.y, 9f, paint)
            
            paint.color = elementColor
            canvas.drawCircle(point.x, point.y, 4f, paint)
        }
        
        val shengPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#999999")
            textSize = 28f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        
        // One label per edge, at its midpoint.
        for (i in 0 until 5) {
            val point1 = points[i]
            val point2 = points[(i + 1) % 5]
            val midX = (point1.x + point2.x) / 2f
            val midY = (point1.y + point2.y) / 2f
            // Pull the edge label a little toward the center
            val offsetFactor = 0.88f
            // Example: a midpoint 100 px from the center puts the label 88 px away along the same
            // line.
            val labelX = centerX + (midX - centerX) * offsetFactor
            val labelY = centerY + (midY - centerY) * offsetFactor
            
            // drawText uses the baseline, so the 6 px shift moves the glyph roughly down onto the
            // point.
            canvas.drawText("\u751f", labelX, labelY + 6f, shengPaint)
        }
    }
}
