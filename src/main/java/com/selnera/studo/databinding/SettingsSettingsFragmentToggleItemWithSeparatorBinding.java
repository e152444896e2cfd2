/*
 * Binds the toggle row variant that adds a LinearLayout content container and a separator view to
 * the title, subtitle, MbSwitch and ViewSwitcher of the plain toggle row. inflate and bind follow
 * the same pattern as the other bindings: inflate unattached, optionally add to parent, then
 * resolve each id or throw on the first missing one. The overview binding uses this class for its
 * background-sync row.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbSwitch;

public final class SettingsSettingsFragmentToggleItemWithSeparatorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final MbSwitch toggle;

  /**
   * Typed as LinearLayout, so the element with this id must be a LinearLayout (or a subclass) or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout toggleItemContent;

  /**
   * Kept as a plain View, so any view type may carry this id and the lookup cannot fail on type.
   */
  @NonNull
  public final View toggleItemSeparator;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  private SettingsSettingsFragmentToggleItemWithSeparatorBinding(@NonNull FrameLayout rootView,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull MbSwitch toggle,
      @NonNull LinearLayout toggleItemContent, @NonNull View toggleItemSeparator,
      @NonNull ViewSwitcher viewSwitcher) {
    this.rootView = rootView;
    this.subtitle = subtitle;
    this.title = title;
    this.toggle = toggle;
    this.toggleItemContent = toggleItemContent;
    this.toggleItemSeparator = toggleItemSeparator;
    this.viewSwitcher = viewSwitcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSettingsFragmentToggleItemWithSeparatorBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSettingsFragmentToggleItemWithSeparatorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches by addView afterwards, so the returned binding wraps the
    // row itself and not parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_settings_fragment_toggle_item_with_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSettingsFragmentToggleItemWithSeparatorBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      // Six ids are checked in this order, subtitle first; a layout lacking both title and the
      // separator would be reported as missing title.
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

      // Checked after the three views this row shares with the plain toggle row, so a row built
      // from the plain toggle layout fails here, naming the content container.
      id = R.id.toggle_item_content;
      LinearLayout toggleItemContent = ViewBindings.findChildViewById(rootView, id);
      if (toggleItemContent == null) {
        break missingId;
      }

      id = R.id.toggle_item_separator;
      View toggleItemSeparator = ViewBindings.findChildViewById(rootView, id);
      if (toggleItemSeparator == null) {
        break missingId;
      }

      id = R.id.viewSwitcher;
      ViewSwitcher viewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (viewSwitcher == null) {
        break missingId;
      }

      // All six children are resolved before construction, so no field of the returned binding is
      // null.
      return new SettingsSettingsFragmentToggleItemWithSeparatorBinding((FrameLayout) rootView,
          subtitle, title, toggle, toggleItemContent, toggleItemSeparator, viewSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
