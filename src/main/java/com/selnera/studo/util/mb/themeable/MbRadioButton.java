/*
 * Radio button tinted with the disabled color resource while disabled and with the MbThemeableView
 * primary color while enabled. Every constructor builds the tint once. A color listener rebuilds
 * the tint, and it is registered on attach and removed on detach so color changes restyle a button
 * that is on screen.
 */
package com.selnera.studo.util.mb.themeable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.Observable;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.extensions.IntExtensionKt;

import org.jetbrains.annotations.Nullable;

public final class MbRadioButton extends AppCompatRadioButton implements MbThemeableView {

    /**
     * Returned by getView to satisfy MbThemeableView.
     */
    private final MbRadioButton view = this;

    private final Observable.OnPropertyChangedCallback colorListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            init();
            // The tint lists are replaced first, and invalidate then redraws the button with them.
            invalidate();
        }
    };

    @Override
    public MbRadioButton getView() {
        return view;
    }

    public MbRadioButton(@Nullable Context context) {
        super(context);
        init();
    }

    public MbRadioButton(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MbRadioButton(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // The first matching row wins. The minus sign requires state_enabled to be absent, so
        // disabled buttons take the disabled color and every enabled state takes the primary
        // color.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{android.R.attr.state_enabled} // enabled
                },
                new int[]{
                        IntExtensionKt.getColor(R.color.disabled),
                        getPrimaryColor()
                });
        // The same list drives both the button and the background tint, so both switch together
        // when the enabled state changes.
        setButtonTintList(colorStateList);
        setBackgroundTintList(colorStateList);
    }

    @Override
    public Observable.OnPropertyChangedCallback getColorListener() {
        return colorListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added only while the view is attached, and onDetachedFromWindow removes
        // it again.
        addColorListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeColorListener();
    }
}
