/*
 * Holds typed references to the views of the chat_channel_overview layout, whose root is a
 * RelativeLayout. Callers either inflate the layout through an inflate overload, which delegates
 * to bind, or pass an existing root view straight to bind. bind looks up each required child by id
 * and wraps the included toolbar view in a ChatChatToolbarBinding. Only after all of that succeeds
 * does it call the private constructor, so every public field of a returned instance is non-null
 * and never reassigned.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbRecyclerView;

public final class ChatChannelOverviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final FrameLayout deeplinkProgressLayout;

  @NonNull
  public final AXEmojiTextView emptyView;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final MbRecyclerView recyclerView;

  @NonNull
  public final FrameLayout stickyInfoHolder;

  @NonNull
  public final AXEmojiTextView stickyInfoTextView;

  /**
   * Nested binding built by ChatChatToolbarBinding.bind from the included toolbar view, so the
   * toolbar's icons, search view and text are reached through this one object.
   */
  @NonNull
  public final ChatChatToolbarBinding toolbar;

  private ChatChannelOverviewBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout contentLayout, @NonNull FrameLayout deeplinkProgressLayout,
      @NonNull AXEmojiTextView emptyView, @NonNull FrameLayout progressLayout,
      @NonNull MbRecyclerView recyclerView, @NonNull FrameLayout stickyInfoHolder,
      @NonNull AXEmojiTextView stickyInfoTextView, @NonNull ChatChatToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.deeplinkProgressLayout = deeplinkProgressLayout;
    this.emptyView = emptyView;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
    this.stickyInfoHolder = stickyInfoHolder;
    this.stickyInfoTextView = stickyInfoTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatChannelOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatChannelOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because LayoutInflater would otherwise return
    // the parent instead of the layout root that bind needs. Passing parent still lets the root
    // take its layout params from it.
    View root = inflater.inflate(R.layout.chat_channel_overview, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent; with a null parent this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatChannelOverviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, if deeplinkProgressLayout is absent, the break leaves id at
    // R.id.deeplinkProgressLayout and the contentLayout already found is dropped.
    missingId: {
      id = R.id.content_layout;
      // findChildViewById searches the root's descendants, not the root itself, and its cast is
      // unchecked, so a view of the wrong class under this id fails with a ClassCastException
      // rather than the missing-view error.
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.deeplinkProgressLayout;
      FrameLayout deeplinkProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (deeplinkProgressLayout == null) {
        break missingId;
      }

      id = R.id.empty_view;
      AXEmojiTextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      MbRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.stickyInfoHolder;
      FrameLayout stickyInfoHolder = ViewBindings.findChildViewById(rootView, id);
      if (stickyInfoHolder == null) {
        break missingId;
      }

      id = R.id.stickyInfoTextView;
      AXEmojiTextView stickyInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (stickyInfoTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar's own bind checks that layout's children and can throw for a view missing
      // inside it, naming that inner id.
      ChatChatToolbarBinding binding_toolbar = ChatChatToolbarBinding.bind(toolbar);

      // The cast requires the layout root to be a RelativeLayout.
      return new ChatChannelOverviewBinding((RelativeLayout) rootView, contentLayout,
          deeplinkProgressLayout, emptyView, progressLayout, recyclerView, stickyInfoHolder,
          stickyInfoTextView, binding_toolbar);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
