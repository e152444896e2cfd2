/*
 * Inflates home_calendar_fragment, or binds an existing view, and holds typed references to its
 * CoordinatorLayout root and three children: a ViewPager2, an ImageView and a FrameLayout. Control
 * goes from inflate to bind to the private constructor. bind throws when any child id is absent,
 * so an instance always has all fields set. The root is stored twice, as rootView and as
 * coordinatorLayout.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.selnera.studo.R;

public final class HomeCalendarFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ViewPager2 homeCalendarFragmentPager;

  @NonNull
  public final ImageView homeCalendarFragmentSwipeHint;

  @NonNull
  public final FrameLayout viewPagerLayout;

  private HomeCalendarFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ViewPager2 homeCalendarFragmentPager,
      @NonNull ImageView homeCalendarFragmentSwipeHint, @NonNull FrameLayout viewPagerLayout) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.homeCalendarFragmentPager = homeCalendarFragmentPager;
    this.homeCalendarFragmentSwipeHint = homeCalendarFragmentSwipeHint;
    this.viewPagerLayout = viewPagerLayout;
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCalendarFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root is detached and gets no LayoutParams from
    // its layout_* attributes.
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCalendarFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and addView handles attaching, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.home_calendar_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCalendarFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // The cast comes first, so a root of another class throws ClassCastException before any
      // child is checked.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.home_calendar_fragment_pager;
      // The pager is found by id like any other child. The cast happens at this assignment, so a
      // different view class under this id throws ClassCastException, not the missing-view error.
      ViewPager2 homeCalendarFragmentPager = ViewBindings.findChildViewById(rootView, id);
      if (homeCalendarFragmentPager == null) {
        break missingId;
      }

      id = R.id.home_calendar_fragment_swipe_hint;
      ImageView homeCalendarFragmentSwipeHint = ViewBindings.findChildViewById(rootView, id);
      if (homeCalendarFragmentSwipeHint == null) {
        break missingId;
      }

      id = R.id.view_pager_layout;
      FrameLayout viewPagerLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerLayout == null) {
        break missingId;
      }

      return new HomeCalendarFragmentBinding((CoordinatorLayout) rootView, coordinatorLayout,
          homeCalendarFragmentPager, homeCalendarFragmentSwipeHint, viewPagerLayout);
    }
    // Builds the message from the id that caused the break, for example a name ending in
    // id/view_pager_layout when only that child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
