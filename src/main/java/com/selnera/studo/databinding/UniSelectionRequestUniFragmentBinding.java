/*
 * Holds typed references to the university request form: name and email input layouts, a
 * notification button with its hint, a progress bar and a nested standard toolbar binding. inflate
 * creates the layout and hands its root to bind, which looks up the six children by id in a fixed
 * order. The toolbar is wrapped in its own binding as soon as it is found. The first missing id
 * ends the search and its resource name goes into a NullPointerException, so a binding that is
 * returned has every field set.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbProgressBar;

public final class UniSelectionRequestUniFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button activateNotification;

  @NonNull
  public final TextView activateNotificationHint;

  @NonNull
  public final TextInputLayout email;

  @NonNull
  public final MbProgressBar progressBar;

  @NonNull
  public final MbToolbarStandardBinding toolbar;

  @NonNull
  public final TextInputLayout uniName;

  private UniSelectionRequestUniFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button activateNotification, @NonNull TextView activateNotificationHint,
      @NonNull TextInputLayout email, @NonNull MbProgressBar progressBar,
      @NonNull MbToolbarStandardBinding toolbar, @NonNull TextInputLayout uniName) {
    this.rootView = rootView;
    this.activateNotification = activateNotification;
    this.activateNotificationHint = activateNotificationHint;
    this.email = email;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.uniName = uniName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UniSelectionRequestUniFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut for a detached inflate with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UniSelectionRequestUniFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so the value passed to bind is this layout's root
    // even when a parent is given. A null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.uni_selection_request_uni_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UniSelectionRequestUniFragmentBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the error path reports the id of the first child not found.
    int id;
    missingId: {
      id = R.id.activate_notification;
      Button activateNotification = ViewBindings.findChildViewById(rootView, id);
      if (activateNotification == null) {
        break missingId;
      }

      id = R.id.activate_notification_hint;
      TextView activateNotificationHint = ViewBindings.findChildViewById(rootView, id);
      if (activateNotificationHint == null) {
        break missingId;
      }

      id = R.id.email;
      // The lookup's generic result is cast to TextInputLayout at this assignment; a different
      // view type under this id throws ClassCastException instead.
      TextInputLayout email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      MbProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar binding is built before the uni_name lookup, so a failure inside the toolbar's
      // own bind is raised before a missing uni_name would be reported.
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      id = R.id.uni_name;
      TextInputLayout uniName = ViewBindings.findChildViewById(rootView, id);
      if (uniName == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which differs from the lookup order:
      // binding_toolbar comes before uniName.
      return new UniSelectionRequestUniFragmentBinding((RelativeLayout) rootView,
          activateNotification, activateNotificationHint, email, progressBar, binding_toolbar,
          uniName);
    }
    // For example, a layout without uni_name reaches this point with id equal to R.id.uni_name,
    // and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
