/*
 * Binds the framelayout layout, whose root is itself the bound FrameLayout. It has no child
 * lookups, so bind cannot fail on a missing id, only on a null or wrongly typed root.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selnera.studo.R;

public final class FramelayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  private FramelayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FramelayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FramelayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.framelayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FramelayoutBinding bind(@NonNull View rootView) {
    // With no lookups to fail on, a null root is rejected here with the message rootView instead
    // of surfacing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // frameLayout and rootView end up as the same object; the cast throws ClassCastException for a
    // root that is not a FrameLayout.
    FrameLayout frameLayout = (FrameLayout) rootView;

    return new FramelayoutBinding((FrameLayout) rootView, frameLayout);
  }
}
