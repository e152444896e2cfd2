/*
 * Holds typed references to the two FrameLayout children of the chat_chat_activity layout, whose
 * root is also a FrameLayout. inflate creates the view tree and hands its root to bind. bind
 * throws a NullPointerException naming the first container it cannot find, so a returned binding
 * always has both.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class ChatChatActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout chatContentLayout;

  @NonNull
  public final FrameLayout fullScreenOverlayLayout;

  private ChatChatActivityBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout chatContentLayout, @NonNull FrameLayout fullScreenOverlayLayout) {
    this.rootView = rootView;
    this.chatContentLayout = chatContentLayout;
    this.fullScreenOverlayLayout = fullScreenOverlayLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatChatActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is created detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatChatActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root. The parent, if given,
    // only supplies layout params until addView below attaches the root, and addView needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.chat_chat_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatChatActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, if only fullScreenOverlayLayout is absent, chatContentLayout is found and then
    // dropped, and the message names fullScreenOverlayLayout.
    missingId: {
      id = R.id.chatContentLayout;
      // Searches the root's children and their descendants, but not the root itself.
      FrameLayout chatContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatContentLayout == null) {
        break missingId;
      }

      id = R.id.fullScreenOverlayLayout;
      FrameLayout fullScreenOverlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenOverlayLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws.
      return new ChatChatActivityBinding((FrameLayout) rootView, chatContentLayout,
          fullScreenOverlayLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
