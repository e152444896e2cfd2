/*
 * Gives typed access to the rows and containers of the mail connection diagnosis screen. inflate
 * loads the layout unattached, optionally adds it to the parent, and passes the root to bind. bind
 * searches below the root for each id in turn and builds the instance only when all twelve are
 * present, casting the root to LinearLayout. Ten of the fields are MbSingleTroubleshootingView
 * rows. linearLayout and scrollView are containers found the same way, so they are views under the
 * root, not the root itself.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbSingleTroubleshootingView;

/**
 * View binding for home_mail_connection_diagnose_fragment: one troubleshooting view per diagnosis
 * step.
 */
public final class HomeMailConnectionDiagnoseFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MbSingleTroubleshootingView clearCache;

  @NonNull
  public final MbSingleTroubleshootingView contactSupport;

  @NonNull
  public final MbSingleTroubleshootingView imapConnection;

  @NonNull
  public final MbSingleTroubleshootingView internetConnection;

  @NonNull
  public final MbSingleTroubleshootingView isProblemSolved;

  /**
   * A container under the root, found by its own id. It is a different view from rootView even
   * though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final MbSingleTroubleshootingView mailSync;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MbSingleTroubleshootingView smtpConnection;

  @NonNull
  public final MbSingleTroubleshootingView uniImapConnection;

  @NonNull
  public final MbSingleTroubleshootingView uniSmtpConnection;

  @NonNull
  public final MbSingleTroubleshootingView webmailLogin;

  /**
   * Private. bind calls it only after every lookup has succeeded, so none of these arguments is
   * null.
   */
  private HomeMailConnectionDiagnoseFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull MbSingleTroubleshootingView clearCache,
      @NonNull MbSingleTroubleshootingView contactSupport,
      @NonNull MbSingleTroubleshootingView imapConnection,
      @NonNull MbSingleTroubleshootingView internetConnection,
      @NonNull MbSingleTroubleshootingView isProblemSolved, @NonNull LinearLayout linearLayout,
      @NonNull MbSingleTroubleshootingView mailSync, @NonNull ScrollView scrollView,
      @NonNull MbSingleTroubleshootingView smtpConnection,
      @NonNull MbSingleTroubleshootingView uniImapConnection,
      @NonNull MbSingleTroubleshootingView uniSmtpConnection,
      @NonNull MbSingleTroubleshootingView webmailLogin) {
    this.rootView = rootView;
    this.clearCache = clearCache;
    this.contactSupport = contactSupport;
    this.imapConnection = imapConnection;
    this.internetConnection = internetConnection;
    this.isProblemSolved = isProblemSolved;
    this.linearLayout = linearLayout;
    this.mailSync = mailSync;
    this.scrollView = scrollView;
    this.smtpConnection = smtpConnection;
    this.uniImapConnection = uniImapConnection;
    this.uniSmtpConnection = uniSmtpConnection;
    this.webmailLogin = webmailLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeMailConnectionDiagnoseFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from one and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeMailConnectionDiagnoseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and the root is added by hand below, so bind receives the
    // layout's own root rather than the parent. A null parent with attachToParent true fails at
    // addView.
    View root = inflater.inflate(R.layout.home_mail_connection_diagnose_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeMailConnectionDiagnoseFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Lookups run in the order below. If both clearCache and webmailLogin were missing, the
    // exception would name clearCache, since the first failure breaks out with its id.
    missingId: {
      id = R.id.clearCache;
      MbSingleTroubleshootingView clearCache = ViewBindings.findChildViewById(rootView, id);
      if (clearCache == null) {
        break missingId;
      }

      id = R.id.contactSupport;
      MbSingleTroubleshootingView contactSupport = ViewBindings.findChildViewById(rootView, id);
      if (contactSupport == null) {
        break missingId;
      }

      id = R.id.imapConnection;
      MbSingleTroubleshootingView imapConnection = ViewBindings.findChildViewById(rootView, id);
      if (imapConnection == null) {
        break missingId;
      }

      id = R.id.internetConnection;
      MbSingleTroubleshootingView internetConnection = ViewBindings.findChildViewById(rootView, id);
      if (internetConnection == null) {
        break missingId;
      }

      id = R.id.isProblemSolved;
      MbSingleTroubleshootingView isProblemSolved = ViewBindings.findChildViewById(rootView, id);
      if (isProblemSolved == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.mailSync;
      MbSingleTroubleshootingView mailSync = ViewBindings.findChildViewById(rootView, id);
      if (mailSync == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.smtpConnection;
      MbSingleTroubleshootingView smtpConnection = ViewBindings.findChildViewById(rootView, id);
      if (smtpConnection == null) {
        break missingId;
      }

      id = R.id.uniImapConnection;
      MbSingleTroubleshootingView uniImapConnection = ViewBindings.findChildViewById(rootView, id);
      if (uniImapConnection == null) {
        break missingId;
      }

      id = R.id.uniSmtpConnection;
      MbSingleTroubleshootingView uniSmtpConnection = ViewBindings.findChildViewById(rootView, id);
      if (uniSmtpConnection == null) {
        break missingId;
      }

      id = R.id.webmailLogin;
      MbSingleTroubleshootingView webmailLogin = ViewBindings.findChildViewById(rootView, id);
      if (webmailLogin == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view. A root that is not a LinearLayout
      // throws ClassCastException here.
      return new HomeMailConnectionDiagnoseFragmentBinding((LinearLayout) rootView, clearCache,
          contactSupport, imapConnection, internetConnection, isProblemSolved, linearLayout,
          mailSync, scrollView, smtpConnection, uniImapConnection, uniSmtpConnection, webmailLogin);
    }
    // Resolves the failing id to its resource name so the message names the view, for example one
    // ending in id/mailSync.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
