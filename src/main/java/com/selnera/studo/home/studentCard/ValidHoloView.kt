/*
 * Draws an 80×40 dp rounded emblem with a holographic look whose layers shift with offsets
 * accumulated through setOffset. Each setOffset call adds its deltas and invalidates. onDraw then
 * paints four layers in fixed order: a tiled holo bitmap, two tiled overlay bitmaps, a rotated
 * field of lines, rings and micro text whose alphas follow sines of the offsets, and a holo fill
 * clipped to the content text outline. onSizeChanged must run before the first draw because it
 * builds the paths, paints and bitmaps held in lateinit fields. holoContentText is turned into a
 * path only there, so later text changes show after the next size change.
 */
package com.selnera.studo.home.studentCard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.selnera.studo.R
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.sin

class ValidHoloView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /**
     * When true, setOffset prints a message graded by the size of any delta above 0.0001.
     */
    private var debugSensibleRotationValues = false

    private val dp = context.resources.displayMetrics.density // Display density
    /**
     * Running sums of setOffset deltas; getXAdjusted and getYAdjusted scale them by 20000 × dp, so
     * 0.001 at dp 2 becomes 40 px.
     */
    private var xOffset = 0f
    private var yOffset = 0f

    var holoContentText = ""
    private val microTextSubstringLength = 30
    /**
     * The 61-space default keeps length minus microTextSubstringLength positive for the modulo in
     * drawNoiseLine.
     */
    var microText = " ".repeat(microTextSubstringLength * 2 + 1)
        set(value) {
            // The result always exceeds 60 characters: "ABC" becomes "ABC " repeated 60/3+1 = 21
            // times, 84 characters, and an empty value gives 61 spaces.
            val someSpace = value + " "
            val repetitions =
                microTextSubstringLength * 2 / value.length.coerceAtLeast(1) + 1
            field = someSpace.repeat(repetitions)
        }

    private lateinit var textPath: Path

    private lateinit var holoBitmap: Bitmap
    private lateinit var gradient1Bitmap: Bitmap
    private lateinit var gradient2Bitmap: Bitmap

    private lateinit var bitmapPaint: Paint
    private var emblemPath: Path = Path()
    private lateinit var circlePaint: Paint
    private lateinit var thinLinesPaint: Paint
    private lateinit var microTextPaint: Paint
    private lateinit var holoContentTextPaint: Paint

    /**
     * Fixed in dp whatever the view size; they bound the tiling loops and size the paths and
     * paints.
     */
    private var emblemWidth = 0f
    private var emblemHeight = 0f


    /**
     * Draw the [emblemPath] as constraint
     */
    private fun drawEmblem(canvas: Canvas) {
        // No save/restore surrounds this clip, so every later layer in onDraw stays inside the
        // emblem.
        canvas.clipPath(emblemPath)
        // Background
        canvas.drawColor(Color.WHITE)
        // Draw tiled holo background
        fun drawHazeRepeated() {
            // Tiles move at 1.5 × the adjusted offset, against the text fill's −0.4 ×, so the
            // layers slide apart as the offset changes.
            drawRepeatingImages(
                40 * dp + getXAdjusted() * 1.5f,
                40 * dp + getYAdjusted() * 1.5f,
                holoBitmap
            ) { left, top ->
                canvas.drawBitmap(holoBitmap, left, top, bitmapPaint)
            }
        }
        drawHazeRepeated()
    }

    private fun drawLines(canvas: Canvas) {
        fun drawNoiseCircle(time: Float) {
            // Rings share one centre in the rotated frame and grow by 5 dp per step, reaching 200
            // dp at step 40.
            canvas.drawCircle(
                -emblemWidth * 0.25f,
                -emblemWidth * 0.25f,
                time * 5 * dp,
                circlePaint.apply {
                    // Alpha runs from 0 to 100, and the time/4 phase makes each ring brighten at a
                    // different offset.
                    color = Color.argb(
                        ((sin((2 * xOffset + yOffset) * 500 + (time / 4f)) + 1) * 50).toInt(),
                        255,
                        255,
                        255
                    )
                }
            )
        }

        fun drawNoiseLine(time: Float) {
            // darkness lies in [0, 1]. Line alpha peaks at 204 while micro-text alpha uses 1 −
            // darkness, so text fades as its line darkens.
            val darkness =
                (sin((xOffset - yOffset) * 700 + (time / 5f)) + 1) * 0.5
            thinLinesPaint.apply {
                color = Color.argb((0.8 * darkness * 255).toInt(), 230, 230, 230)
            }
            // Draw lines as pattern
            canvas.drawLine(
                0f,
                time * 7 * dp,
                emblemHeight * 2,
                time * 7 * dp,
                thinLinesPaint
            )

            // Draw noise/random text on lines
            microTextPaint.apply {
                color = Color.argb((1.0 * (1.0 - darkness) * 250).toInt(), 240, 240, 240)
            }
            // For example, time −3 with an 84-character microText gives 69 % 54 = 15, drawing
            // characters 15 to 45. The modulus keeps the end inside the string.
            val microTextStartIndex =
                (abs(time) * 23).toInt() % (microText.length - microTextSubstringLength)
            canvas.drawText(
                microText,
                microTextStartIndex,
                microTextStartIndex + microTextSubstringLength,
                0f,
                time * 7 * dp,
                microTextPaint
            )
        }

        fun drawLinesRepeated() {
            canvas.save()
            // Go back more so that lines can also appear from the sides
            canvas.translate(-emblemWidth * 0.5f, +emblemWidth * 0.5f)
            canvas.rotate(45f, 0f, 0f)
            val timeRange = -40..40
            timeRange.forEach { time ->
                if (time > 0) {
                    // Rings are drawn only for positive steps.
                    drawNoiseCircle(time.toFloat())
                }
                drawNoiseLine(time.toFloat())
            }
            // Undoes the translate and rotate only; the emblem clip was set before this save and
            // stays.
            canvas.restore()
        }

        drawLinesRepeated()
    }

    /**
     * Draw the two overlay haze/unicorn images, in different sizes, moving at different speed and offset slightly
     * to each other, to create a depth effect
     */
    private fun drawOverlays(canvas: Canvas) {
        // Draw smaller unicorn haze (higher up)
        canvas.save()
        // This layer follows y three times as fast as x.
        drawRepeatingImages(
            0f,
            getXAdjusted() * 0.1f + getYAdjusted() * 3f,
            gradient1Bitmap
        ) { left, top ->
            canvas.drawBitmap(gradient1Bitmap, left, top, bitmapPaint)
        }
        canvas.restore()

        // Draw bigger unicorn haze (behind text / further down)
        canvas.save()
        // This layer follows x at 4 × and starts half a bitmap width over, so it drifts apart from
        // the first overlay.
        drawRepeatingImages(
            getXAdjusted() * 4f + getYAdjusted() + gradient2Bitmap.width / 2,
            0f,
            gradient2Bitmap
        ) { left, top ->
            canvas.drawBitmap(gradient2Bitmap, left, top, bitmapPaint)
        }
        canvas.restore()
    }

    /**
     * Tiles the bitmap over the emblem. Kotlin % keeps the dividend's sign, so the first tile
     * starts in (−2·step, 0]. For x = 100 and width 64: (100 − 32) % 64 − 64 = −60, then 4, 68 and
     * 132 while below emblemWidth. func gets each tile's top-left corner.
     */
    private fun drawRepeatingImages(
        x: Float,
        y: Float,
        bitmap: Bitmap,
        func: (xOffset: Float, yOffset: Float) -> Unit
    ) {
        val repeatWidth = bitmap.width
        val repeatHeight = bitmap.height
        val stepY = repeatHeight.toFloat()
        var top = (y - repeatHeight / 2) % stepY - stepY
        while (top < emblemHeight) {
            val stepX = repeatWidth.toFloat()
            var left = (x - repeatWidth / 2) % stepX - stepX
            while (left < emblemWidth) {
                func(left, top)
                left += stepX
            }
            top += stepY
        }
    }

    private fun drawText(canvas: Canvas) {
        canvas.save()
        // Draw holo background clipped by text
        canvas.clipPath(textPath)
        // Moves opposite to the background at 0.4 ×, giving the text a separate depth.
        drawRepeatingImages(
            -90 * dp - getXAdjusted() * 0.4f,
            -90 * dp - getYAdjusted() * 0.4f,
            holoBitmap
        ) { left, top ->
            canvas.drawBitmap(holoBitmap, left, top, bitmapPaint)
        }
        // A white wash at alpha 200 lightens the holo seen through the text.
        canvas.drawColor(Color.argb(200, 255, 255, 255))
        // restore previous canvas, which removes the clipping
        canvas.restore()
    }

    private fun getXAdjusted(): Float {
        return xOffset * 20000 * dp
    }

    private fun getYAdjusted(): Float {
        return yOffset * 20000 * dp
    }

    /**
     * Later layers paint over earlier ones, all inside the clip set by drawEmblem.
     */
    override fun onDraw(canvas: Canvas) {
        drawEmblem(canvas)
        drawOverlays(canvas)
        drawLines(canvas)
        drawText(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Width and height
        emblemWidth = dp * 80f
        emblemHeight = dp * 40f

        // Convex background
        emblemPath = emblemPath.apply {
            // Corner radius is the shorter side over 8, i.e. 5 dp.
            addRoundRect(
                0f,
                0f,
                emblemWidth,
                emblemHeight,
                emblemHeight.coerceAtMost(emblemWidth) / 8f,
                emblemHeight.coerceAtMost(emblemWidth) / 8f,
                Path.Direction.CW
            )
        }

        // Initializes the Paints that will draw the View

        holoContentTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(255, 0, 0, 0)
            strokeWidth = emblemWidth / 5f
            textAlign = Paint.Align.CENTER
            // Size shrinks with text length: six characters give 80 dp / 4.9 ≈ 16.3 dp.
            textSize = emblemWidth / ((holoContentText.length + 1) * 0.7f)
            typeface = ResourcesCompat.getFont(context, R.font.montserrat)
        }

        microTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = emblemHeight * 0.15f
            strokeWidth = emblemHeight * 0.05f
            letterSpacing = emblemHeight / 800f
        }

        // Prepare paint for thin horizontal lines
        thinLinesPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = emblemHeight / 80f
        }

        // Center text
        textPath = Path()
        // Subtracting the average of ascent and descent from the middle puts the baseline where
        // the glyphs centre vertically.
        holoContentTextPaint.getTextPath(
            holoContentText,
            0,
            holoContentText.length,
            emblemWidth / 2f,
            emblemHeight / 2f - (holoContentTextPaint.descent() + holoContentTextPaint.ascent()) / 2f,
            textPath
        )

        holoBitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.unicornbackground,
            BitmapFactory.Options().apply {
                // A target density of 64 × dp with scaling on makes decoded tiles larger on denser
                // screens.
                inTargetDensity = (dp * 64).toInt()
                inScaled = true
            })

        gradient1Bitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.unicornhaze1,
            BitmapFactory.Options().apply {
                inTargetDensity = (dp * 64).toInt()
                inScaled = true
            })

        gradient2Bitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.unicornhaze3,
            BitmapFactory.Options().apply {
                inTargetDensity = (dp * 64).toInt()
                inScaled = true
            })

        bitmapPaint = Paint().apply {
            alpha = 204 // 80%
        }

        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = dp * 0.5f
            style = Paint.Style.STROKE
        }
        // Redraws with the freshly built resources.
        invalidate()
    }

    /**
     * Deltas add up with no bound; the sine terms keep the alphas in range anyway. A zero pair
     * skips the redraw.
     */
    fun setOffset(x: Float, y: Float) {
        // Abort if nothing changes
        if (x == 0f && y == 0f) return

        // Apply offset
        xOffset += x
        yOffset += y

        // Do debug logging
        if (debugSensibleRotationValues) {
            // Log offset changes by size
            if ((x.absoluteValue > 0.01) or (y.absoluteValue > 0.01)) {
                // Log error
                println("ERROR: x/y change too big. x: $x y: $y")
            } else if ((x.absoluteValue > 0.001) or (y.absoluteValue > 0.001)) {
                // Log warning
                println("WARNING: large x/y change. x: $x y: $y")
            } else if ((x.absoluteValue > 0.0001) or (y.absoluteValue > 0.0001)) {
                // Log info
                println("info: significant x/y change. x: $x y: $y")
            }
        }

        // Redraw view
        invalidate()
    }

}
