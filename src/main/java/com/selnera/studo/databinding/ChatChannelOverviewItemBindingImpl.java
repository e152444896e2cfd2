/*
 * Implements the channel overview row binding. It maps the inflated views into slots, keeps a set
 * of dirty flags, and on rebind colors the icon with the theme's primary color. setColorTheme and
 * changes to the theme's properties only set flags and request a rebind. executeBindings later
 * takes and clears the flags under the object's lock and applies the color. The flag mapping at
 * the end of the class lists what each bit means.
 */
package com.selnera.studo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.BR;
import com.selnera.studo.R;

public class ChatChannelOverviewItemBindingImpl extends ChatChannelOverviewItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views with ids get fixed slots in the bindings array: text_layout gets 2, subtitle gets
        // 3 and pinned gets 4. The root (slot 0) and icon (slot 1) have no entry here; they are
        // reached through the tags the library puts on views that carry binding expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_layout, 2);
        sViewsWithIds.put(R.id.subtitle, 3);
        sViewsWithIds.put(R.id.pinned, 4);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public ChatChannelOverviewItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 5 views, one per slot from 0 to 4, which the private
        // constructor hands to the fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ChatChannelOverviewItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 declares one observed local field, slot 0, which setColorTheme uses for its
        // registration.
        super(bindingComponent, root, 1
            , (com.aghajari.emojiview.view.AXEmojiTextView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (com.aghajari.emojiview.view.AXEmojiTextView) bindings[3]
            , (com.aghajari.emojiview.view.AXEmojiTextView) bindings[2]
            );
        // Clears the binding tags on icon and the root once they are mapped.
        this.icon.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the all flag, so the first executeBindings applies a color even if no theme was
        // ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, so earlier flags are replaced by the all flag. The 0x7
                // mask in executeBindings still covers that flag.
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
        // 1: id of the colorTheme variable
        if (1 == variableId) {
            setColorTheme((com.selnera.studo.util.mb.themeable.MbColorTheme) variable);
        }
        else {
            // Returns false for any other id, which tells the caller this layout has no such
            // variable.
            variableSet = false;
        }
            return variableSet;
    }

    public void setColorTheme(@Nullable com.selnera.studo.util.mb.themeable.MbColorTheme ColorTheme) {
        // Registers a listener on the new theme at local field 0 and drops the one on the previous
        // theme, so later changes inside the theme reach onFieldChange.
        updateRegistration(0, ColorTheme);
        this.mColorTheme = ColorTheme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers that colorTheme changed, then schedules executeBindings instead of
        // applying the color at once.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the theme registered in setColorTheme. Any other id returns false,
        // which means no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeColorTheme((com.selnera.studo.util.mb.themeable.MbColorTheme) object, fieldId);
        }
        return false;
    }
    private boolean onChangeColorTheme(com.selnera.studo.util.mb.themeable.MbColorTheme ColorTheme, int fieldId) {
        // BR._all means the whole theme may have changed, so it sets the same flag as
        // setColorTheme.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 3: id of the theme's primary color property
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
            // Reads and clears the flags in one locked step. A change that arrives during the rest
            // of the method sets fresh flags and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int colorThemePrimaryColor = 0;
        com.selnera.studo.util.mb.themeable.MbColorTheme colorTheme = mColorTheme;

        // Mask 0x7 covers all three flags, so a new theme, a primary-color change and
        // invalidateAll each lead to reading the color. For example, after setColorTheme the flags
        // are 0x1, 0x1 & 0x7 is non-zero, and the icon is recolored.
        if ((dirtyFlags & 0x7L) != 0) {
                // With a null theme the color stays 0, and the icon's text color is still set, to
                // 0.
                if (colorTheme != null) {
                    // read colorTheme.primaryColor
                    colorThemePrimaryColor = colorTheme.getPrimaryColor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            this.icon.setTextColor(colorThemePrimaryColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): colorTheme
        flag 1 (0x2L): colorTheme.themePrimaryColor
        flag 2 (0x4L): all
    flag mapping end*/
}
