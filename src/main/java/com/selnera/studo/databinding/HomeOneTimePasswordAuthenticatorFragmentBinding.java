/*
 * Gives typed access to the authenticator screen: a RecyclerView with an empty-state hint, an
 * MbFab with its menu, an import menu, an overlay view, and several image and text controls.
 * inflate loads the layout unattached, optionally adds it to the parent and calls bind. bind finds
 * twelve children by id and only then builds the instance. rootLayout is not looked up: bind fills
 * it with the root itself, so rootLayout and getRoot return the same RelativeLayout.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbFab;

/**
 * View binding for home_one_time_password_authenticator_fragment. The same layout is also shown
 * in a bottom sheet, where its views are looked up by id.
 */
public final class HomeOneTimePasswordAuthenticatorFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as rootLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView accessCvUpload;

  @NonNull
  public final TextView addManualBtn;

  @NonNull
  public final RecyclerView authenticatorRecycler;

  @NonNull
  public final LinearLayout emptyRecyclerHint;

  @NonNull
  public final TextView empyRecyclerHintText;

  @NonNull
  public final MbFab fab;

  @NonNull
  public final LinearLayout fabMenu;

  @NonNull
  public final ImageView importBackupBtn;

  @NonNull
  public final LinearLayout importMenu;

  @NonNull
  public final TextView importQrCodeBtn;

  /**
   * A plain View with no narrower type, looked up like the others and required to exist.
   */
  @NonNull
  public final View overlay;

  /**
   * Not searched for by id. bind assigns the root view cast to RelativeLayout.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final ImageView scanQrBtn;

  /**
   * Private. Only bind calls it, once every lookup has returned a view.
   */
  private HomeOneTimePasswordAuthenticatorFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView accessCvUpload, @NonNull TextView addManualBtn,
      @NonNull RecyclerView authenticatorRecycler, @NonNull LinearLayout emptyRecyclerHint,
      @NonNull TextView empyRecyclerHintText, @NonNull MbFab fab, @NonNull LinearLayout fabMenu,
      @NonNull ImageView importBackupBtn, @NonNull LinearLayout importMenu,
      @NonNull TextView importQrCodeBtn, @NonNull View overlay, @NonNull RelativeLayout rootLayout,
      @NonNull ImageView scanQrBtn) {
    this.rootView = rootView;
    this.accessCvUpload = accessCvUpload;
    this.addManualBtn = addManualBtn;
    this.authenticatorRecycler = authenticatorRecycler;
    this.emptyRecyclerHint = emptyRecyclerHint;
    this.empyRecyclerHintText = empyRecyclerHintText;
    this.fab = fab;
    this.fabMenu = fabMenu;
    this.importBackupBtn = importBackupBtn;
    this.importMenu = importMenu;
    this.importQrCodeBtn = importQrCodeBtn;
    this.overlay = overlay;
    this.rootLayout = rootLayout;
    this.scanQrBtn = scanQrBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeOneTimePasswordAuthenticatorFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeOneTimePasswordAuthenticatorFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and the root is added below when asked, so bind works on the
    // layout's root rather than the parent. A null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.home_one_time_password_authenticator_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeOneTimePasswordAuthenticatorFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Lookups run in this order, and the first null breaks out with its id. Success returns inside
    // the block, so the lines after it run only on failure.
    missingId: {
      id = R.id.accessCvUpload;
      CardView accessCvUpload = ViewBindings.findChildViewById(rootView, id);
      if (accessCvUpload == null) {
        break missingId;
      }

      id = R.id.addManualBtn;
      TextView addManualBtn = ViewBindings.findChildViewById(rootView, id);
      if (addManualBtn == null) {
        break missingId;
      }

      id = R.id.authenticatorRecycler;
      RecyclerView authenticatorRecycler = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorRecycler == null) {
        break missingId;
      }

      id = R.id.emptyRecyclerHint;
      LinearLayout emptyRecyclerHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyRecyclerHint == null) {
        break missingId;
      }

      id = R.id.empyRecyclerHintText;
      TextView empyRecyclerHintText = ViewBindings.findChildViewById(rootView, id);
      if (empyRecyclerHintText == null) {
        break missingId;
      }

      id = R.id.fab;
      MbFab fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabMenu;
      LinearLayout fabMenu = ViewBindings.findChildViewById(rootView, id);
      if (fabMenu == null) {
        break missingId;
      }

      id = R.id.importBackupBtn;
      ImageView importBackupBtn = ViewBindings.findChildViewById(rootView, id);
      if (importBackupBtn == null) {
        break missingId;
      }

      id = R.id.importMenu;
      LinearLayout importMenu = ViewBindings.findChildViewById(rootView, id);
      if (importMenu == null) {
        break missingId;
      }

      id = R.id.importQrCodeBtn;
      TextView importQrCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (importQrCodeBtn == null) {
        break missingId;
      }

      id = R.id.overlay;
      // The overlay only needs to be a View, so any view type under this id passes.
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // Cast before the scanQrBtn lookup, so a root that is not a RelativeLayout throws
      // ClassCastException even when scanQrBtn is also missing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.scanQrBtn;
      ImageView scanQrBtn = ViewBindings.findChildViewById(rootView, id);
      if (scanQrBtn == null) {
        break missingId;
      }

      return new HomeOneTimePasswordAuthenticatorFragmentBinding((RelativeLayout) rootView,
          accessCvUpload, addManualBtn, authenticatorRecycler, emptyRecyclerHint,
          empyRecyclerHintText, fab, fabMenu, importBackupBtn, importMenu, importQrCodeBtn, overlay,
          rootLayout, scanQrBtn);
    }
    // Names the missing view through its resource name, for example one ending in id/scanQrBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
