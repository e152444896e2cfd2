/*
 * Implements the web fragment binding: on construction it maps the inflated view tree into an
 * array, hands the typed views to the parent class, binds the included web toolbar and schedules a
 * first full binding pass. The one variable, colorTheme, is both stored and observed, so replacing
 * it or a change reported by the theme sets bits in mDirtyFlags and requests a rebind.
 * executeBindings then consumes those bits and paints the progress view's background with the
 * theme's primary colour. Every read or write of mDirtyFlags after its initial value is made under
 * synchronized(this).
 */
package com.selnera.studo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.R;

public class HomeWebFragmentBindingImpl extends HomeWebFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view IDs to slots in the bindings array; slots 0 to 2 are not listed and are read
        // in the constructor as the content layout, the progress view and the included toolbar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coordinatorLayout, 3);
        sViewsWithIds.put(R.id.webView, 4);
        sViewsWithIds.put(R.id.popupWebViewHolder, 5);
        sViewsWithIds.put(R.id.bottomBarHolder, 6);
        sViewsWithIds.put(R.id.bottomBar, 7);
    }
    // views
    @NonNull
    private final LinearLayout contentLayout;
    // variables
    @Nullable
    private final MbToolbarWebBinding mboundView2;

    public HomeWebFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array, one more than the highest slot, 7, read below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private HomeWebFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observable fields tracked; that single slot, 0, holds colorTheme once
        // setColorTheme registers it.
        super(bindingComponent, root, 1
            , (com.selnera.studo.util.mb.MbWebViewBottomBar) bindings[7]
            , (android.widget.FrameLayout) bindings[6]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[5]
            , (android.view.View) bindings[1]
            , (com.selnera.studo.util.mb.MbWebView) bindings[4]
            );
        // The included toolbar is bound only if its view was found; otherwise mboundView2 stays
        // null.
        this.mboundView2 = bindings[2] != null ? MbToolbarWebBinding.bind((android.view.View) bindings[2]) : null;
        this.contentLayout = (LinearLayout) bindings[0];
        // Clears the binding tags left on these views by the mapping, then setRootTag ties the
        // root view to this binding.
        this.contentLayout.setTag(null);
        this.progressView.setTag(null);
        setRootTag(root);
        // Runs last so the first pass finds every view field already set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones initial value with flag 2 alone; executeBindings tests
                // against 0x7, so this still forces the background to be set on the next pass.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returning false for any other ID tells the caller this layout has no such variable.
        boolean variableSet = true;
        // variable id 1: colorTheme
        if (1 == variableId) {
            setColorTheme((com.selnera.studo.util.mb.themeable.MbColorTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorTheme(@Nullable com.selnera.studo.util.mb.themeable.MbColorTheme ColorTheme) {
        // The new theme is observed in local slot 0 before it is stored, so its later property
        // changes reach onFieldChange; passing null stops observation.
        updateRegistration(0, ColorTheme);
        this.mColorTheme = ColorTheme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 1 is the colorTheme ID, the same one setVariable checks, so listeners on this binding
        // learn the variable changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeColorTheme((com.selnera.studo.util.mb.themeable.MbColorTheme) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorTheme(com.selnera.studo.util.mb.themeable.MbColorTheme ColorTheme, int fieldId) {
        // field id 0: all properties, 3: primaryColor
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Changes to any other theme property are not read by executeBindings, so no rebind is
        // requested for them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags together under the lock means a change made while
            // this pass runs sets fresh bits and is picked up by the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 when colorTheme is null.
        int colorThemePrimaryColor = 0;
        com.selnera.studo.util.mb.themeable.MbColorTheme colorTheme = mColorTheme;

        // 0x7 covers all three flags, so any change, even a primaryColor-only change with 0x2,
        // leads to the same read and the same background update.
        if ((dirtyFlags & 0x7L) != 0) {



                if (colorTheme != null) {
                    // read colorTheme.primaryColor
                    colorThemePrimaryColor = colorTheme.getPrimaryColor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // With no theme set, colour 0 gives a fully transparent ColorDrawable, so the progress
            // view shows no background colour.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.progressView, androidx.databinding.adapters.Converters.convertColorToDrawable(colorThemePrimaryColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorTheme
        flag 1 (0x2L): colorTheme.primaryColor
        flag 2 (0x4L): null
    flag mapping end*/
}
