/*
 * Binds the web-credentials settings screen, a FrameLayout root with a toggle row named enable and
 * a detail row named reset. bind finds each row by id and immediately builds that row's own
 * binding from it. A missing row, or a missing view inside the enable row, makes bind throw
 * instead of returning. inflate inflates the screen layout unattached, optionally adds it to the
 * parent, and then calls bind.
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

public final class SettingsSettingsFragmentWebCredentialsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Built by the toggle-row binding, so the enable row must itself contain the subtitle, title,
   * toggle and viewSwitcher ids and have a FrameLayout root.
   */
  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding enable;

  /**
   * Built by the detail-item binding from the view found under the reset id.
   */
  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding reset;

  private SettingsSettingsFragmentWebCredentialsBinding(@NonNull FrameLayout rootView,
      @NonNull SettingsSettingsFragmentToggleItemBinding enable,
      @NonNull SettingsSettingsFragmentDetailItemBinding reset) {
    this.rootView = rootView;
    this.enable = enable;
    this.reset = reset;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSettingsFragmentWebCredentialsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSettingsFragmentWebCredentialsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the screen root for bind; with
    // attachToParent true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.settings_settings_fragment_web_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSettingsFragmentWebCredentialsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.enable;
      View enable = ViewBindings.findChildViewById(rootView, id);
      if (enable == null) {
        break missingId;
      }
      // The enable row is bound before reset is looked up, so a fault inside enable surfaces
      // first, even if reset is also missing.
      SettingsSettingsFragmentToggleItemBinding binding_enable = SettingsSettingsFragmentToggleItemBinding.bind(enable);

      id = R.id.reset;
      View reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_reset = SettingsSettingsFragmentDetailItemBinding.bind(reset);

      // Both nested bindings succeeded, so the screen binding is never returned with a missing
      // row.
      return new SettingsSettingsFragmentWebCredentialsBinding((FrameLayout) rootView, binding_enable,
          binding_reset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
