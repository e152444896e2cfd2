/*
 * Keeps the divider under the home toolbar colored from the current theme. The constructor maps
 * twelve views into slots, hands them to the superclass and marks everything dirty. setColorTheme
 * and change events from the observed theme then set bits in mDirtyFlags. executeBindings takes
 * and clears those bits and repaints the divider. Every read or write of mDirtyFlags happens
 * inside synchronized(this), so a bit set while a bind is running is kept for the next pass.
 */
package com.selnera.studo.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.BR;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbColorTheme;

/**
 * Binds one variable, colorTheme, whose primary color is the background of the divider under the
 * toolbar.
 */
public class HomeHomeActivityBindingImpl extends HomeHomeActivityBinding {

    /**
     * Null because this layout has no included layouts to bind.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root and slot 1 the divider, both found by tag; the others by id.
        sViewsWithIds = new SparseIntArray();
        // Each value is the index in the bindings array that the constructor casts from, so slot 8
        // becomes the banner ad view and slot 11 the side drawer.
        sViewsWithIds.put(R.id.homeLayout, 2);
        sViewsWithIds.put(R.id.homeContentLayout, 3);
        sViewsWithIds.put(R.id.toolbarLayout, 4);
        sViewsWithIds.put(R.id.tabLayout, 5);
        sViewsWithIds.put(R.id.coordinatorLayout, 6);
        sViewsWithIds.put(R.id.viewPager, 7);
        sViewsWithIds.put(R.id.bannerAdView, 8);
        sViewsWithIds.put(R.id.homeScreenProgressBar, 9);
        sViewsWithIds.put(R.id.fullScreenOverlayLayout, 10);
        sViewsWithIds.put(R.id.homeSideDrawer, 11);
    }
    /**
     * Starts with every bit set, so hasPendingBindings is true until invalidateAll in the
     * constructor replaces it with 0x4.
     */
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): colorTheme
        flag 1 (0x2L): colorTheme.primaryColor
        flag 2 (0x4L): null
    flag mapping end*/

    public HomeHomeActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: the root and the divider plus the ten views mapped by id above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private HomeHomeActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: slot 0, which holds colorTheme.
        super(bindingComponent, root, 1
            , (com.selnera.studo.util.mb.ad.MbBannerAdView) bindings[8]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[6]
            , (android.view.View) bindings[1]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView) bindings[11]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            , (com.selnera.studo.util.mb.themeable.MbProgressBar) bindings[9]
            , (com.selnera.studo.util.mb.themeable.MbTabLayout) bindings[5]
            , (android.widget.ViewSwitcher) bindings[4]
            , (androidx.viewpager2.widget.ViewPager2) bindings[7]
            );
        // Clears the tags that mapBindings used to find these two views. setRootTag then marks the
        // root as belonging to this binding.
        this.divider.setTag(null);
        this.drawerLayout.setTag(null);
        setRootTag(root);
        // Sets the 0x4 bit so the first executeBindings runs even before any theme is set,
        // painting the divider with color 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x4 alone already makes every binding in
                // executeBindings run.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means executeBindings has work left.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false, telling the caller this layout has no such
        // variable.
        if (BR.colorTheme == variableId) {
            setColorTheme((MbColorTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorTheme(@Nullable MbColorTheme ColorTheme) {
        // Moves observation in local field slot 0 to the new theme, so its change events arrive at
        // onFieldChange with id 0.
        updateRegistration(0, ColorTheme);
        this.mColorTheme = ColorTheme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.colorTheme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeColorTheme((MbColorTheme) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorTheme(MbColorTheme colorTheme, int fieldId) {
        // The theme notifies every change as BR._all.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.primaryColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Changes to any other property of the theme return false and cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears under the lock, so bits set while the bind below runs survive for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MbColorTheme colorTheme = mColorTheme;
        // Stays 0 when no theme is set, and a color of 0 is fully transparent.
        int colorThemePrimaryColor = 0;

        // The mask covers all three flags. A primaryColor change gives 0x2 & 0x7 = 2, so the color
        // is read again.
        if ((dirtyFlags & 0x7L) != 0) {
                if (colorTheme != null) {
                    colorThemePrimaryColor = colorTheme.getPrimaryColor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.divider, androidx.databinding.adapters.Converters.convertColorToDrawable(colorThemePrimaryColor));
        }
    }
}
