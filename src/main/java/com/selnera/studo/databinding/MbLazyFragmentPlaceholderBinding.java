/*
 * Binds the lazy placeholder layout, a FrameLayout root holding two FrameLayouts, one for the
 * content placeholder and one for the progress layout. Both inflate methods inflate detached,
 * attach by hand when asked and then call bind, which finds both children by ID and returns a
 * binding, or throws naming the first one not found.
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

public final class MbLazyFragmentPlaceholderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout lazyContentPlaceholder;

  @NonNull
  public final FrameLayout lazyContentProgressLayout;

  private MbLazyFragmentPlaceholderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout lazyContentPlaceholder,
      @NonNull FrameLayout lazyContentProgressLayout) {
    this.rootView = rootView;
    this.lazyContentPlaceholder = lazyContentPlaceholder;
    this.lazyContentProgressLayout = lazyContentProgressLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MbLazyFragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MbLazyFragmentPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root and not the parent;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.mb_lazy_fragment_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MbLazyFragmentPlaceholderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lazyContentPlaceholder;
      // The search skips the root itself, so each ID must sit on a descendant; a view of another
      // class under this ID throws ClassCastException on assignment.
      FrameLayout lazyContentPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (lazyContentPlaceholder == null) {
        break missingId;
      }

      id = R.id.lazyContentProgressLayout;
      FrameLayout lazyContentProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (lazyContentProgressLayout == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups, so a root that is not a FrameLayout fails
      // with ClassCastException rather than the missing-view exception.
      return new MbLazyFragmentPlaceholderBinding((FrameLayout) rootView, lazyContentPlaceholder,
          lazyContentProgressLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example
    // "com.selnera.studo:id/lazyContentPlaceholder".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
