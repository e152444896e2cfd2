/*
 * Binds the root LinearLayout of auth_sms_force_migration_info_fragment and its single required
 * child, the next button. inflate inflates the layout and passes the root to bind, which must find
 * the button before it builds an instance, so next is never null. A layout without that id makes
 * bind throw, naming the id.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;

/**
 * View binding for auth_sms_force_migration_info_fragment.
 */
public final class AuthSmsForceMigrationInfoFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MbButton next;

  /**
   * Private; bind calls it only after next has been found.
   */
  private AuthSmsForceMigrationInfoFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull MbButton next) {
    this.rootView = rootView;
    this.next = next;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthSmsForceMigrationInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthSmsForceMigrationInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params, since inflate is told not to attach. The
    // view is added just below, and only when asked; that call throws if parent is null.
    View root = inflater.inflate(R.layout.auth_sms_force_migration_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthSmsForceMigrationInfoFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // With a single lookup, a break here can only mean the next button is missing.
    missingId: {
      id = R.id.next;
      MbButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a LinearLayout.
      return new AuthSmsForceMigrationInfoFragmentBinding((LinearLayout) rootView, next);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
