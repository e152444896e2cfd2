/*
 * Binds a FrameLayout-rooted layout to two Button references and a nested toolbar binding. bind
 * finds both buttons by id, then finds the toolbar view and wraps it with
 * MbToolbarStandardBinding.bind before building the object. As a result, the toolbar field holds a
 * binding object rather than a View.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class HomeNetworkOperatorChangedPromptFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button changeNumberBtn;

  @NonNull
  public final Button keepNumberBtn;

  /**
   * Holds the result of MbToolbarStandardBinding.bind on the view found under R.id.toolbar, not
   * that view itself.
   */
  @NonNull
  public final MbToolbarStandardBinding toolbar;

  private HomeNetworkOperatorChangedPromptFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull Button changeNumberBtn, @NonNull Button keepNumberBtn,
      @NonNull MbToolbarStandardBinding toolbar) {
    this.rootView = rootView;
    this.changeNumberBtn = changeNumberBtn;
    this.keepNumberBtn = keepNumberBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeNetworkOperatorChangedPromptFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false, so parent only supplies layout parameters. attachToParent true with
   * a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static HomeNetworkOperatorChangedPromptFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_network_operator_changed_prompt_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeNetworkOperatorChangedPromptFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.change_number_btn;
      Button changeNumberBtn = ViewBindings.findChildViewById(rootView, id);
      if (changeNumberBtn == null) {
        break missingId;
      }

      id = R.id.keep_number_btn;
      Button keepNumberBtn = ViewBindings.findChildViewById(rootView, id);
      if (keepNumberBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as plain View; its concrete type is left to the nested bind call.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind never receives null. Any exception it
      // throws is not caught here and leaves this bind without a result.
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      return new HomeNetworkOperatorChangedPromptFragmentBinding((FrameLayout) rootView,
          changeNumberBtn, keepNumberBtn, binding_toolbar);
    }
    // id holds R.id.toolbar or one of the button ids, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
