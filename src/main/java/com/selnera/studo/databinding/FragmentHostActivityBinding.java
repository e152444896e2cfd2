/*
 * Binds the fragment_host_activity layout: a ConstraintLayout root, a FrameLayout child and a
 * toolbar wrapped in MbToolbarStandardBinding. The root is exposed twice, through getRoot and
 * through the public field root. bind resolves the children in order and throws naming the first
 * missing id.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class FragmentHostActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * The same object as rootView: bind assigns the cast root to both fields.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final MbToolbarStandardBinding toolbar;

  private FragmentHostActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayout, @NonNull ConstraintLayout root,
      @NonNull MbToolbarStandardBinding toolbar) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.root = root;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHostActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout root; with attachToParent true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_host_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // frame_layout is searched first, so a root missing both children reports frame_layout.
      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // Cast before the toolbar lookup, so a root of the wrong type throws ClassCastException even
      // when frame_layout was found.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // This layout's toolbar is bound with MbToolbarStandardBinding, not the chat toolbar binding
      // used elsewhere.
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      return new FragmentHostActivityBinding((ConstraintLayout) rootView, frameLayout, root,
          binding_toolbar);
    }
    // id still holds the lookup that failed, either frame_layout or toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
