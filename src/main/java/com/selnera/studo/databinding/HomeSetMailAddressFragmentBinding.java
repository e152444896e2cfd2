/*
 * Binds the home_set_mail_address_fragment layout to typed fields: an AutoCompleteTextView, a
 * Button and a TextView under a LinearLayout root. Callers create it through either inflate
 * overload, which inflates the layout and passes its root to bind. bind resolves the three
 * children by id in a fixed order and throws on the first one it cannot find, so the private
 * constructor is reached only when every view is present.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class HomeSetMailAddressFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView mailAddressTextView;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView titleTextView;

  /**
   * The fields are final and set once here, so a binding keeps the views that bind found even if
   * the tree is changed later.
   */
  private HomeSetMailAddressFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView mailAddressTextView, @NonNull Button saveButton,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.mailAddressTextView = mailAddressTextView;
    this.saveButton = saveButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeSetMailAddressFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the returned root has no container layout params, and the caller must add
    // it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeSetMailAddressFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_set_mail_address_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeSetMailAddressFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On a break, id still holds the id just looked up; the code after the block turns it into a
    // name for the error message, so the first absent view is the one reported.
    missingId: {
      id = R.id.mailAddressTextView;
      AutoCompleteTextView mailAddressTextView = ViewBindings.findChildViewById(rootView, id);
      if (mailAddressTextView == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new HomeSetMailAddressFragmentBinding((LinearLayout) rootView, mailAddressTextView,
          saveButton, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
