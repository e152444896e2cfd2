/*
 * Gives typed access to the views of the SMS PIN screen. Both inflate overloads load the layout
 * without attaching it, optionally add it to the parent, and pass the root to bind. bind looks up
 * ten children by id and only then calls the private constructor. Every field is final, so one
 * instance stays tied to one inflated tree. A layout that lacks any of the ids fails in bind with
 * a NullPointerException naming that id, so no field is ever left null.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;
import com.selnera.studo.util.mb.themeable.MbEditText;

/**
 * View binding for auth_sms_pin_fragment: the four digits of the code sent by text message.
 */
public final class AuthSmsPinFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the incoming view to RelativeLayout only after all children
   * are found, so a root of another type throws ClassCastException at that point.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final MbEditText digit1;

  @NonNull
  public final MbEditText digit2;

  @NonNull
  public final MbEditText digit3;

  @NonNull
  public final MbEditText digit4;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final MbButton next;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final TextView resendInfo;

  @NonNull
  public final Button verificationNotReceived;

  /**
   * Private, so every instance comes from bind, which has already checked each view for null.
   */
  private AuthSmsPinFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView content,
      @NonNull MbEditText digit1, @NonNull MbEditText digit2, @NonNull MbEditText digit3,
      @NonNull MbEditText digit4, @NonNull TextView errorMessage, @NonNull MbButton next,
      @NonNull FrameLayout progressLayout, @NonNull TextView resendInfo,
      @NonNull Button verificationNotReceived) {
    this.rootView = rootView;
    this.content = content;
    this.digit1 = digit1;
    this.digit2 = digit2;
    this.digit3 = digit3;
    this.digit4 = digit4;
    this.errorMessage = errorMessage;
    this.next = next;
    this.progressLayout = progressLayout;
    this.resendInfo = resendInfo;
    this.verificationNotReceived = verificationNotReceived;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthSmsPinFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root takes no layout params from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthSmsPinFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root itself afterwards, so bind gets
    // the layout's own root rather than the parent. The parent still shapes the layout params.
    // With attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.auth_sms_pin_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthSmsPinFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing id. The
    // success path returns from inside, so the lines after the block run only on failure.
    missingId: {
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.digit1;
      MbEditText digit1 = ViewBindings.findChildViewById(rootView, id);
      if (digit1 == null) {
        break missingId;
      }

      id = R.id.digit2;
      MbEditText digit2 = ViewBindings.findChildViewById(rootView, id);
      if (digit2 == null) {
        break missingId;
      }

      id = R.id.digit3;
      MbEditText digit3 = ViewBindings.findChildViewById(rootView, id);
      if (digit3 == null) {
        break missingId;
      }

      id = R.id.digit4;
      MbEditText digit4 = ViewBindings.findChildViewById(rootView, id);
      if (digit4 == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.next;
      MbButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.resendInfo;
      TextView resendInfo = ViewBindings.findChildViewById(rootView, id);
      if (resendInfo == null) {
        break missingId;
      }

      id = R.id.verificationNotReceived;
      Button verificationNotReceived = ViewBindings.findChildViewById(rootView, id);
      if (verificationNotReceived == null) {
        break missingId;
      }

      return new AuthSmsPinFragmentBinding((RelativeLayout) rootView, content, digit1, digit2,
          digit3, digit4, errorMessage, next, progressLayout, resendInfo, verificationNotReceived);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry, for
    // example one ending in id/digit3 when that field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
