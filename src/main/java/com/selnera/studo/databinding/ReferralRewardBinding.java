/*
 * Binds the referral_reward layout: a FrameLayout with an accept button, title and content text,
 * and an included standard toolbar. The toolbar child is found by id and then bound through
 * MbToolbarStandardBinding.bind. As a result, this binding exposes the toolbar's own children as a
 * nested binding instead of as a bare view.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class ReferralRewardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button accept;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView title;

  /**
   * A nested binding over the included toolbar view, not the view itself; its getRoot returns that
   * Toolbar.
   */
  @NonNull
  public final MbToolbarStandardBinding toolbar;

  private ReferralRewardBinding(@NonNull FrameLayout rootView, @NonNull Button accept,
      @NonNull TextView content, @NonNull TextView title,
      @NonNull MbToolbarStandardBinding toolbar) {
    this.rootView = rootView;
    this.accept = accept;
    this.content = content;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReferralRewardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReferralRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The container only guides layout params here; attaching is done afterwards and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.referral_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReferralRewardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookups run as accept, content, title, toolbar. The first null ends the block with id set to
    // that view.
    missingId: {
      id = R.id.accept;
      Button accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because the nested bind below resolves its children.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // May throw its own NullPointerException naming a missing id inside the toolbar, or a
      // ClassCastException if the view with id toolbar is not a Toolbar. Either one propagates out
      // of this bind unchanged.
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      return new ReferralRewardBinding((FrameLayout) rootView, accept, content, title,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
