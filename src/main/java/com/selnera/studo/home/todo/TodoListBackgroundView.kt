/*
 * Paints a filled panel whose bottom-right corner is cut off at 45 degrees, with a triangle in a
 * second color drawn just inside the cut so it looks like a folded page corner. Both paths are
 * rebuilt from the current size on every draw. The outline provider reads the same background
 * path, so shadows and clipping follow the drawn shape rather than the view's rectangle. Both
 * colors are chosen once, when the view is built.
 */
package com.selnera.studo.home.todo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

import com.selnera.studo.R
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.setIsForceDarkAllowed

class TodoListBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    init {
        // This view should not get force dark applied.
        setIsForceDarkAllowed(false)
    }

    /**
     * Length of both legs of the folded corner, 12 dp converted to pixels.
     */
    private val pageCurlSize = 12.dpToPx()
    private val pageCurlPath = Path()
    private val pageCurlPaint = Paint().apply {
        style = Paint.Style.FILL
        // Dark mode is read only when the view is constructed, so a later mode change needs a new
        // view to take effect.
        color = if (MbSysinfo.isAppDarkModeEnabled) {
            getColor(R.color.todoListBackgroundDark)
        } else {
            getColor(R.color.todoListBackgroundLight)
        }
    }

    private val backgroundPath = Path()
    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        color = getColor(R.color.lighterBackground)
    }

    /**
     * Outline.setPath exists only from API 30 on. Older versions need setConvexPath, which this
     * shape satisfies because the cut corner keeps the path convex.
     */
    private val backgroundOutlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                outline?.setPath(backgroundPath)
            } else {
                outline?.setConvexPath(backgroundPath)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val right = width.toFloat()
        val bottom = height.toFloat()

        // onDraw runs repeatedly, so without the reset each draw would add another copy of the
        // segments to the path.
        backgroundPath.reset()
        backgroundPath.lineTo(0f, 0f)
        backgroundPath.lineTo(0f, bottom)
        // Example: a 200×100 px view with a 24 px curl cuts the corner from (176,100) up to
        // (200,76).
        backgroundPath.lineTo(right - pageCurlSize, bottom)
        backgroundPath.lineTo(right, bottom - pageCurlSize)
        backgroundPath.lineTo(right, 0f)
        backgroundPath.close()
        canvas.drawPath(backgroundPath, backgroundPaint)

        // With the same numbers the triangle is (176,100), (176,76), (200,76). It lies on the
        // inner side of the cut, drawn over the background.
        pageCurlPath.reset()
        pageCurlPath.lineTo(right - pageCurlSize, bottom)
        pageCurlPath.lineTo(right - pageCurlSize, bottom - pageCurlSize)
        pageCurlPath.lineTo(right, bottom - pageCurlSize)
        pageCurlPath.lineTo(right - pageCurlSize, bottom)
        pageCurlPath.close()
        canvas.drawPath(pageCurlPath, pageCurlPaint)

        // The provider reads backgroundPath whenever the outline is requested, so it depends on
        // the path already being built by a draw.
        outlineProvider = backgroundOutlineProvider
    }
}
