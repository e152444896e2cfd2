/*
 * Paints its own background in onDraw. It fills a rounded rectangle the size of the view, either
 * with the plain background color or, while a stripe color is set, with a shader that tiles a
 * stripe bitmap over that color. The children are then drawn on top. Each setter stores its value
 * and invalidates the view, so the next draw uses it.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout
import com.selnera.studo.util.mb.extensions.dpToPx

/**
 * A card with rounded corners in its background color that can be drawn with diagonal stripes
 * (events of external calendars).
 */
class MbToggleableStripedPatternView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var backgroundColorInt = 0
    private var stripeColor: Int? = null
    private val rect = RectF()

    var cornerRadius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    init {
        // FrameLayout skips onDraw by default; without this call, nothing of the card would be
        // painted.
        setWillNotDraw(false)
    }

    /**
     * Overridden so that the color is used only by onDraw, and the view's own background is left
     * as it is.
     */
    override fun setBackgroundColor(color: Int) {
        backgroundColorInt = color
        invalidate()
    }

    /** Stripes in [color] over the background, or none for null. */
    fun setStripeColor(color: Int?) {
        stripeColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        // The shader is reset first; otherwise a stripe shader from an earlier draw would stay
        // after setStripeColor(null).
        paint.shader = null
        paint.color = backgroundColorInt
        // A new tile bitmap and shader are built on every draw while stripes are on.
        stripeColor?.let { paint.shader = getStripedShader(context, backgroundColorInt, it) }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        super.onDraw(canvas)
    }

    companion object {
        /** A repeating pattern of diagonal [stripeColor] stripes on [color], as a shader. */
        fun getStripedShader(context: Context, color: Int, stripeColor: Int): Shader {
            // The tile is an 8 dp square, at least 2 px, so both halves are non-empty. At 2 px per
            // dp, for example, it is 16 px: the left 8 px in the stripe color and the right 8 px
            // in the background color.
            val size = 8f.dpToPx(context).toInt().coerceAtLeast(2)
            val tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val tileCanvas = Canvas(tile)
            tileCanvas.drawColor(color)
            tileCanvas.drawRect(0f, 0f, size / 2f, size.toFloat(), Paint().apply { this.color = stripeColor })
            return BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT).apply {
                // Rotating the shader by 45 degrees turns the vertical bands of the repeated tile
                // into diagonal stripes.
                setLocalMatrix(Matrix().apply { setRotate(45f) })
            }
        }
    }
}
