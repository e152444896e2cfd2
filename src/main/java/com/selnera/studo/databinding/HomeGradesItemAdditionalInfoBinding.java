/*
 * Declares the typed view fields and the colorTheme variable for a data-bound info item layout
 * with a title, a highlight text and a container. Every inflate and bind overload ends in the
 * ViewDataBinding helpers with this layout's ID, and the non-deprecated ones fill in
 * DataBindingUtil's default component. A concrete subclass supplies setColorTheme, while
 * getColorTheme reads the last value stored in mColorTheme.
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

public abstract class HomeGradesItemAdditionalInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView additionalInfoHighlightText;

  @NonNull
  public final TextView additionalInfoTitle;

  @NonNull
  public final LinearLayout container;

  /**
   * Written by the subclass's setColorTheme; it stays null until a theme is set, so getColorTheme
   * can return null.
   */
  @Bindable
  protected MbColorTheme mColorTheme;

  protected HomeGradesItemAdditionalInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView additionalInfoHighlightText, TextView additionalInfoTitle,
      LinearLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.additionalInfoHighlightText = additionalInfoHighlightText;
    this.additionalInfoTitle = additionalInfoTitle;
    this.container = container;
  }

  /**
   * The subclass in this package stores the theme in mColorTheme, marks it dirty and schedules a
   * rebind that recolors the highlight text.
   */
  public abstract void setColorTheme(@Nullable MbColorTheme colorTheme);

  @Nullable
  public MbColorTheme getColorTheme() {
    return mColorTheme;
  }

  @NonNull
  public static HomeGradesItemAdditionalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component; the deprecated overload below lets callers pass
    // one explicitly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeGradesItemAdditionalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HomeGradesItemAdditionalInfoBinding>inflateInternal(inflater, R.layout.home_grades_item_additional_info, root, attachToRoot, component);
  }

  @NonNull
  public static HomeGradesItemAdditionalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the item with no parent, so nothing is attached and layout params come from whatever
    // container adds the root later.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeGradesItemAdditionalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HomeGradesItemAdditionalInfoBinding>inflateInternal(inflater, R.layout.home_grades_item_additional_info, null, false, component);
  }

  public static HomeGradesItemAdditionalInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeGradesItemAdditionalInfoBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Returns whatever binding the library produces for this layout ID, cast to this type.
    return (HomeGradesItemAdditionalInfoBinding)bind(component, view, R.layout.home_grades_item_additional_info);
  }
}
