/*
 * Gives typed access to the phone-number screen's root RelativeLayout and its six required child
 * views: the prefix label, the number field, the buttons and a progress overlay. Both inflate
 * overloads inflate the layout and pass the root to bind. bind finds every child by id before it
 * calls the private constructor, so each field of an instance is non-null and final. The first id
 * that is missing, in the order bind checks them, ends in a NullPointerException naming it.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
 * View binding for auth_sms_phone_number_fragment: country prefix and phone number entry.
 */
public final class AuthSmsPhoneNumberFragmentBinding implements ViewBinding {
  /**
   * Private; callers reach it only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button moreInfoButton;

  @NonNull
  public final MbButton next;

  @NonNull
  public final MbEditText phoneNumber;

  @NonNull
  public final TextView prefix;

  @NonNull
  public final FrameLayout progressLayout;

  /**
   * Private, so instances come only from bind, after all six views have been found.
   */
  private AuthSmsPhoneNumberFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView icon, @NonNull Button moreInfoButton, @NonNull MbButton next,
      @NonNull MbEditText phoneNumber, @NonNull TextView prefix,
      @NonNull FrameLayout progressLayout) {
    this.rootView = rootView;
    this.icon = icon;
    this.moreInfoButton = moreInfoButton;
    this.next = next;
    this.phoneNumber = phoneNumber;
    this.prefix = prefix;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthSmsPhoneNumberFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthSmsPhoneNumberFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, because inflate is told not to attach; the addView
    // below attaches when asked, and throws if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.auth_sms_phone_number_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthSmsPhoneNumberFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // On each break, id keeps the id that failed. The checks run in the order written, so with
    // both phoneNumber and prefix missing, the message names phoneNumber.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.moreInfoButton;
      Button moreInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (moreInfoButton == null) {
        break missingId;
      }

      id = R.id.next;
      MbButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.phoneNumber;
      MbEditText phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.prefix;
      TextView prefix = ViewBindings.findChildViewById(rootView, id);
      if (prefix == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // Throws ClassCastException when the root of the layout is not a RelativeLayout.
      return new AuthSmsPhoneNumberFragmentBinding((RelativeLayout) rootView, icon, moreInfoButton,
          next, phoneNumber, prefix, progressLayout);
    }
    // Resolves the failed id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
