/*
 * Holds the views of the chat_search layout, whose root is a RelativeLayout: content and
 * empty-view containers, an empty view, progress containers, a RecyclerView, a sticky info holder
 * with its text, and the shared chat toolbar. inflate builds the tree and delegates to bind. bind
 * resolves nine children in a fixed order and binds the included toolbar through
 * ChatChatToolbarBinding.bind. The private constructor is called only when all nine are found, so
 * every field of a returned binding is set; otherwise a NullPointerException names the first
 * missing id.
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

public final class ChatSearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as RelativeLayout here, while ChatChannelOverviewBinding binds the same content_layout
   * id as a FrameLayout. Code that touches this field must use the type of each binding.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final FrameLayout deeplinkProgressLayout;

  @NonNull
  public final AXEmojiTextView emptyView;

  @NonNull
  public final RelativeLayout emptyViewHolder;

  @NonNull
  public final FrameLayout progressIndicator;

  @NonNull
  public final MbRecyclerView recyclerView;

  @NonNull
  public final FrameLayout stickyInfoHolder;

  @NonNull
  public final AXEmojiTextView stickyInfoTextView;

  /**
   * Nested toolbar binding, whose fields give access to the toolbar's icons, search view and text.
   */
  @NonNull
  public final ChatChatToolbarBinding toolbar;

  private ChatSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull FrameLayout deeplinkProgressLayout,
      @NonNull AXEmojiTextView emptyView, @NonNull RelativeLayout emptyViewHolder,
      @NonNull FrameLayout progressIndicator, @NonNull MbRecyclerView recyclerView,
      @NonNull FrameLayout stickyInfoHolder, @NonNull AXEmojiTextView stickyInfoTextView,
      @NonNull ChatChatToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.deeplinkProgressLayout = deeplinkProgressLayout;
    this.emptyView = emptyView;
    this.emptyViewHolder = emptyViewHolder;
    this.progressIndicator = progressIndicator;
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
  public static ChatSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the RelativeLayout root, not the parent. The
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.chat_search, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, if recycler_view is absent, the five views found before it are discarded and
    // the message names recycler_view.
    missingId: {
      id = R.id.content_layout;
      // findChildViewById walks the root's descendants and casts unchecked, so a view of another
      // class under this id fails with a ClassCastException rather than the missing-view error.
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.empty_view_holder;
      RelativeLayout emptyViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (emptyViewHolder == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      FrameLayout progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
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
      // Binding the toolbar checks its own children and needs the included view to be a Toolbar.
      // Failures there come out of ChatChatToolbarBinding.bind with that layout's id.
      ChatChatToolbarBinding binding_toolbar = ChatChatToolbarBinding.bind(toolbar);

      // The cast requires the root to be a RelativeLayout.
      return new ChatSearchBinding((RelativeLayout) rootView, contentLayout, deeplinkProgressLayout,
          emptyView, emptyViewHolder, progressIndicator, recyclerView, stickyInfoHolder,
          stickyInfoTextView, binding_toolbar);
    }
    // getResourceName gives the id's full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
