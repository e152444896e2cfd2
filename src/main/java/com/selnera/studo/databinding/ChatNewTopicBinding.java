/*
 * Holds the views of the chat_new_topic layout, whose root is a LinearLayout: an icon, an input
 * container, the shared chat toolbar, and a topic type layout with its text. inflate hands the
 * inflated root to bind. bind checks five children in a fixed order and delegates the included
 * toolbar to ChatChatToolbarBinding.bind. A returned binding therefore has every field set, and a
 * missing view ends in a NullPointerException instead.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.iconics.view.IconicsImageView;
import com.selnera.studo.R;

public final class ChatNewTopicBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconicsImageView icon;

  @NonNull
  public final RelativeLayout inputView;

  /**
   * Nested toolbar binding, through which callers reach the toolbar's icons, search view and text
   * without separate lookups.
   */
  @NonNull
  public final ChatChatToolbarBinding toolbar;

  @NonNull
  public final RelativeLayout topicTypeLayout;

  @NonNull
  public final TextView topicTypeText;

  private ChatNewTopicBinding(@NonNull LinearLayout rootView, @NonNull IconicsImageView icon,
      @NonNull RelativeLayout inputView, @NonNull ChatChatToolbarBinding toolbar,
      @NonNull RelativeLayout topicTypeLayout, @NonNull TextView topicTypeText) {
    this.rootView = rootView;
    this.icon = icon;
    this.inputView = inputView;
    this.toolbar = toolbar;
    this.topicTypeLayout = topicTypeLayout;
    this.topicTypeText = topicTypeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatNewTopicBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatNewTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the result is the layout root rather than the parent.
    // Attaching happens below and requires a non-null parent.
    View root = inflater.inflate(R.layout.chat_new_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatNewTopicBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, if only topicType_text is missing, the four views before it are found and then
    // dropped, and the message names topicType_text.
    missingId: {
      id = R.id.icon;
      IconicsImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.inputView;
      RelativeLayout inputView = ViewBindings.findChildViewById(rootView, id);
      if (inputView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The included view is bound as soon as it is found, so the toolbar's six required children
      // are checked before topicTypeLayout. If the included view is not a Toolbar, this call fails
      // with a ClassCastException.
      ChatChatToolbarBinding binding_toolbar = ChatChatToolbarBinding.bind(toolbar);

      id = R.id.topicTypeLayout;
      RelativeLayout topicTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (topicTypeLayout == null) {
        break missingId;
      }

      id = R.id.topicType_text;
      TextView topicTypeText = ViewBindings.findChildViewById(rootView, id);
      if (topicTypeText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast.
      return new ChatNewTopicBinding((LinearLayout) rootView, icon, inputView, binding_toolbar,
          topicTypeLayout, topicTypeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
