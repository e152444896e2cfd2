/*
 * Holds typed references to the workload screen: a coordinator root, a content frame, a standard
 * toolbar and a bottom navigation bar with three entries. Each entry is a row with an icon and a
 * text label. inflate creates the layout and passes its root to bind, which looks up all thirteen
 * children by id in a fixed order. The toolbar is wrapped in its own binding along the way. bind
 * stops at the first missing id and reports its resource name in a NullPointerException. The
 * constructor therefore only ever sees non-null views.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.iconics.view.IconicsImageView;
import com.selnera.studo.R;

/**
 * Each navigation entry appears as three fields: the row, its IconicsImageView and its TextView,
 * so faq, progress and tracking have the same shape.
 */
public final class WorkloadWorkloadActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomNavigation;

  @NonNull
  public final FrameLayout bottomNavigationHolder;

  @NonNull
  public final LinearLayout faq;

  @NonNull
  public final IconicsImageView faqIcon;

  @NonNull
  public final TextView faqText;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final LinearLayout progress;

  @NonNull
  public final IconicsImageView progressIcon;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final MbToolbarStandardBinding toolbar;

  @NonNull
  public final LinearLayout tracking;

  @NonNull
  public final IconicsImageView trackingIcon;

  @NonNull
  public final TextView trackingText;

  private WorkloadWorkloadActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomNavigation, @NonNull FrameLayout bottomNavigationHolder,
      @NonNull LinearLayout faq, @NonNull IconicsImageView faqIcon, @NonNull TextView faqText,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout progress,
      @NonNull IconicsImageView progressIcon, @NonNull TextView progressText,
      @NonNull MbToolbarStandardBinding toolbar, @NonNull LinearLayout tracking,
      @NonNull IconicsImageView trackingIcon, @NonNull TextView trackingText) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.bottomNavigationHolder = bottomNavigationHolder;
    this.faq = faq;
    this.faqIcon = faqIcon;
    this.faqText = faqText;
    this.frameLayout = frameLayout;
    this.progress = progress;
    this.progressIcon = progressIcon;
    this.progressText = progressText;
    this.toolbar = toolbar;
    this.tracking = tracking;
    this.trackingIcon = trackingIcon;
    this.trackingText = trackingText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkloadWorkloadActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached inflate; the caller attaches the root, for example as an activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkloadWorkloadActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, then added by hand when requested, so bind always receives the
    // CoordinatorLayout root rather than the parent.
    View root = inflater.inflate(R.layout.workload_workload_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkloadWorkloadActivityBinding bind(@NonNull View rootView) {
    // Holds the id currently searched for, which the error path turns into a resource name.
    int id;
    // Each of the thirteen checks breaks here on a null result, so later children are not looked
    // up after the first one is missing.
    missingId: {
      id = R.id.bottom_navigation;
      LinearLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.bottom_navigation_holder;
      FrameLayout bottomNavigationHolder = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationHolder == null) {
        break missingId;
      }

      id = R.id.faq;
      LinearLayout faq = ViewBindings.findChildViewById(rootView, id);
      if (faq == null) {
        break missingId;
      }

      id = R.id.faq_icon;
      // IconicsImageView is applied by a cast at this assignment, so another view type under
      // faq_icon throws ClassCastException and not the missing-view error.
      IconicsImageView faqIcon = ViewBindings.findChildViewById(rootView, id);
      if (faqIcon == null) {
        break missingId;
      }

      id = R.id.faq_text;
      TextView faqText = ViewBindings.findChildViewById(rootView, id);
      if (faqText == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_icon;
      IconicsImageView progressIcon = ViewBindings.findChildViewById(rootView, id);
      if (progressIcon == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar is found as a plain View and handed to MbToolbarStandardBinding, whose bind
      // checks the toolbar's own children and may throw before tracking is searched.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      id = R.id.tracking;
      LinearLayout tracking = ViewBindings.findChildViewById(rootView, id);
      if (tracking == null) {
        break missingId;
      }

      id = R.id.tracking_icon;
      IconicsImageView trackingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trackingIcon == null) {
        break missingId;
      }

      id = R.id.tracking_text;
      TextView trackingText = ViewBindings.findChildViewById(rootView, id);
      if (trackingText == null) {
        break missingId;
      }

      // The cast requires the root to be a CoordinatorLayout; any other root type fails here after
      // all lookups pass.
      return new WorkloadWorkloadActivityBinding((CoordinatorLayout) rootView, bottomNavigation,
          bottomNavigationHolder, faq, faqIcon, faqText, frameLayout, progress, progressIcon,
          progressText, binding_toolbar, tracking, trackingIcon, trackingText);
    }
    // For example, if tracking_text is missing, id still holds R.id.tracking_text and the
    // exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
