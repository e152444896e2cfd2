/*
 * Gives typed access to the sign-in form's root LinearLayout and its ten required child views, so
 * callers need no findViewById calls of their own. Both inflate overloads inflate the layout and
 * hand its root to bind, which looks up every child by id and only then calls the private
 * constructor. Every field of an instance is therefore non-null and set once. A layout that lacks
 * one of the ids, or whose root is not a LinearLayout, fails inside bind rather than later, when a
 * field is first used.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;

/**
 * View binding for auth_sign_in_uni_fragment: the sign-in form of a university or mail system.
 */
public final class AuthSignInUniFragmentBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, the accessor that ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MbButton dontEnableMailInStudo;

  @NonNull
  public final TextView loginSystemHint;

  @NonNull
  public final ImageView loginSystemImageView;

  @NonNull
  public final Button moreInfoButton;

  @NonNull
  public final LinearLayout orLayout;

  @NonNull
  public final TextInputLayout password;

  @NonNull
  public final MbButton signin;

  @NonNull
  public final TextView signinHint;

  @NonNull
  public final TextView termsOfService;

  @NonNull
  public final TextInputLayout username;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after all ten
   * lookups have found their views.
   */
  private AuthSignInUniFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull MbButton dontEnableMailInStudo, @NonNull TextView loginSystemHint,
      @NonNull ImageView loginSystemImageView, @NonNull Button moreInfoButton,
      @NonNull LinearLayout orLayout, @NonNull TextInputLayout password, @NonNull MbButton signin,
      @NonNull TextView signinHint, @NonNull TextView termsOfService,
      @NonNull TextInputLayout username) {
    this.rootView = rootView;
    this.dontEnableMailInStudo = dontEnableMailInStudo;
    this.loginSystemHint = loginSystemHint;
    this.loginSystemImageView = loginSystemImageView;
    this.moreInfoButton = moreInfoButton;
    this.orLayout = orLayout;
    this.password = password;
    this.signin = signin;
    this.signinHint = signinHint;
    this.termsOfService = termsOfService;
    this.username = username;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthSignInUniFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a parent and is left
    // unattached; the caller adds it to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthSignInUniFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the parent shape the root's layout params while inflate
    // never attaches the view; attaching is done below, and only when asked. If attachToParent is
    // true and parent is null, the addView call throws.
    View root = inflater.inflate(R.layout.auth_sign_in_uni_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthSignInUniFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id it tried,
    // and reaching the return means nothing was missing. The order of the checks decides the
    // message: if both password and username are missing, password is the one reported.
    missingId: {
      id = R.id.dontEnableMailInStudo;
      MbButton dontEnableMailInStudo = ViewBindings.findChildViewById(rootView, id);
      if (dontEnableMailInStudo == null) {
        break missingId;
      }

      id = R.id.loginSystemHint;
      TextView loginSystemHint = ViewBindings.findChildViewById(rootView, id);
      if (loginSystemHint == null) {
        break missingId;
      }

      id = R.id.loginSystemImageView;
      ImageView loginSystemImageView = ViewBindings.findChildViewById(rootView, id);
      if (loginSystemImageView == null) {
        break missingId;
      }

      id = R.id.moreInfoButton;
      Button moreInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (moreInfoButton == null) {
        break missingId;
      }

      id = R.id.orLayout;
      LinearLayout orLayout = ViewBindings.findChildViewById(rootView, id);
      if (orLayout == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputLayout password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.signin;
      MbButton signin = ViewBindings.findChildViewById(rootView, id);
      if (signin == null) {
        break missingId;
      }

      id = R.id.signinHint;
      TextView signinHint = ViewBindings.findChildViewById(rootView, id);
      if (signinHint == null) {
        break missingId;
      }

      id = R.id.termsOfService;
      TextView termsOfService = ViewBindings.findChildViewById(rootView, id);
      if (termsOfService == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputLayout username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Throws ClassCastException when the layout's root is not a LinearLayout.
      return new AuthSignInUniFragmentBinding((LinearLayout) rootView, dontEnableMailInStudo,
          loginSystemHint, loginSystemImageView, moreInfoButton, orLayout, password, signin,
          signinHint, termsOfService, username);
    }
    // getResourceName turns the numeric id into its full name (package:type/entry), so the message
    // names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
