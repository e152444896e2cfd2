/*
 * Inflates the home_blocking_fullscreen_dialog_fragment layout, or takes an already inflated view,
 * and holds typed references to its root and to four children found by id. Both inflate overloads
 * end in bind. bind checks every required child and calls the private constructor only when all of
 * them are present, so every public field is non-null once an instance exists. The fields are
 * final and set once, so an instance stays tied to one view tree; binding the same tree twice
 * yields two objects that point at the same views.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbWebView;

public final class HomeBlockingFullscreenDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout blockingFullscreenDialogRoot;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout checkboxesHolder;

  @NonNull
  public final FrameLayout loadingScreen;

  @NonNull
  public final MbWebView webview;

  private HomeBlockingFullscreenDialogFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout blockingFullscreenDialogRoot, @NonNull Button button,
      @NonNull LinearLayout checkboxesHolder, @NonNull FrameLayout loadingScreen,
      @NonNull MbWebView webview) {
    this.rootView = rootView;
    this.blockingFullscreenDialogRoot = blockingFullscreenDialogRoot;
    this.button = button;
    this.checkboxesHolder = checkboxesHolder;
    this.loadingScreen = loadingScreen;
    this.webview = webview;
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeBlockingFullscreenDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no LayoutParams from the root element's layout_*
    // attributes, so the root comes back detached with those attributes unapplied.
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeBlockingFullscreenDialogFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, so the parent only supplies LayoutParams. Attaching is
    // then done by hand, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.home_blocking_fullscreen_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBlockingFullscreenDialogFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a FrameLayout fails with
      // ClassCastException instead of the missing-view error.
      FrameLayout blockingFullscreenDialogRoot = (FrameLayout) rootView;

      id = R.id.button;
      // findChildViewById searches below the root and returns a generic result that is cast to
      // Button at this assignment. A view of another class under this id therefore throws
      // ClassCastException rather than reaching the break.
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.checkboxes_holder;
      LinearLayout checkboxesHolder = ViewBindings.findChildViewById(rootView, id);
      if (checkboxesHolder == null) {
        break missingId;
      }

      id = R.id.loading_screen;
      FrameLayout loadingScreen = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreen == null) {
        break missingId;
      }

      id = R.id.webview;
      MbWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new HomeBlockingFullscreenDialogFragmentBinding((FrameLayout) rootView,
          blockingFullscreenDialogRoot, button, checkboxesHolder, loadingScreen, webview);
    }
    // Turns the id of the first missing view into its full resource name, in package:type/entry
    // form, for the message; for example, a missing webview reports a name ending in id/webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
