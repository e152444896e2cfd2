/*
 * Keeps the highlight text's color in step with an observable color theme. setColorTheme, or a
 * change reported by the theme itself, sets bits in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits under the lock and, if any bit is set, applies
 * the theme's primary color. The constructor marks the binding dirty so the first pass always
 * runs.
 */
package com.selnera.studo.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.R;

public class HomeGradesItemAdditionalInfoBindingImpl extends HomeGradesItemAdditionalInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views reached by ID and their slot in the bindings array: container in slot 2, the title
        // in slot 3; slot 0 is the root frame and slot 1 the highlight text.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.additionalInfoTitle, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootFrameLayout;

    public HomeGradesItemAdditionalInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private HomeGradesItemAdditionalInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields; colorTheme is the only one, registered as local
        // field 0 in setColorTheme.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            );
        this.additionalInfoHighlightText.setTag(null);
        this.rootFrameLayout = (android.widget.FrameLayout) bindings[0];
        this.rootFrameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the 0x4 bit, the flag mapped to null; it lies inside the 0x7 mask in
                // executeBindings, so the next pass applies the color even when no theme was set.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1: colorTheme
        if (1 == variableId) {
            setColorTheme((com.selnera.studo.util.mb.themeable.MbColorTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setColorTheme(@Nullable com.selnera.studo.util.mb.themeable.MbColorTheme ColorTheme) {
        // Registering first moves the change listener from any previous theme to this one, so
        // later changes inside the theme reach onFieldChange with localFieldId 0.
        updateRegistration(0, ColorTheme);
        this.mColorTheme = ColorTheme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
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
        // 0: the whole object changed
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
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.selnera.studo.util.mb.themeable.MbColorTheme colorTheme = mColorTheme;
        int colorThemePrimaryColor = 0;

        // All three flags lead to the same single view update, so one mask covers them.
        if ((dirtyFlags & 0x7L) != 0) {



                // With no theme the color stays 0, and setTextColor(0) makes the text fully
                // transparent.
                if (colorTheme != null) {
                    // read colorTheme.primaryColor
                    colorThemePrimaryColor = colorTheme.getPrimaryColor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.additionalInfoHighlightText.setTextColor(colorThemePrimaryColor);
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
