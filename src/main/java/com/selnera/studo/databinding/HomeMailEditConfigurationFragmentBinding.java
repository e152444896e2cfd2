/*
 * Gives typed access to the mail account settings form. It holds an address field, IMAP and SMTP
 * host, port, user and password fields, an SMTP section with its checkbox, an info box, two
 * MbButtons and a toolbar. inflate loads the layout unattached, optionally adds it to the parent
 * and calls bind. bind finds each child by id in order and builds the instance only when all are
 * present. The toolbar is handled differently: its view is found here and then passed to
 * MbToolbarStandardBinding.bind, so callers reach it through a nested binding.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;

/**
 * View binding for home_mail_edit_configuration_fragment: the IMAP and SMTP settings of a mail
 * account.
 */
public final class HomeMailEditConfigurationFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to LinearLayout at the very end.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentHolder;

  @NonNull
  public final TextInputEditText emailAddress;

  @NonNull
  public final TextInputEditText imapHostname;

  @NonNull
  public final TextInputEditText imapPassword;

  /**
   * Port fields are text inputs, so any port number the user types reaches callers as text.
   */
  @NonNull
  public final TextInputEditText imapPort;

  @NonNull
  public final TextInputEditText imapUsername;

  @NonNull
  public final Button infoBoxButton;

  @NonNull
  public final TextView infoBoxTextView;

  @NonNull
  public final MbButton resetConfigurationButton;

  @NonNull
  public final MbButton saveButton;

  @NonNull
  public final TextInputEditText smtpHostname;

  @NonNull
  public final TextInputEditText smtpPassword;

  @NonNull
  public final TextInputEditText smtpPort;

  /**
   * smtpSection and smtpSectionCheckbox are separate views, and nothing here ties the section to
   * the checkbox.
   */
  @NonNull
  public final LinearLayout smtpSection;

  @NonNull
  public final CheckBox smtpSectionCheckbox;

  @NonNull
  public final TextInputEditText smtpUsername;

  /**
   * A nested binding built from the toolbar view found in bind, not the view itself.
   */
  @NonNull
  public final MbToolbarStandardBinding toolbar;

  /**
   * Private. Only bind builds instances, after every lookup has passed.
   */
  private HomeMailEditConfigurationFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentHolder, @NonNull TextInputEditText emailAddress,
      @NonNull TextInputEditText imapHostname, @NonNull TextInputEditText imapPassword,
      @NonNull TextInputEditText imapPort, @NonNull TextInputEditText imapUsername,
      @NonNull Button infoBoxButton, @NonNull TextView infoBoxTextView,
      @NonNull MbButton resetConfigurationButton, @NonNull MbButton saveButton,
      @NonNull TextInputEditText smtpHostname, @NonNull TextInputEditText smtpPassword,
      @NonNull TextInputEditText smtpPort, @NonNull LinearLayout smtpSection,
      @NonNull CheckBox smtpSectionCheckbox, @NonNull TextInputEditText smtpUsername,
      @NonNull MbToolbarStandardBinding toolbar) {
    this.rootView = rootView;
    this.contentHolder = contentHolder;
    this.emailAddress = emailAddress;
    this.imapHostname = imapHostname;
    this.imapPassword = imapPassword;
    this.imapPort = imapPort;
    this.imapUsername = imapUsername;
    this.infoBoxButton = infoBoxButton;
    this.infoBoxTextView = infoBoxTextView;
    this.resetConfigurationButton = resetConfigurationButton;
    this.saveButton = saveButton;
    this.smtpHostname = smtpHostname;
    this.smtpPassword = smtpPassword;
    this.smtpPort = smtpPort;
    this.smtpSection = smtpSection;
    this.smtpSectionCheckbox = smtpSectionCheckbox;
    this.smtpUsername = smtpUsername;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeMailEditConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root takes no layout params from one and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeMailEditConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root below when asked, so bind always gets the
    // layout's root. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.home_mail_edit_configuration_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeMailEditConfigurationFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Each lookup that returns null breaks out with id holding that id. Success returns inside the
    // block, so the lines after it run only when a view is missing.
    missingId: {
      id = R.id.contentHolder;
      LinearLayout contentHolder = ViewBindings.findChildViewById(rootView, id);
      if (contentHolder == null) {
        break missingId;
      }

      id = R.id.emailAddress;
      TextInputEditText emailAddress = ViewBindings.findChildViewById(rootView, id);
      if (emailAddress == null) {
        break missingId;
      }

      id = R.id.imapHostname;
      TextInputEditText imapHostname = ViewBindings.findChildViewById(rootView, id);
      if (imapHostname == null) {
        break missingId;
      }

      id = R.id.imapPassword;
      TextInputEditText imapPassword = ViewBindings.findChildViewById(rootView, id);
      if (imapPassword == null) {
        break missingId;
      }

      id = R.id.imapPort;
      TextInputEditText imapPort = ViewBindings.findChildViewById(rootView, id);
      if (imapPort == null) {
        break missingId;
      }

      id = R.id.imapUsername;
      TextInputEditText imapUsername = ViewBindings.findChildViewById(rootView, id);
      if (imapUsername == null) {
        break missingId;
      }

      id = R.id.infoBoxButton;
      Button infoBoxButton = ViewBindings.findChildViewById(rootView, id);
      if (infoBoxButton == null) {
        break missingId;
      }

      id = R.id.infoBoxTextView;
      TextView infoBoxTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoBoxTextView == null) {
        break missingId;
      }

      id = R.id.resetConfigurationButton;
      MbButton resetConfigurationButton = ViewBindings.findChildViewById(rootView, id);
      if (resetConfigurationButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MbButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.smtpHostname;
      TextInputEditText smtpHostname = ViewBindings.findChildViewById(rootView, id);
      if (smtpHostname == null) {
        break missingId;
      }

      id = R.id.smtpPassword;
      TextInputEditText smtpPassword = ViewBindings.findChildViewById(rootView, id);
      if (smtpPassword == null) {
        break missingId;
      }

      id = R.id.smtpPort;
      TextInputEditText smtpPort = ViewBindings.findChildViewById(rootView, id);
      if (smtpPort == null) {
        break missingId;
      }

      id = R.id.smtpSection;
      LinearLayout smtpSection = ViewBindings.findChildViewById(rootView, id);
      if (smtpSection == null) {
        break missingId;
      }

      id = R.id.smtpSectionCheckbox;
      CheckBox smtpSectionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (smtpSectionCheckbox == null) {
        break missingId;
      }

      id = R.id.smtpUsername;
      TextInputEditText smtpUsername = ViewBindings.findChildViewById(rootView, id);
      if (smtpUsername == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View, since its typed children are reached through the nested binding
      // below.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after all seventeen lookups here have passed, the toolbar's included. Any
      // failure inside this nested bind does not go through this method's missingId label.
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new HomeMailEditConfigurationFragmentBinding((LinearLayout) rootView, contentHolder,
          emailAddress, imapHostname, imapPassword, imapPort, imapUsername, infoBoxButton,
          infoBoxTextView, resetConfigurationButton, saveButton, smtpHostname, smtpPassword,
          smtpPort, smtpSection, smtpSectionCheckbox, smtpUsername, binding_toolbar);
    }
    // Turns the int id into its resource name, so a missing imapPort field is reported by a name
    // ending in id/imapPort.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
