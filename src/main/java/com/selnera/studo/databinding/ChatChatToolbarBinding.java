/*
 * Binds the views of the chat_chat_toolbar layout, whose root is itself a Toolbar. It also serves
 * as the nested toolbar binding inside the channel overview, new topic and search bindings: their
 * bind methods find the included view under R.id.toolbar and pass it to bind here. bind checks six
 * children in a fixed order and throws for the first one missing. The root is exposed twice,
 * through getRoot and through the toolbar field, as the same object.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.iconics.view.IconicsImageView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbSearchView;

public final class ChatChatToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final IconicsImageView iconLeft;

  @NonNull
  public final IconicsImageView iconRight;

  @NonNull
  public final IconicsImageView iconRight2;

  @NonNull
  public final MbSearchView searchViewStandard;

  @NonNull
  public final LinearLayout someLayout;

  @NonNull
  public final TextView text;

  /**
   * Same object as rootView. The layout root is the Toolbar, so bind takes it by casting instead
   * of searching.
   */
  @NonNull
  public final Toolbar toolbar;

  private ChatChatToolbarBinding(@NonNull Toolbar rootView, @NonNull IconicsImageView iconLeft,
      @NonNull IconicsImageView iconRight, @NonNull IconicsImageView iconRight2,
      @NonNull MbSearchView searchViewStandard, @NonNull LinearLayout someLayout,
      @NonNull TextView text, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.iconRight2 = iconRight2;
    this.searchViewStandard = searchViewStandard;
    this.someLayout = someLayout;
    this.text = text;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatChatToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the toolbar is created detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatChatToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView keeps the returned view as the Toolbar root.
    // With attachToRoot true, LayoutInflater would return the parent instead.
    View root = inflater.inflate(R.layout.chat_chat_toolbar, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatChatToolbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, when icon_right2 is absent, the break leaves id at R.id.icon_right2 after
    // iconLeft and iconRight were found, and the message names icon_right2.
    missingId: {
      id = R.id.icon_left;
      // The search covers the root's descendants only, which is why the Toolbar root itself is
      // never looked up by id.
      IconicsImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.icon_right;
      IconicsImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = R.id.icon_right2;
      IconicsImageView iconRight2 = ViewBindings.findChildViewById(rootView, id);
      if (iconRight2 == null) {
        break missingId;
      }

      id = R.id.search_view_standard;
      MbSearchView searchViewStandard = ViewBindings.findChildViewById(rootView, id);
      if (searchViewStandard == null) {
        break missingId;
      }

      id = R.id.some_layout;
      LinearLayout someLayout = ViewBindings.findChildViewById(rootView, id);
      if (someLayout == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // When this binding is built for an included toolbar, rootView is the view found under
      // R.id.toolbar, so that view must be a Toolbar or this cast fails.
      Toolbar toolbar = (Toolbar) rootView;

      return new ChatChatToolbarBinding((Toolbar) rootView, iconLeft, iconRight, iconRight2,
          searchViewStandard, someLayout, text, toolbar);
    }
    // Runs only after a break, turning the stored id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
