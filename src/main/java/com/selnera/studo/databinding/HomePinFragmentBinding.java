/*
 * Holds typed references to every view of the home_pin_fragment layout, so a fragment can reach
 * the PIN pad without repeated lookups. inflate builds the view tree from the layout and hands its
 * root to bind. bind finds each required child by id and passes them all to the private
 * constructor, after which the fields stay fixed for the life of the binding. A missing child
 * stops binding with a NullPointerException that names the first id not found, so a layout that
 * drops a view fails at bind time rather than later. getRoot returns the top LinearLayout, which
 * is the view to place on screen.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

/**
 * View binding for home_pin_fragment: the PIN pad and its six indicators.
 */
public final class HomePinFragmentBinding implements ViewBinding {
  /**
   * The layout's top view. It is kept private and exposed only through getRoot, which is the
   * member the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView limitedTriesLeft;

  /**
   * There are ten digit buttons, pinButton0 through pinButton9, one field per digit, and each is
   * bound to its own id.
   */
  @NonNull
  public final Button pinButton0;

  @NonNull
  public final Button pinButton1;

  @NonNull
  public final Button pinButton2;

  @NonNull
  public final Button pinButton3;

  @NonNull
  public final Button pinButton4;

  @NonNull
  public final Button pinButton5;

  @NonNull
  public final Button pinButton6;

  @NonNull
  public final Button pinButton7;

  @NonNull
  public final Button pinButton8;

  @NonNull
  public final Button pinButton9;

  /**
   * The delete key is an ImageButton, while every other key in this binding is a plain Button.
   */
  @NonNull
  public final ImageButton pinButtonDelete;

  @NonNull
  public final Button pinButtonReset;

  /**
   * The six indicators are separate ImageViews numbered 1 to 6, while the digit buttons count from
   * 0.
   */
  @NonNull
  public final ImageView pinIndicator1;

  @NonNull
  public final ImageView pinIndicator2;

  @NonNull
  public final ImageView pinIndicator3;

  @NonNull
  public final ImageView pinIndicator4;

  @NonNull
  public final ImageView pinIndicator5;

  @NonNull
  public final ImageView pinIndicator6;

  @NonNull
  public final LinearLayout pinIndicatorLayout;

  @NonNull
  public final TextView pinText;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * no argument is null.
   */
  private HomePinFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView limitedTriesLeft,
      @NonNull Button pinButton0, @NonNull Button pinButton1, @NonNull Button pinButton2,
      @NonNull Button pinButton3, @NonNull Button pinButton4, @NonNull Button pinButton5,
      @NonNull Button pinButton6, @NonNull Button pinButton7, @NonNull Button pinButton8,
      @NonNull Button pinButton9, @NonNull ImageButton pinButtonDelete,
      @NonNull Button pinButtonReset, @NonNull ImageView pinIndicator1,
      @NonNull ImageView pinIndicator2, @NonNull ImageView pinIndicator3,
      @NonNull ImageView pinIndicator4, @NonNull ImageView pinIndicator5,
      @NonNull ImageView pinIndicator6, @NonNull LinearLayout pinIndicatorLayout,
      @NonNull TextView pinText) {
    this.rootView = rootView;
    this.limitedTriesLeft = limitedTriesLeft;
    this.pinButton0 = pinButton0;
    this.pinButton1 = pinButton1;
    this.pinButton2 = pinButton2;
    this.pinButton3 = pinButton3;
    this.pinButton4 = pinButton4;
    this.pinButton5 = pinButton5;
    this.pinButton6 = pinButton6;
    this.pinButton7 = pinButton7;
    this.pinButton8 = pinButton8;
    this.pinButton9 = pinButton9;
    this.pinButtonDelete = pinButtonDelete;
    this.pinButtonReset = pinButtonReset;
    this.pinIndicator1 = pinIndicator1;
    this.pinIndicator2 = pinIndicator2;
    this.pinIndicator3 = pinIndicator3;
    this.pinIndicator4 = pinIndicator4;
    this.pinIndicator5 = pinIndicator5;
    this.pinIndicator6 = pinIndicator6;
    this.pinIndicatorLayout = pinIndicatorLayout;
    this.pinText = pinText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomePinFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // parent; the caller must add it to the hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomePinFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view by hand afterwards. This way the
    // returned root is the layout's own LinearLayout rather than the parent, and bind can cast it.
    // The parent is still passed so the root's layout params are built for that parent.
    View root = inflater.inflate(R.layout.home_pin_fragment, parent, false);
    if (attachToParent) {
      // parent is nullable, but a null parent with attachToParent true fails on this call; callers
      // that ask to attach must pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also be called on a view tree already inflated from this layout, not only from inflate.
   */
  @NonNull
  public static HomePinFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // In this labeled block, each lookup sets id before searching. A break therefore leaves id
    // holding the id of the child that was not found, and the code after the block can name it.
    // Only a pass where every lookup succeeds reaches the return inside the block.
    missingId: {
      id = R.id.limitedTriesLeft;
      TextView limitedTriesLeft = ViewBindings.findChildViewById(rootView, id);
      if (limitedTriesLeft == null) {
        break missingId;
      }

      id = R.id.pinButton0;
      Button pinButton0 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton0 == null) {
        break missingId;
      }

      id = R.id.pinButton1;
      Button pinButton1 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton1 == null) {
        break missingId;
      }

      id = R.id.pinButton2;
      Button pinButton2 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton2 == null) {
        break missingId;
      }

      id = R.id.pinButton3;
      Button pinButton3 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton3 == null) {
        break missingId;
      }

      id = R.id.pinButton4;
      Button pinButton4 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton4 == null) {
        break missingId;
      }

      id = R.id.pinButton5;
      Button pinButton5 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton5 == null) {
        break missingId;
      }

      id = R.id.pinButton6;
      Button pinButton6 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton6 == null) {
        break missingId;
      }

      id = R.id.pinButton7;
      Button pinButton7 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton7 == null) {
        break missingId;
      }

      id = R.id.pinButton8;
      Button pinButton8 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton8 == null) {
        break missingId;
      }

      id = R.id.pinButton9;
      Button pinButton9 = ViewBindings.findChildViewById(rootView, id);
      if (pinButton9 == null) {
        break missingId;
      }

      id = R.id.pinButtonDelete;
      ImageButton pinButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (pinButtonDelete == null) {
        break missingId;
      }

      id = R.id.pinButtonReset;
      Button pinButtonReset = ViewBindings.findChildViewById(rootView, id);
      if (pinButtonReset == null) {
        break missingId;
      }

      id = R.id.pinIndicator1;
      ImageView pinIndicator1 = ViewBindings.findChildViewById(rootView, id);
      if (pinIndicator1 == null) {
        break missingId;
      }

      id = R.id.pinIndicator2;
      ImageView pinIndicator2 = ViewBindings.findChildViewById(rootView, id);
      if (pinIndicator2 == null) {
        break missingId;
      }

      id = R.id.pinIndicator3;
      ImageView pinIndicator3 = ViewBindings.findChildViewById(rootView, id);
      if (pinIndicator3 == null) {
        break missingId;
      }

      id = R.id.pinIndicator4;
      ImageView pinIndicator4 = ViewBindings.findChildViewById(rootView, id);
      if (pinIndicator4 == null) {
        break missingId;
      }

      id = R.id.pinIndicator5;
      ImageView pinIndicator5 = ViewBindings.findChildViewById(rootView, id);
      if (pinIndicator5 == null) {
        break missingId;
      }

      id = R.id.pinIndicator6;
      ImageView pinIndicator6 = ViewBindings.findChildViewById(rootView, id);
      if (pinIndicator6 == null) {
        break missingId;
      }

      id = R.id.pinIndicatorLayout;
      LinearLayout pinIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.pinText;
      TextView pinText = ViewBindings.findChildViewById(rootView, id);
      if (pinText == null) {
        break missingId;
      }

      // The root is cast without a check; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new HomePinFragmentBinding((LinearLayout) rootView, limitedTriesLeft, pinButton0,
          pinButton1, pinButton2, pinButton3, pinButton4, pinButton5, pinButton6, pinButton7,
          pinButton8, pinButton9, pinButtonDelete, pinButtonReset, pinIndicator1, pinIndicator2,
          pinIndicator3, pinIndicator4, pinIndicator5, pinIndicator6, pinIndicatorLayout, pinText);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:id/pinText, for use in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a break. Callers get an unchecked exception instead of a binding, so bind
    // never returns a partly filled object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
