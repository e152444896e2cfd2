/*
 * Binds the settings_settings_fragment_detail_item layout: a FrameLayout root holding an image and
 * title and subtitle text. SettingsSettingsFragmentCalendarBinding calls bind here for each of its
 * four detail rows, so these checks run once per row. The root is exposed both through getRoot and
 * as the field parent.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class SettingsSettingsFragmentDetailItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * Not a lookup: bind stores the root here too, so parent and getRoot return the same
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout parent;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private SettingsSettingsFragmentDetailItemBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imageView, @NonNull FrameLayout parent, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.parent = parent;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSettingsFragmentDetailItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSettingsFragmentDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; the root is added to it afterwards, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.settings_settings_fragment_detail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSettingsFragmentDetailItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // The order is imageView, subtitle, title. For example, with both subtitle and title absent,
    // only subtitle is reported.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast comes after the imageView check, so a root that is not a FrameLayout raises
      // ClassCastException only if imageView was found.
      FrameLayout parent = (FrameLayout) rootView;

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

      return new SettingsSettingsFragmentDetailItemBinding((FrameLayout) rootView, imageView,
          parent, subtitle, title);
    }
    // Reached only through a break, with id naming the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
