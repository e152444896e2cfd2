/*
 * Binds a card layout holding two image views to typed fields, so callers reach them without
 * repeated lookups. Either inflate overload builds the view tree from the card layout and passes
 * its root to bind. bind finds both children, wraps the ConstraintLayout root, and throws if
 * either child is absent. The binding only holds view references and keeps no other state.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class HomeEuropeanStudentCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView escQrCode;

  @NonNull
  public final ImageView euLogo;

  private HomeEuropeanStudentCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView escQrCode, @NonNull ImageView euLogo) {
    this.rootView = rootView;
    this.escQrCode = escQrCode;
    this.euLogo = euLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeEuropeanStudentCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeEuropeanStudentCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false lets the parent supply layout params, while
    // attaching is done separately below, so a null parent is only allowed while attachToParent is
    // false.
    View root = inflater.inflate(R.layout.home_european_student_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeEuropeanStudentCardBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.esc_qr_code;
      ImageView escQrCode = ViewBindings.findChildViewById(rootView, id);
      if (escQrCode == null) {
        break missingId;
      }

      id = R.id.eu_logo;
      ImageView euLogo = ViewBindings.findChildViewById(rootView, id);
      if (euLogo == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new HomeEuropeanStudentCardBinding((ConstraintLayout) rootView, escQrCode, euLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
