/*
 * Inflates home_calendar_pro_banner_fragment, or binds an existing FrameLayout, and exposes its
 * single required child, an MbGoProView found by id. inflate hands the tree to bind, which throws
 * if the child is absent and otherwise builds the instance, so goProView is never null.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.home.calendar.MbGoProView;

public final class HomeCalendarProBannerFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MbGoProView goProView;

  private HomeCalendarProBannerFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull MbGoProView goProView) {
    this.rootView = rootView;
    this.goProView = goProView;
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCalendarProBannerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is returned detached with its layout_* attributes unapplied.
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCalendarProBannerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView rather than by the inflater, and it needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.home_calendar_pro_banner_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCalendarProBannerFragmentBinding bind(@NonNull View rootView) {
    // Looks up the required child; breaks out with its id if it is missing.
    int id;
    missingId: {
      id = R.id.go_pro_view;
      MbGoProView goProView = ViewBindings.findChildViewById(rootView, id);
      if (goProView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after the child was found, so a root of another
      // class fails with ClassCastException at this point.
      return new HomeCalendarProBannerFragmentBinding((FrameLayout) rootView, goProView);
    }
    // With a single lookup, the id here is always go_pro_view, so the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
