/*
 * Binds a settings row with a title, a subtitle, an MbSwitch and a ViewSwitcher under a
 * FrameLayout root. inflate creates the row layout and passes it to bind. bind looks up the four
 * children in field order and returns only when all are present. The overview and web-credentials
 * bindings call bind on rows already inside their own layouts, so the same ids are resolved
 * separately within each row.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbSwitch;

public final class SettingsSettingsFragmentToggleItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Typed as MbSwitch, so the lookup's generic result is cast to that class on assignment; a view
   * with this id of any other type throws ClassCastException in bind.
   */
  @NonNull
  public final MbSwitch toggle;

  /**
   * Held alongside the switch and texts so a caller can change which of the switcher's children is
   * displayed without another lookup.
   */
  @NonNull
  public final ViewSwitcher viewSwitcher;

  private SettingsSettingsFragmentToggleItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull MbSwitch toggle,
      @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.subtitle = subtitle;
    this.title = title;
    this.toggle = toggle;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSettingsFragmentToggleItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSettingsFragmentToggleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the sibling bindings, the row is inflated unattached and added afterwards. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.settings_settings_fragment_toggle_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSettingsFragmentToggleItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      // Lookup order is subtitle, title, toggle, viewSwitcher; if several are absent, only the
      // first in this order is named in the exception.
      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toggle;
      MbSwitch toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be a FrameLayout for the cast
      // to hold.
      return new SettingsSettingsFragmentToggleItemBinding((FrameLayout) rootView, subtitle, title,
          toggle, viewSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
