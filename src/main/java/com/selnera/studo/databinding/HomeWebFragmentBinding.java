/*
 * Declares the data-binding class for home_web_fragment, exposing a bottom bar and its holder, a
 * coordinator layout, a popup web view holder, a progress view and the main web view, plus one
 * observable variable, colorTheme. The setter is abstract, so a concrete subclass supplies it
 * together with the rebind logic. The static inflate and bind entry points all forward to
 * ViewDataBinding, which builds the binding for this layout ID and returns it cast to this type.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbWebView;
import com.selnera.studo.util.mb.MbWebViewBottomBar;
import com.selnera.studo.util.mb.themeable.MbColorTheme;

public abstract class HomeWebFragmentBinding extends ViewDataBinding {
  @NonNull
  public final MbWebViewBottomBar bottomBar;

  @NonNull
  public final FrameLayout bottomBarHolder;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout popupWebViewHolder;

  @NonNull
  public final View progressView;

  @NonNull
  public final MbWebView webView;

  /**
   * Meant to be changed through setColorTheme so the change is observed and a rebind scheduled;
   * getColorTheme returns null until a theme has been set.
   */
  @Bindable
  protected MbColorTheme mColorTheme;

  protected HomeWebFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MbWebViewBottomBar bottomBar, FrameLayout bottomBarHolder,
      CoordinatorLayout coordinatorLayout, FrameLayout popupWebViewHolder, View progressView,
      MbWebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomBar = bottomBar;
    this.bottomBarHolder = bottomBarHolder;
    this.coordinatorLayout = coordinatorLayout;
    this.popupWebViewHolder = popupWebViewHolder;
    this.progressView = progressView;
    this.webView = webView;
  }

  public abstract void setColorTheme(@Nullable MbColorTheme colorTheme);

  @Nullable
  public MbColorTheme getColorTheme() {
    return mColorTheme;
  }

  @NonNull
  public static HomeWebFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The non-deprecated overloads pass null as the component, so the binding is built without a
    // custom DataBindingComponent.
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, null);
  }

  @NonNull
  public static HomeWebFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    // attachToRoot is passed through unchanged; the inflation and any attaching are done inside
    // ViewDataBinding.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static HomeWebFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout ID picks which binding is created; the generic type argument only fixes the
    // return type.
    return ViewDataBinding.<HomeWebFragmentBinding>inflateInternal(inflater, R.layout.home_web_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static HomeWebFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HomeWebFragmentBinding>inflateInternal(inflater, R.layout.home_web_fragment, null, false, component);
  }

  public static HomeWebFragmentBinding bind(@NonNull View view) {
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @Deprecated
  public static HomeWebFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout ID tells ViewDataBinding which binding to build for the given view, and the
    // result is cast to this abstract type.
    return (HomeWebFragmentBinding)bind(component, view, R.layout.home_web_fragment);
  }
}
