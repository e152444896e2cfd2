/*
 * Progress bar whose progress, secondary progress and indeterminate tints all follow the primary
 * color given by MbThemeableView. Each constructor applies the color once. While the view is
 * attached to a window, a color listener is registered through addColorListener. On each color
 * change the listener reapplies the tints and redraws, and removeColorListener drops it again on
 * detach.
 */
package com.selnera.studo.util.mb.themeable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.databinding.Observable;

import org.jetbrains.annotations.Nullable;

public final class MbProgressBar extends ProgressBar implements MbThemeableView {

    /**
     * Returned by getView to satisfy MbThemeableView.
     */
    private final MbProgressBar view = this;

    /**
     * Kept in a field so that the same callback instance is added on attach and removed on detach.
     */
    private final Observable.OnPropertyChangedCallback colorListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            init();
            invalidate();
        }
    };

    @Override
    public MbProgressBar getView() {
        return view;
    }

    public MbProgressBar(@Nullable Context context) {
        super(context);
        init();
    }

    public MbProgressBar(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MbProgressBar(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MbProgressBar(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Each tint is a single-color list, so the bar shows the primary color in every state.
     */
    public final void init() {
        int primaryColor = getPrimaryColor();
        setProgressTintList(ColorStateList.valueOf(primaryColor));
        setSecondaryProgressTintList(ColorStateList.valueOf(primaryColor));
        setIndeterminateTintList(ColorStateList.valueOf(primaryColor));
    }


    @Override
    public Observable.OnPropertyChangedCallback getColorListener() {
        return colorListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached means color changes restyle the bar while it is on
        // screen.
        addColorListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listener on detach pairs with the add in onAttachedToWindow.
        removeColorListener();
    }
}
