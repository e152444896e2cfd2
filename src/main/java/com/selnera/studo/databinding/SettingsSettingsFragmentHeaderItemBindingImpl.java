/*
 * Keeps the header item's title text colour in step with a colour theme object. Setting a theme,
 * or a change the theme reports, marks bits in mDirtyFlags and requests a rebind. executeBindings
 * later reads the theme's primary colour and applies it to the title. Every write to the flags,
 * and the read-and-clear, happens inside synchronized(this), so a change that arrives during a
 * rebind leaves its bit set for the next pass.
 */
package com.selnera.studo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SettingsSettingsFragmentHeaderItemBindingImpl extends SettingsSettingsFragmentHeaderItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes =  null;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds =  null;

    /* flag mapping
        flag 0 (0x1L): colorTheme
        flag 1 (0x2L): colorTheme.primaryColor
        flag 2 (0x4L): null
    flag mapping end*/
    private long mDirtyFlags = -1L;

    public SettingsSettingsFragmentHeaderItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the two tagged views of root into the array: index 0 holds the
        // LinearLayout and index 1 the TextView, which the private constructor casts in that
        // order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private SettingsSettingsFragmentHeaderItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-object slot, slot 0, which setColorTheme registers the theme
        // under.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        this.parent.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Starting with a pending bit means the first executeBindings always writes a text colour,
        // even before any theme has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x4 belongs to no variable and only forces a full rebind; the 0x7 mask in
            // executeBindings treats it the same as a theme change.
            mDirtyFlags = 4L;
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

    @Override
    public void setColorTheme(@Nullable com.selnera.studo.util.mb.themeable.MbColorTheme ColorTheme) {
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
        // field id 0: all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // field id 3: primaryColor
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
        // With no theme the colour stays 0, so the title gets colour int 0, which as ARGB is fully
        // transparent.
        int colorThemePrimaryColor = 0;
        com.selnera.studo.util.mb.themeable.MbColorTheme colorTheme1 = mColorTheme;

        // Any dirty bit leads to the same single text-colour write, whether the theme was
        // replaced, its primary colour changed or everything was invalidated.
        if ((dirtyFlags & 0x7L) != 0) {



                if (colorTheme1 != null) {
                    // read colorTheme.getPrimaryColor()
                    colorThemePrimaryColor = colorTheme1.getPrimaryColor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.title.setTextColor(colorThemePrimaryColor);
        }
    }
}
