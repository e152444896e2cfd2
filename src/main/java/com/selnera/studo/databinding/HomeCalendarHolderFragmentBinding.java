/*
 * Inflates home_calendar_holder_fragment, or binds an existing CoordinatorLayout tree, and exposes
 * its root plus five required children as typed fields. inflate always ends in bind. bind looks
 * the children up in order, throws naming the first absent id, and otherwise builds the instance,
 * so no field is ever null. The root also appears as coordinatorLayout, which is the same object
 * as rootView.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbSyncInfoView;
import com.selnera.studo.util.mb.themeable.MbFab;

public final class HomeCalendarHolderFragmentBinding implements ViewBinding {
  /**
   * Also passed as coordinatorLayout, so both fields point at one view.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout adLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final MbFab fab;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final MbSyncInfoView syncInfoView;

  @NonNull
  public final TextView timezoneInfoBanner;

  private HomeCalendarHolderFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout adLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull MbFab fab, @NonNull FrameLayout fragmentContainer,
      @NonNull MbSyncInfoView syncInfoView, @NonNull TextView timezoneInfoBanner) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.fab = fab;
    this.fragmentContainer = fragmentContainer;
    this.syncInfoView = syncInfoView;
    this.timezoneInfoBanner = timezoneInfoBanner;
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCalendarHolderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root's layout_* attributes are not
    // applied at inflation.
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCalendarHolderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false lets the parent supply LayoutParams only. Attaching then happens through
    // addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.home_calendar_holder_fragment, parent, false);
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
  public static HomeCalendarHolderFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // Checked before the root cast below, so a missing adLayout is reported even when the root
      // is not a CoordinatorLayout.
      id = R.id.adLayout;
      FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      // The cast happens only after adLayout was found, so a root of the wrong class fails here
      // with ClassCastException rather than at the start.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.fab;
      MbFab fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.syncInfoView;
      // HomeCoursesFragmentBinding looks up the same syncInfoView id, but each binding searches
      // only below its own root, so the two never clash.
      MbSyncInfoView syncInfoView = ViewBindings.findChildViewById(rootView, id);
      if (syncInfoView == null) {
        break missingId;
      }

      id = R.id.timezone_info_banner;
      TextView timezoneInfoBanner = ViewBindings.findChildViewById(rootView, id);
      if (timezoneInfoBanner == null) {
        break missingId;
      }

      return new HomeCalendarHolderFragmentBinding((CoordinatorLayout) rootView, adLayout,
          coordinatorLayout, fab, fragmentContainer, syncInfoView, timezoneInfoBanner);
    }
    // Names the id held when the break happened, for example the timezone_info_banner entry if
    // every other child was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
