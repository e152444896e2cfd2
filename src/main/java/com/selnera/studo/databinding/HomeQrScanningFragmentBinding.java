/*
 * Binds the views of the home_qr_scanning_fragment layout: a CameraX PreviewView, an info text and
 * its holder, a scanning area, and three Material zoom buttons inside a toggle group. inflate
 * creates the tree and hands the root to bind. bind resolves the eight children in a fixed order
 * and stops at the first missing one, throwing a NullPointerException with its resource name. Only
 * when all eight are found does the private constructor store them together with the FrameLayout
 * root, which getRoot returns.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.selnera.studo.R;

/**
 * View binding for home_qr_scanning_fragment: the camera preview, the scan hint and the zoom
 * buttons.
 */
public final class HomeQrScanningFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each zoom button has its own field, in addition to zoomToggle, the MaterialButtonToggleGroup
   * bound further down.
   */
  @NonNull
  public final MaterialButton buttonZoom1;

  @NonNull
  public final MaterialButton buttonZoom2;

  @NonNull
  public final MaterialButton buttonZoom3;

  /**
   * PreviewView is the CameraX view for a camera preview stream. It shows nothing until a preview
   * use case is connected to it.
   */
  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final LinearLayout scannerInfoHolder;

  @NonNull
  public final FrameLayout scanningArea;

  @NonNull
  public final MaterialButtonToggleGroup zoomToggle;

  private HomeQrScanningFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton buttonZoom1, @NonNull MaterialButton buttonZoom2,
      @NonNull MaterialButton buttonZoom3, @NonNull PreviewView cameraPreview,
      @NonNull TextView infoTextView, @NonNull LinearLayout scannerInfoHolder,
      @NonNull FrameLayout scanningArea, @NonNull MaterialButtonToggleGroup zoomToggle) {
    this.rootView = rootView;
    this.buttonZoom1 = buttonZoom1;
    this.buttonZoom2 = buttonZoom2;
    this.buttonZoom3 = buttonZoom3;
    this.cameraPreview = cameraPreview;
    this.infoTextView = infoTextView;
    this.scannerInfoHolder = scannerInfoHolder;
    this.scanningArea = scanningArea;
    this.zoomToggle = zoomToggle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeQrScanningFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeQrScanningFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached by hand after inflating, so the root passed to bind is the layout's
    // FrameLayout and not the parent.
    View root = inflater.inflate(R.layout.home_qr_scanning_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeQrScanningFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Lookups run in the listed order, so when several views are missing, the message names the
    // earliest one; for example, buttonZoom1 is reported before zoomToggle.
    missingId: {
      id = R.id.buttonZoom1;
      MaterialButton buttonZoom1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonZoom1 == null) {
        break missingId;
      }

      id = R.id.buttonZoom2;
      MaterialButton buttonZoom2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonZoom2 == null) {
        break missingId;
      }

      id = R.id.buttonZoom3;
      MaterialButton buttonZoom3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonZoom3 == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.scannerInfoHolder;
      LinearLayout scannerInfoHolder = ViewBindings.findChildViewById(rootView, id);
      if (scannerInfoHolder == null) {
        break missingId;
      }

      id = R.id.scanningArea;
      FrameLayout scanningArea = ViewBindings.findChildViewById(rootView, id);
      if (scanningArea == null) {
        break missingId;
      }

      id = R.id.zoomToggle;
      MaterialButtonToggleGroup zoomToggle = ViewBindings.findChildViewById(rootView, id);
      if (zoomToggle == null) {
        break missingId;
      }

      // The root is cast without a check; a root of another type throws ClassCastException.
      return new HomeQrScanningFragmentBinding((FrameLayout) rootView, buttonZoom1, buttonZoom2,
          buttonZoom3, cameraPreview, infoTextView, scannerInfoHolder, scanningArea, zoomToggle);
    }
    // Reached only through a break, when id still holds the id of the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
