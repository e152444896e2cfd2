/*
 * Holds typed references to the views of the mail settings layout. inflate builds the layout and
 * hands its root to bind, which finds each required child by id, wraps the included item layouts
 * in their own item bindings, and passes everything to the private constructor. A missing child
 * ends bind with a NullPointerException naming that id, so a caller gets either a complete binding
 * or none.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class SettingsSettingsFragmentMailBinding implements ViewBinding {
  /**
   * This is the root of the inflated layout, returned by getRoot; bind casts the view it is given
   * to FrameLayout, so the layout's outermost element must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The detail and toggle fields hold bindings of included item layouts rather than raw views, so
   * their inner views are reached through these objects.
   */
  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding mailInfos;

  @NonNull
  public final LinearLayout mailSettingsLinearLayout;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding markAllMailsAsRead;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding showSentMail;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding showSpamMail;

  private SettingsSettingsFragmentMailBinding(@NonNull FrameLayout rootView,
      @NonNull SettingsSettingsFragmentDetailItemBinding mailInfos,
      @NonNull LinearLayout mailSettingsLinearLayout,
      @NonNull SettingsSettingsFragmentDetailItemBinding markAllMailsAsRead,
      @NonNull SettingsSettingsFragmentToggleItemBinding showSentMail,
      @NonNull SettingsSettingsFragmentToggleItemBinding showSpamMail) {
    this.rootView = rootView;
    this.mailInfos = mailInfos;
    this.mailSettingsLinearLayout = mailSettingsLinearLayout;
    this.markAllMailsAsRead = markAllMailsAsRead;
    this.showSentMail = showSentMail;
    this.showSpamMail = showSpamMail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSettingsFragmentMailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's XML layout parameters are not applied, and the returned view
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSettingsFragmentMailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the inflated view itself, which bind needs;
    // attaching is done separately below and requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.settings_settings_fragment_mail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSettingsFragmentMailBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this block leaves the id of the failing
    // child in it for the message after the block.
    missingId: {
      id = R.id.mail_infos;
      View mailInfos = ViewBindings.findChildViewById(rootView, id);
      if (mailInfos == null) {
        break missingId;
      }
      // An included item is wrapped only after its view is found, and the item's own bind can fail
      // in the same way if its children are absent.
      SettingsSettingsFragmentDetailItemBinding binding_mailInfos = SettingsSettingsFragmentDetailItemBinding.bind(mailInfos);

      id = R.id.mail_settings_linear_layout;
      LinearLayout mailSettingsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (mailSettingsLinearLayout == null) {
        break missingId;
      }

      id = R.id.mark_all_mails_as_read;
      View markAllMailsAsRead = ViewBindings.findChildViewById(rootView, id);
      if (markAllMailsAsRead == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_markAllMailsAsRead = SettingsSettingsFragmentDetailItemBinding.bind(markAllMailsAsRead);

      id = R.id.show_sent_mail;
      View showSentMail = ViewBindings.findChildViewById(rootView, id);
      if (showSentMail == null) {
        break missingId;
      }
      SettingsSettingsFragmentToggleItemBinding binding_showSentMail = SettingsSettingsFragmentToggleItemBinding.bind(showSentMail);

      id = R.id.show_spam_mail;
      View showSpamMail = ViewBindings.findChildViewById(rootView, id);
      if (showSpamMail == null) {
        break missingId;
      }
      SettingsSettingsFragmentToggleItemBinding binding_showSpamMail = SettingsSettingsFragmentToggleItemBinding.bind(showSpamMail);

      // This line is reached only when all five lookups succeed. The two detail bindings share a
      // type, as do the two toggle bindings, so the arguments must stay in the constructor's
      // order.
      return new SettingsSettingsFragmentMailBinding((FrameLayout) rootView, binding_mailInfos,
          mailSettingsLinearLayout, binding_markAllMailsAsRead, binding_showSentMail,
          binding_showSpamMail);
    }
    // For example, if mark_all_mails_as_read is absent, the first two lookups succeed, id holds
    // R.id.mark_all_mails_as_read, and the exception text ends with that resource's full name; the
    // bindings already made are dropped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
