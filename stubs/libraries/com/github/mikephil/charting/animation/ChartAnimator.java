// Stand-in for the MPAndroidChart library, which is not served here: the phases a chart is drawn at; charts are
// not animated, so both stay at 1 (all of the data, at full height).
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
