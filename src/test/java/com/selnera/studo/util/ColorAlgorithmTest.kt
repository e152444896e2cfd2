/*
 * Checks ColorAlgorithm's test for light colours, and that the highlights of white and black move
 * their lightness away from the ends.
 */
package com.selnera.studo.util

import android.graphics.Color
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorAlgorithmTest {
    /**
     * Lightness is index 2 of the HSL triple and runs from 0 to 1.
     */
    private fun lightness(color: Int) = FloatArray(3).also { androidx.core.graphics.ColorUtils.colorToHSL(color, it) }[2]

    @Test
    fun highlightMovesAwayFromTheExtremes() {
        assertTrue(ColorAlgorithm.isColorLight(Color.WHITE))
        // Mid grey, 128 of 255 on each channel, counts as not light.
        assertFalse(ColorAlgorithm.isColorLight(Color.rgb(128, 128, 128)))
        assertTrue(lightness(ColorAlgorithm.highlightColor(Color.WHITE)) < 1f)
        assertTrue(lightness(ColorAlgorithm.highlightColor(Color.BLACK)) > 0f)
        // clamped at full lightness
        assertTrue(lightness(ColorAlgorithm.INSTANCE.lightenColor(Color.WHITE, 0.07f)) == 1f)
    }
}
