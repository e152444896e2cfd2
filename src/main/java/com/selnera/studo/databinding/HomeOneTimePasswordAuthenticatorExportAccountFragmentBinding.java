/*
 * Binds a LinearLayout-rooted layout with a close button, a text view and an image view to typed
 * references. inflate builds it from
 * R.layout.home_one_time_password_authenticator_export_account_fragment. bind then checks the
 * three children in order, throwing a NullPointerException that names the first absent one. The
 * binding only holds references and sets no text or image.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;

public final class HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MbButton closeButton;

  @NonNull
  public final TextView issuerLabel;

  @NonNull
  public final ImageView qrCodeHolder;

  private HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding(
      @NonNull LinearLayout rootView, @NonNull MbButton closeButton,
      @NonNull TextView issuerLabel, @NonNull ImageView qrCodeHolder) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.issuerLabel = issuerLabel;
    this.qrCodeHolder = qrCodeHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false, so parent only supplies layout parameters. attachToParent true with
   * a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_one_time_password_authenticator_export_account_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding bind(
      @NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // If closeButton is missing, the break happens at once with id equal to R.id.closeButton, and
    // issuerLabel and qrCodeHolder are never searched.
    missingId: {
      id = R.id.closeButton;
      MbButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.issuerLabel;
      TextView issuerLabel = ViewBindings.findChildViewById(rootView, id);
      if (issuerLabel == null) {
        break missingId;
      }

      id = R.id.qrCodeHolder;
      ImageView qrCodeHolder = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeHolder == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a LinearLayout throws ClassCastException
      // only after all three children were found.
      return new HomeOneTimePasswordAuthenticatorExportAccountFragmentBinding(
          (LinearLayout) rootView, closeButton, issuerLabel, qrCodeHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
