/*
 * Declares typed references for a home screen layout built around a DrawerLayout, with a tab bar,
 * a ViewPager2, a toolbar switcher, a banner ad view, a progress bar and an overlay frame, plus a
 * colorTheme variable. The inflate and bind overloads all pass this layout's ID to the
 * ViewDataBinding helpers, and the non-deprecated ones use DataBindingUtil's default component. A
 * concrete subclass supplies setColorTheme, while getColorTheme just returns the stored field.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.ad.MbBannerAdView;
import com.selnera.studo.util.mb.themeable.MbColorTheme;
import com.selnera.studo.util.mb.themeable.MbProgressBar;
import com.selnera.studo.util.mb.themeable.MbTabLayout;

public abstract class HomeHomeActivityBinding extends ViewDataBinding {
  @NonNull
  public final MbBannerAdView bannerAdView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Typed as plain View, so callers can use only View methods on it without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final MaterialDrawerSliderView drawerSlider;

  @NonNull
  public final FrameLayout fullScreenOverlayLayout;

  @NonNull
  public final LinearLayout homeContentLayout;

  @NonNull
  public final FrameLayout homeLayout;

  @NonNull
  public final MbProgressBar homeScreenProgressBar;

  @NonNull
  public final MbTabLayout tabLayout;

  /**
   * A ViewSwitcher, so it shows one of its two child views at a time.
   */
  @NonNull
  public final ViewSwitcher toolbarLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Null until a theme is set; getColorTheme returns it directly.
   */
  @Bindable
  protected MbColorTheme mColorTheme;

  /**
   * _localFieldCount is forwarded to ViewDataBinding and fixes how many observable fields the
   * subclass may register.
   */
  protected HomeHomeActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MbBannerAdView bannerAdView, CoordinatorLayout coordinatorLayout, View divider,
      DrawerLayout drawerLayout, MaterialDrawerSliderView drawerSlider,
      FrameLayout fullScreenOverlayLayout, LinearLayout homeContentLayout, FrameLayout homeLayout,
      MbProgressBar homeScreenProgressBar, MbTabLayout tabLayout, ViewSwitcher toolbarLayout,
      ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerAdView = bannerAdView;
    this.coordinatorLayout = coordinatorLayout;
    this.divider = divider;
    this.drawerLayout = drawerLayout;
    this.drawerSlider = drawerSlider;
    this.fullScreenOverlayLayout = fullScreenOverlayLayout;
    this.homeContentLayout = homeContentLayout;
    this.homeLayout = homeLayout;
    this.homeScreenProgressBar = homeScreenProgressBar;
    this.tabLayout = tabLayout;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
  }

  public abstract void setColorTheme(@Nullable MbColorTheme colorTheme);

  @Nullable
  public MbColorTheme getColorTheme() {
    return mColorTheme;
  }

  @NonNull
  public static HomeHomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeHomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Here the inflater itself attaches the root when attachToRoot is true, unlike the
    // view-binding classes that attach with a separate addView.
    return ViewDataBinding.<HomeHomeActivityBinding>inflateInternal(inflater, R.layout.home_home_activity, root, attachToRoot, component);
  }

  @NonNull
  public static HomeHomeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeHomeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching: the root comes back detached, ready for setContentView or
    // addView.
    return ViewDataBinding.<HomeHomeActivityBinding>inflateInternal(inflater, R.layout.home_home_activity, null, false, component);
  }

  public static HomeHomeActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeHomeActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so the view must come from this layout for the cast to
    // hold.
    return (HomeHomeActivityBinding)bind(component, view, R.layout.home_home_activity);
  }
}
