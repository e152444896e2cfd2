/*
 * Gives typed access to the root RelativeLayout of the first-sync screen and its seven required
 * child views, among them a progress bar and a ViewSwitcher for the progress indicator. inflate
 * inflates the layout and passes the root to bind. bind looks up each child by id and only then
 * calls the private constructor, so no field of an instance is ever null. A missing id makes bind
 * throw, naming that id.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;
import com.selnera.studo.util.mb.themeable.MbProgressBar;

/**
 * View binding for auth_sign_in_uni_progress_fragment: the first sync after a university sign-in.
 */
public final class AuthSignInUniProgressFragmentBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView disclaimer;

  @NonNull
  public final TextView hello;

  @NonNull
  public final MbButton letsGo;

  @NonNull
  public final TextView loading;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final MbProgressBar progressBar;

  @NonNull
  public final ViewSwitcher progressIndicatorViewSwitcher;

  /**
   * Private, so the only instances are the ones bind builds once every lookup has succeeded.
   */
  private AuthSignInUniProgressFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView disclaimer, @NonNull TextView hello, @NonNull MbButton letsGo,
      @NonNull TextView loading, @NonNull ImageView logo, @NonNull MbProgressBar progressBar,
      @NonNull ViewSwitcher progressIndicatorViewSwitcher) {
    this.rootView = rootView;
    this.disclaimer = disclaimer;
    this.hello = hello;
    this.letsGo = letsGo;
    this.loading = loading;
    this.logo = logo;
    this.progressBar = progressBar;
    this.progressIndicatorViewSwitcher = progressIndicatorViewSwitcher;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthSignInUniProgressFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and does not attach the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthSignInUniProgressFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies the root's layout params here, because inflate is told not to
    // attach; the addView below attaches when asked, and throws if attachToParent is true while
    // parent is null.
    View root = inflater.inflate(R.layout.auth_sign_in_uni_progress_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthSignInUniProgressFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // After a break, id holds the first id whose lookup returned null, in the order written here.
    // For example, with both logo and progressBar missing, only logo is reported.
    missingId: {
      id = R.id.disclaimer;
      TextView disclaimer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.hello;
      TextView hello = ViewBindings.findChildViewById(rootView, id);
      if (hello == null) {
        break missingId;
      }

      id = R.id.letsGo;
      MbButton letsGo = ViewBindings.findChildViewById(rootView, id);
      if (letsGo == null) {
        break missingId;
      }

      id = R.id.loading;
      TextView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      MbProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressIndicatorViewSwitcher;
      ViewSwitcher progressIndicatorViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicatorViewSwitcher == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is some view other than a
      // RelativeLayout.
      return new AuthSignInUniProgressFragmentBinding((RelativeLayout) rootView, disclaimer, hello,
          letsGo, loading, logo, progressBar, progressIndicatorViewSwitcher);
    }
    // Builds the message from the full resource name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
