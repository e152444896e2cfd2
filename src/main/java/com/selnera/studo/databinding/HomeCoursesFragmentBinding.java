/*
 * Inflates home_courses_fragment, or binds an existing RelativeLayout tree, and exposes its four
 * required children as typed fields. inflate always routes through bind. bind checks each id in
 * order, throws naming the first one missing, and otherwise builds the instance, so callers can
 * use every field without null checks. Fields are final, which ties an instance to one view tree.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbSyncInfoView;
import com.selnera.studo.util.mb.themeable.MbRecyclerView;

public final class HomeCoursesFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final MbRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final MbSyncInfoView syncInfoView;

  private HomeCoursesFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView emptyView, @NonNull MbRecyclerView recyclerView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull MbSyncInfoView syncInfoView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.syncInfoView = syncInfoView;
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCoursesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_* attributes are not turned into LayoutParams during
    // inflation.
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCoursesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so the parent only supplies LayoutParams. addView then attaches, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.home_courses_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCoursesFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.emptyView;
      // The lookup searches below the root, and the cast to TextView happens at this assignment,
      // so a view of another class under emptyView throws ClassCastException.
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      MbRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.syncInfoView;
      MbSyncInfoView syncInfoView = ViewBindings.findChildViewById(rootView, id);
      if (syncInfoView == null) {
        break missingId;
      }

      // The root is cast here, after all four lookups, so a root that is not a RelativeLayout
      // fails only once every child has been found.
      return new HomeCoursesFragmentBinding((RelativeLayout) rootView, emptyView, recyclerView,
          refreshLayout, syncInfoView);
    }
    // Names the first missing id, for example the refreshLayout entry when the emptyView and
    // recyclerView lookups succeeded but that one did not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
