/*
 * Binds the mail reading layout to typed references for its sixteen required children. The inflate
 * overloads build the tree from R.layout.home_mail_read_fragment, optionally add it to a parent,
 * and pass the root to bind. bind fills the local views one by one and calls the private
 * constructor only when all sixteen are present. The constructor copies them into public final
 * fields, while the root is cast to RelativeLayout and kept private behind getRoot. Each bind call
 * produces a new object holding the views of one tree.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbWebView;
import com.selnera.studo.util.mb.themeable.MbProgressBar;
import com.selnera.studo.util.mb.themeable.MbTextView;

public final class HomeMailReadFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final MbTextView details;

  /**
   * Declared as plain View, so callers get only View methods on it, and the layout may use any
   * view type under this id.
   */
  @NonNull
  public final View dividerLayout;

  @NonNull
  public final TextView fromEmail;

  @NonNull
  public final TextView fromName;

  @NonNull
  public final MbTextView hideDetails;

  @NonNull
  public final TextView mailboxLabel;

  @NonNull
  public final TextView recipients;

  @NonNull
  public final TextView subject;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView to;

  @NonNull
  public final LinearLayout toLayout;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final MbWebView webView;

  @NonNull
  public final FrameLayout webViewHolder;

  @NonNull
  public final MbProgressBar webViewProgress;

  /**
   * Private: its only caller is bind, which reaches it after every lookup has returned a view, so
   * no argument here is null.
   */
  private HomeMailReadFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull MbTextView details, @NonNull View dividerLayout, @NonNull TextView fromEmail,
      @NonNull TextView fromName, @NonNull MbTextView hideDetails, @NonNull TextView mailboxLabel,
      @NonNull TextView recipients, @NonNull TextView subject, @NonNull TextView time,
      @NonNull TextView to, @NonNull LinearLayout toLayout, @NonNull RelativeLayout topLayout,
      @NonNull MbWebView webView, @NonNull FrameLayout webViewHolder,
      @NonNull MbProgressBar webViewProgress) {
    this.rootView = rootView;
    this.date = date;
    this.details = details;
    this.dividerLayout = dividerLayout;
    this.fromEmail = fromEmail;
    this.fromName = fromName;
    this.hideDetails = hideDetails;
    this.mailboxLabel = mailboxLabel;
    this.recipients = recipients;
    this.subject = subject;
    this.time = time;
    this.to = to;
    this.toLayout = toLayout;
    this.topLayout = topLayout;
    this.webView = webView;
    this.webViewHolder = webViewHolder;
    this.webViewProgress = webViewProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeMailReadFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeMailReadFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the inflater give the root parent-based
    // layout parameters without attaching it. The conditional addView then attaches it at most
    // once. attachToParent true with a null parent fails with NullPointerException at addView.
    View root = inflater.inflate(R.layout.home_mail_read_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeMailReadFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Lookups run in a fixed order and stop at the first absent view. For example, a tree lacking
    // both subject and webView breaks with id equal to R.id.subject, so only subject is reported
    // and webView is never searched.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.details;
      MbTextView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.dividerLayout;
      // Any view type with this id passes here. For the typed lookups, a view of another class
      // under the same id throws ClassCastException at the assignment instead of reaching the
      // missing-view path.
      View dividerLayout = ViewBindings.findChildViewById(rootView, id);
      if (dividerLayout == null) {
        break missingId;
      }

      id = R.id.fromEmail;
      TextView fromEmail = ViewBindings.findChildViewById(rootView, id);
      if (fromEmail == null) {
        break missingId;
      }

      id = R.id.fromName;
      TextView fromName = ViewBindings.findChildViewById(rootView, id);
      if (fromName == null) {
        break missingId;
      }

      id = R.id.hideDetails;
      MbTextView hideDetails = ViewBindings.findChildViewById(rootView, id);
      if (hideDetails == null) {
        break missingId;
      }

      id = R.id.mailboxLabel;
      TextView mailboxLabel = ViewBindings.findChildViewById(rootView, id);
      if (mailboxLabel == null) {
        break missingId;
      }

      id = R.id.recipients;
      TextView recipients = ViewBindings.findChildViewById(rootView, id);
      if (recipients == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.to;
      TextView to = ViewBindings.findChildViewById(rootView, id);
      if (to == null) {
        break missingId;
      }

      id = R.id.toLayout;
      LinearLayout toLayout = ViewBindings.findChildViewById(rootView, id);
      if (toLayout == null) {
        break missingId;
      }

      id = R.id.topLayout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.webView;
      MbWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.webViewHolder;
      FrameLayout webViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (webViewHolder == null) {
        break missingId;
      }

      id = R.id.webViewProgress;
      MbProgressBar webViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (webViewProgress == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a RelativeLayout throws ClassCastException
      // only after all sixteen children were found.
      return new HomeMailReadFragmentBinding((RelativeLayout) rootView, date, details, dividerLayout,
          fromEmail, fromName, hideDetails, mailboxLabel, recipients, subject, time, to, toLayout,
          topLayout, webView, webViewHolder, webViewProgress);
    }
    // id still holds the resource that failed, and getResourceName turns it into a full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
