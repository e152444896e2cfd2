/*
 * Declares the data-binding contract for the home_studies_add layout: one bindable MbColorTheme
 * variable with a getter, an abstract setter, and static factories that inflate or bind the layout
 * through the data binding runtime. The runtime creates the concrete subclass for this layout. The
 * casts in the factories therefore depend on that layout mapping to a HomeStudiesAddBinding.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbColorTheme;

public abstract class HomeStudiesAddBinding extends ViewDataBinding {
    /**
     * Written by the subclass setter. getColorTheme returns whatever was last set, including null.
     */
    @Bindable
    protected MbColorTheme mColorTheme;

    protected HomeStudiesAddBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setColorTheme(MbColorTheme colorTheme);

    public MbColorTheme getColorTheme() {
        return mColorTheme;
    }

    public static HomeStudiesAddBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    @Deprecated
    public static HomeStudiesAddBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot, Object component) {
        // The non-deprecated overloads reach here with component set to null. inflateInternal both
        // inflates the layout and creates its binding.
        return (HomeStudiesAddBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_studies_add, root, attachToRoot, component);
    }

    public static HomeStudiesAddBinding inflate(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    @Deprecated
    public static HomeStudiesAddBinding inflate(LayoutInflater inflater, Object component) {
        return (HomeStudiesAddBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_studies_add, null, false, component);
    }

    public static HomeStudiesAddBinding bind(View view) {
        DataBindingUtil.getDefaultComponent();
        return bind(view, null);
    }

    @Deprecated
    public static HomeStudiesAddBinding bind(View view, Object component) {
        // Uses ViewDataBinding's protected bind with this layout's ID, so view must be a root
        // inflated from home_studies_add.
        return (HomeStudiesAddBinding)bind(component, view, R.layout.home_studies_add);
    }
}
