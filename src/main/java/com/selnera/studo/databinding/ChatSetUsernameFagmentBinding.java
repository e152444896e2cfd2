/*
 * Holds typed references to the views of the chat_set_username_fagment layout, whose root is a
 * CoordinatorLayout. Callers either inflate the layout, which then calls bind, or hand an already
 * inflated root straight to bind. bind looks up each required child by id in a fixed order and
 * wraps the toolbar view in its own ChatChatToolbarBinding. It returns a binding only when every
 * lookup succeeded; otherwise it throws an exception naming the first id it could not find.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbButton;
import com.selnera.studo.util.mb.themeable.MbEditText;

public final class ChatSetUsernameFagmentBinding implements ViewBinding {
  /**
   * The layout's root, exposed only through getRoot so callers get it typed as a
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView atImageView;

  @NonNull
  public final ImageView checkImageView;

  @NonNull
  public final ViewSwitcher checkViewSwitcher;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextView errorMessageTextView;

  @NonNull
  public final MbButton moreInfoButton;

  @NonNull
  public final MbButton saveButton;

  /**
   * A nested binding for the toolbar rather than a raw View; its own children are reached through
   * this object.
   */
  @NonNull
  public final ChatChatToolbarBinding toolbar;

  @NonNull
  public final MbEditText usernameTextView;

  private ChatSetUsernameFagmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView atImageView, @NonNull ImageView checkImageView,
      @NonNull ViewSwitcher checkViewSwitcher, @NonNull TextView descriptionTextView,
      @NonNull TextView errorMessageTextView, @NonNull MbButton moreInfoButton,
      @NonNull MbButton saveButton, @NonNull ChatChatToolbarBinding toolbar,
      @NonNull MbEditText usernameTextView) {
    this.rootView = rootView;
    this.atImageView = atImageView;
    this.checkImageView = checkImageView;
    this.checkViewSwitcher = checkViewSwitcher;
    this.descriptionTextView = descriptionTextView;
    this.errorMessageTextView = errorMessageTextView;
    this.moreInfoButton = moreInfoButton;
    this.saveButton = saveButton;
    this.toolbar = toolbar;
    this.usernameTextView = usernameTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSetUsernameFagmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root is not added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatSetUsernameFagmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always attaches false and the view is added by hand below, so bind receives the
    // layout's own root rather than the parent. The parent is still passed so the root gets layout
    // params for it. If attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.chat_set_username_fagment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSetUsernameFagmentBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, and a null result breaks out of this labeled
    // block, so after a break id holds the first missing id. For example, if every view up to
    // more_info_button is found but save_button is absent, the lookups stop there and the
    // exception names save_button.
    missingId: {
      id = R.id.at_image_view;
      ImageView atImageView = ViewBindings.findChildViewById(rootView, id);
      if (atImageView == null) {
        break missingId;
      }

      id = R.id.check_image_view;
      ImageView checkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView == null) {
        break missingId;
      }

      id = R.id.check_view_switcher;
      ViewSwitcher checkViewSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (checkViewSwitcher == null) {
        break missingId;
      }

      id = R.id.description_text_view;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.error_message_text_view;
      TextView errorMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageTextView == null) {
        break missingId;
      }

      id = R.id.more_info_button;
      MbButton moreInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (moreInfoButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      MbButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is found as a plain View and bound through ChatChatToolbarBinding.bind before
      // username_text_view is looked up.
      ChatChatToolbarBinding binding_toolbar = ChatChatToolbarBinding.bind(toolbar);

      id = R.id.username_text_view;
      MbEditText usernameTextView = ViewBindings.findChildViewById(rootView, id);
      if (usernameTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a CoordinatorLayout.
      return new ChatSetUsernameFagmentBinding((CoordinatorLayout) rootView, atImageView,
          checkImageView, checkViewSwitcher, descriptionTextView, errorMessageTextView,
          moreInfoButton, saveButton, binding_toolbar, usernameTextView);
    }
    // getResourceName turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
