/*
 * Binds a RelativeLayout-rooted layout to typed references: a progress container, a tab layout and
 * its holder, a divider view and a ViewPager2. The inflate overloads build the tree from
 * R.layout.home_news_customize_tab and pass it to bind. bind looks up the five children in a fixed
 * order and constructs the object only when none is missing. Fields are final and set once, and
 * the binding itself does not connect tabLayout to viewPager or drive either one.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbTabLayout;

public final class HomeNewsCustomizeTabBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final MbTabLayout tabLayout;

  @NonNull
  public final LinearLayout tabLayoutHolder;

  /**
   * Plain View, so any view type under this id is accepted.
   */
  @NonNull
  public final View toolbarDivider;

  @NonNull
  public final ViewPager2 viewPager;

  private HomeNewsCustomizeTabBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout progressLayout, @NonNull MbTabLayout tabLayout,
      @NonNull LinearLayout tabLayoutHolder, @NonNull View toolbarDivider,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.progressLayout = progressLayout;
    this.tabLayout = tabLayout;
    this.tabLayoutHolder = tabLayoutHolder;
    this.toolbarDivider = toolbarDivider;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeNewsCustomizeTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false, so parent only supplies layout parameters, and addView attaches the
   * root once. attachToParent true with a null parent throws NullPointerException.
   */
  @NonNull
  public static HomeNewsCustomizeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_news_customize_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeNewsCustomizeTabBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // If tabLayoutHolder is the only absent child, progressLayout and tabLayout are found first,
    // then id becomes R.id.tabLayoutHolder. The break then skips the divider and pager lookups.
    missingId: {
      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      MbTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tabLayoutHolder;
      LinearLayout tabLayoutHolder = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutHolder == null) {
        break missingId;
      }

      id = R.id.toolbarDivider;
      View toolbarDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDivider == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all five lookups succeed, so a wrong root type
      // throws ClassCastException, not the missing-view error.
      return new HomeNewsCustomizeTabBinding((RelativeLayout) rootView, progressLayout, tabLayout,
          tabLayoutHolder, toolbarDivider, viewPager);
    }
    // getResourceName turns the failing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
