/*
 * Data-binding base for the settings_settings_fragment_header_item layout, with a LinearLayout, a
 * TextView and a bindable color theme. The static inflate and bind methods delegate to
 * ViewDataBinding helpers, passing this layout id. The non-deprecated overloads pass a null
 * component to the deprecated ones that accept it. Because the class is abstract, any object
 * returned is an instance of a concrete subclass.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbColorTheme;

public abstract class SettingsSettingsFragmentHeaderItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout parent;

  @NonNull
  public final TextView title;

  @Bindable
  protected MbColorTheme mColorTheme;

  /**
   * The root view and local field count go to ViewDataBinding; parent and title are stored exactly
   * as given, with no lookup.
   */
  protected SettingsSettingsFragmentHeaderItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout parent, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.parent = parent;
    this.title = title;
  }

  public abstract void setColorTheme(@Nullable MbColorTheme colorTheme);

  @Nullable
  public MbColorTheme getColorTheme() {
    // Returns the last stored theme, or null if none has been stored.
    return mColorTheme;
  }

  @NonNull
  public static SettingsSettingsFragmentHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    // Passes a null component on to the four-argument overload.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static SettingsSettingsFragmentHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @NonNull
  @Deprecated
  public static SettingsSettingsFragmentHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates the layout and honors attachToRoot itself, unlike the view-only
    // bindings, which call addView by hand.
    return ViewDataBinding.<SettingsSettingsFragmentHeaderItemBinding>inflateInternal(inflater, R.layout.settings_settings_fragment_header_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SettingsSettingsFragmentHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<SettingsSettingsFragmentHeaderItemBinding>inflateInternal(inflater, R.layout.settings_settings_fragment_header_item, null, false, component);
  }

  public static SettingsSettingsFragmentHeaderItemBinding bind(@NonNull View view) {
    DataBindingUtil.getDefaultComponent();
    // Passes a null component to the two-argument bind.
    return bind(view, null);
  }

  @Deprecated
  public static SettingsSettingsFragmentHeaderItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Uses ViewDataBinding's static bind with this layout id and casts the result to this type.
    return (SettingsSettingsFragmentHeaderItemBinding)bind(component, view, R.layout.settings_settings_fragment_header_item);
  }
}
