/*
 * Binds the text of a linked-universities add item to the primary color of an observable color
 * theme. setColorTheme stores the theme, observes it as local field 0 and sets a dirty bit.
 * onFieldChange turns later theme notifications into more bits in mDirtyFlags, the state shared by
 * all the methods. executeBindings reads and clears those bits under the object lock and then
 * recolors the text. Any set bit leads to the same full recolor.
 */
package com.selnera.studo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SettingsSettingsLinkedUnisAddItemBindingImpl extends SettingsSettingsLinkedUnisAddItemBinding  {

    /**
     * Both lookup tables are null because the layout has no included layouts and no id-only views,
     * so mapBindings collects only the tagged views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public SettingsSettingsLinkedUnisAddItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 2 sizes the bindings array: index 0 is the root FrameLayout and index 1 is the
        // TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private SettingsSettingsLinkedUnisAddItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable slot, which updateRegistration(0, ...) fills with the
        // theme.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clearing the tags that mapBindings found removes the data-binding markers from the views
        // once they are captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Forces a first binding pass, so the text color is applied even if setColorTheme is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns the bits instead of OR-ing them, which drops earlier bits;
                // executeBindings handles all three bits alike, so nothing is lost.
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
        boolean variableSet = true;
        // 1: colorTheme variable id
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
        // Registering under local id 0 routes this theme's property callbacks to onFieldChange
        // case 0; passing null removes the old observation.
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
        // 0: whole object changed, 3: primaryColor changed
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
        // The flags are copied and reset inside the lock, so a change that arrives during binding
        // sets fresh bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.selnera.studo.util.mb.themeable.MbColorTheme colorTheme = mColorTheme;
        // This stays 0 when the theme is null, so the text color becomes 0, which is fully
        // transparent.
        int androidxDatabindingViewDataBindingSafeUnboxColorThemePrimaryColor = 0;

        // The mask 0x7 covers all three flags; for example, a primaryColor-only change gives 0x2 &
        // 0x7 = 2, so the color is read again.
        if ((dirtyFlags & 0x7L) != 0) {



                if (colorTheme != null) {
                    // read colorTheme.PrimaryColor
                    androidxDatabindingViewDataBindingSafeUnboxColorThemePrimaryColor = colorTheme.getPrimaryColor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.mboundView1.setTextColor(androidxDatabindingViewDataBindingSafeUnboxColorThemePrimaryColor);
        }
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites this with 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorTheme
        flag 1 (0x2L): colorTheme.primaryColor
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
