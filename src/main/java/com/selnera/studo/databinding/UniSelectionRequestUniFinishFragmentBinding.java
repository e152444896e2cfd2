/*
 * Holds typed references to the finish screen of the university request flow: a notification hint
 * text and a nested standard toolbar binding. Either inflate overload creates the layout and
 * passes its root to bind. bind finds both children by id and throws a NullPointerException naming
 * the first one that is missing.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class UniSelectionRequestUniFinishFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView activateNotificationHint;

  @NonNull
  public final MbToolbarStandardBinding toolbar;

  private UniSelectionRequestUniFinishFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView activateNotificationHint, @NonNull MbToolbarStandardBinding toolbar) {
    this.rootView = rootView;
    this.activateNotificationHint = activateNotificationHint;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UniSelectionRequestUniFinishFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the root's layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UniSelectionRequestUniFinishFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added to the parent only on request, so the returned
    // binding always wraps this layout's own root.
    View root = inflater.inflate(R.layout.uni_selection_request_uni_finish_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UniSelectionRequestUniFinishFragmentBinding bind(@NonNull View rootView) {
    // Records the current lookup so the exception below can name the child that failed.
    int id;
    missingId: {
      id = R.id.activate_notification_hint;
      TextView activateNotificationHint = ViewBindings.findChildViewById(rootView, id);
      if (activateNotificationHint == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because it is stored through MbToolbarStandardBinding, which does
      // its own lookups inside the toolbar.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      // Reached only after both lookups succeed; a root that is not a RelativeLayout fails this
      // cast.
      return new UniSelectionRequestUniFinishFragmentBinding((RelativeLayout) rootView,
          activateNotificationHint, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
