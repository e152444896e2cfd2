/*
 * Binds the mail writing layout, whose root is a CoordinatorLayout, to typed references. Inflation
 * goes through R.layout.home_mail_write_fragment and ends in bind. bind searches eight children by
 * id, takes a ninth reference, root, directly from the root view, and then calls the private
 * constructor. A missing child stops bind with a NullPointerException naming the first absent id.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbMultiAutoCompleteTextView;
import com.selnera.studo.util.mb.themeable.MbEditText;

public final class HomeMailWriteFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton attachmentButton;

  @NonNull
  public final LinearLayout attachmentLayout;

  @NonNull
  public final MbEditText body;

  @NonNull
  public final TextView bodyHint;

  @NonNull
  public final TextView from;

  /**
   * Holds the same object as rootView, so binding.root and getRoot() return the same view.
   */
  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MbEditText subject;

  @NonNull
  public final MbMultiAutoCompleteTextView to;

  private HomeMailWriteFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton attachmentButton, @NonNull LinearLayout attachmentLayout,
      @NonNull MbEditText body, @NonNull TextView bodyHint, @NonNull TextView from,
      @NonNull CoordinatorLayout root, @NonNull ScrollView scrollView, @NonNull MbEditText subject,
      @NonNull MbMultiAutoCompleteTextView to) {
    this.rootView = rootView;
    this.attachmentButton = attachmentButton;
    this.attachmentLayout = attachmentLayout;
    this.body = body;
    this.bodyHint = bodyHint;
    this.from = from;
    this.root = root;
    this.scrollView = scrollView;
    this.subject = subject;
    this.to = to;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeMailWriteFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false, so parent only shapes the root's layout parameters, and the addView
   * below attaches it once. attachToParent true with a null parent throws NullPointerException
   * there.
   */
  @NonNull
  public static HomeMailWriteFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_mail_write_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeMailWriteFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // With both body and to missing, the lookups stop at body: id equals R.id.body at the break,
    // and bodyHint, from, scrollView, subject and to are never searched.
    missingId: {
      id = R.id.attachmentButton;
      ImageButton attachmentButton = ViewBindings.findChildViewById(rootView, id);
      if (attachmentButton == null) {
        break missingId;
      }

      id = R.id.attachmentLayout;
      LinearLayout attachmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (attachmentLayout == null) {
        break missingId;
      }

      id = R.id.body;
      MbEditText body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.bodyHint;
      TextView bodyHint = ViewBindings.findChildViewById(rootView, id);
      if (bodyHint == null) {
        break missingId;
      }

      id = R.id.from;
      TextView from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      // Not looked up by id: the root itself is cast here, before the scrollView, subject and to
      // lookups. A root of another type therefore throws ClassCastException even if those views
      // are also missing. The cast leaves id alone, and every later break follows a fresh
      // assignment, so messages still name the right view.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subject;
      MbEditText subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.to;
      MbMultiAutoCompleteTextView to = ViewBindings.findChildViewById(rootView, id);
      if (to == null) {
        break missingId;
      }

      // This cast repeats the one already stored in root and cannot fail once that one has passed.
      return new HomeMailWriteFragmentBinding((CoordinatorLayout) rootView, attachmentButton,
          attachmentLayout, body, bodyHint, from, root, scrollView, subject, to);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
