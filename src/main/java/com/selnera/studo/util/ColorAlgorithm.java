/*
 * Color helpers. One judges brightness by weighted RGB luma, and the other shifts HSL lightness to
 * derive highlight colors.
 */
package com.selnera.studo.util;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import kotlin.ranges.RangesKt;

public final class ColorAlgorithm {

    public static final ColorAlgorithm INSTANCE = new ColorAlgorithm();

    private ColorAlgorithm() {
    }

    /**
     * Light colors get darker by 0.07 HSL lightness and dark colors get lighter by the same
     * amount, so the highlight contrasts with its base.
     */
    public static int highlightColor(int baseColor) {
        if (isColorLight(baseColor)) {
            return INSTANCE.lightenColor(baseColor, -0.07f);
        } else {
            return INSTANCE.lightenColor(baseColor, 0.07f);
        }
    }

    public static boolean isColorLight(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // The weights sum to 1, so darkness runs from 0 for white to 1 for black. For example,
        // grey 128 gives 1 - 128/255 ≈ 0.50, which counts as dark.
        double colorDarkness = 1 - (0.299 * r + 0.587 * g + 0.114 * b) / 255;

        return colorDarkness < 0.4;
    }

    public final int lightenColor(int color, float factor) {
        float[] hsl = new float[]{0.0f, 0.0f, 0.0f};
        ColorUtils.colorToHSL(color, hsl);
        // Clamping to 0..1 keeps the result valid when white is lightened or black is darkened.
        hsl[2] = RangesKt.coerceIn(hsl[2] + factor, 0.0F, 1.0F);
        return ColorUtils.HSLToColor(hsl);
    }
}
