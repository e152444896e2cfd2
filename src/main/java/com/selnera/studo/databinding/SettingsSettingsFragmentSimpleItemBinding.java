/*
 * Binds a one-line settings row, a FrameLayout root with a single TextView, and exposes that text
 * view for callers to fill. The two inflate overloads inflate the row layout and then delegate to
 * bind. bind resolves the text view or throws, naming the missing id.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class SettingsSettingsFragmentSimpleItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The row's only child reference; bind fails rather than leaving it null.
   */
  @NonNull
  public final TextView text;

  private SettingsSettingsFragmentSimpleItemBinding(@NonNull FrameLayout rootView,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSettingsFragmentSimpleItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSettingsFragmentSimpleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here for the same reason as in the other bindings: an attaching inflate
    // would return parent, not the row. The caller's attachToParent is honoured by the addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_settings_fragment_simple_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSettingsFragmentSimpleItemBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, the block either returns the binding or exits with id still equal to
    // R.id.text, which is then the name reported.
    missingId: {
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast requires the row's root to be a FrameLayout.
      return new SettingsSettingsFragmentSimpleItemBinding((FrameLayout) rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
