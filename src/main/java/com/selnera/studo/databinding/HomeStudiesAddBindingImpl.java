/*
 * Concrete binding for home_studies_add that paints its TextView in the primary color of the bound
 * MbColorTheme. Setting the theme, or a change reported by an observable theme, sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears the flags under the
 * lock and applies the color. Construction maps the two views, clears their tags and marks
 * everything dirty, so the first pass always runs.
 */
package com.selnera.studo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.util.mb.themeable.MbColorTheme;

public class HomeStudiesAddBindingImpl extends HomeStudiesAddBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    @NonNull
    private final FrameLayout boundFrameLayout;
    @NonNull
    private final TextView boundTextView;
    /**
     * Bits: 0x1 means the theme was replaced, 0x2 its primary color changed, and 0x4 a full
     * invalidation. The field starts with all bits set, but the constructor's invalidateAll
     * narrows it to 0x4 before any binding runs.
     */
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): colorTheme
        flag 1 (0x2L): colorTheme.primaryColor
        flag 2 (0x4L): null
    flag mapping end*/

    public HomeStudiesAddBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private HomeStudiesAddBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, slot 0, which updateRegistration in setColorTheme uses for the
        // theme.
        super(bindingComponent, root, 1
            );
        this.boundFrameLayout = (FrameLayout) bindings[0];
        this.boundFrameLayout.setTag(null);
        this.boundTextView = (TextView) bindings[1];
        this.boundTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed: a full invalidation replaces any pending bits, because 0x4
                // alone already forces every binding in executeBindings.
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
            // A value that is not an MbColorTheme throws ClassCastException. Any other variableId
            // is ignored and reported by returning false.
            setColorTheme((MbColorTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorTheme(@Nullable MbColorTheme ColorTheme) {
        // Moves the property-change listener from the previous theme to the new one, so later
        // changes on that theme reach onFieldChange with localFieldId 0.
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
                return onChangeColorTheme((MbColorTheme) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorTheme(MbColorTheme colorTheme, int fieldId) {
        // 0: any property, 3: primary color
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
            // Reading and clearing in one synchronized step means a flag set while the bindings
            // below run survives for the next pass instead of being wiped.
            mDirtyFlags = 0;
        }
        MbColorTheme colorTheme = mColorTheme;
        int colorThemePrimaryColor = 0;

        // All three bits lead to the same work, so a change to any of them reapplies the color.
        // With a null theme the color stays 0, and setTextColor(0) draws fully transparent text.
        if ((dirtyFlags & 0x7L) != 0) {
                if (colorTheme != null) {
                    colorThemePrimaryColor = colorTheme.getPrimaryColor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.boundTextView.setTextColor(colorThemePrimaryColor);
        }
    }
}
