/*
 * Declares the data-binding class for the add-university list item, whose only bindable state is
 * an MbColorTheme. It extends ViewDataBinding, so binding creation goes through that library's
 * inflateInternal and bind helpers rather than manual id lookups. The overloads without a
 * component argument pass null as the binding component. A concrete subclass supplies
 * setColorTheme.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbColorTheme;

public abstract class SettingsSettingsLinkedUnisAddItemBinding extends ViewDataBinding {
  /**
   * Read by getColorTheme; nothing shown here assigns it, so it stays null until the subclass's
   * setColorTheme or other subclass code stores a value.
   */
  @Bindable
  protected MbColorTheme mColorTheme;

  /**
   * The root view and local field count are passed straight to ViewDataBinding, which owns them;
   * this class adds only the theme field.
   */
  protected SettingsSettingsLinkedUnisAddItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Abstract, so how the theme is stored and when the views refresh from it is decided by the
   * implementing subclass.
   */
  public abstract void setColorTheme(@Nullable MbColorTheme colorTheme);

  @Nullable
  public MbColorTheme getColorTheme() {
    return mColorTheme;
  }

  @NonNull
  public static SettingsSettingsLinkedUnisAddItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    // Delegates to the deprecated two-argument overload with a null component, which inflates
    // unattached with no parent.
    return inflate(inflater, null);
  }

  @NonNull
  public static SettingsSettingsLinkedUnisAddItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static SettingsSettingsLinkedUnisAddItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library inflates the layout and returns its binding, typed here by the explicit type
    // argument; the layout must be a data-binding layout for that binding to be this class.
    return ViewDataBinding.<SettingsSettingsLinkedUnisAddItemBinding>inflateInternal(inflater, R.layout.settings_settings_linked_unis_add_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SettingsSettingsLinkedUnisAddItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<SettingsSettingsLinkedUnisAddItemBinding>inflateInternal(inflater, R.layout.settings_settings_linked_unis_add_item, null, false, component);
  }

  /**
   * Unlike inflate, this overload carries no NonNull annotation on its result.
   */
  public static SettingsSettingsLinkedUnisAddItemBinding bind(@NonNull View view) {
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @Deprecated
  public static SettingsSettingsLinkedUnisAddItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Calls ViewDataBinding's static bind with the component, view and this layout id, and casts
    // the result; the view must come from this layout for the cast to hold.
    return (SettingsSettingsLinkedUnisAddItemBinding)bind(component, view, R.layout.settings_settings_linked_unis_add_item);
  }
}
