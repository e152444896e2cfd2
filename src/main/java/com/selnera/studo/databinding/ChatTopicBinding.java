/*
 * Binds the chat_topic layout: a RelativeLayout root and ten required descendants. They include
 * two MbRecyclerViews (recyclerView and mentionsRecyclerView), an AXEmojiTextView, and a toolbar
 * wrapped in its own ChatChatToolbarBinding. inflate creates the root and passes it to bind. bind
 * checks each id in turn and either returns a binding with every field set or throws naming the
 * first missing id.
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

public final class ChatTopicBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final RelativeLayout inputView;

  /**
   * A separate list from recyclerView, bound to the id mentionsRecyclerView; the two must not be
   * swapped when wiring adapters.
   */
  @NonNull
  public final MbRecyclerView mentionsRecyclerView;

  /**
   * progressIndicator and progressLayout are distinct FrameLayouts under the ids
   * progress_indicator and progress_layout.
   */
  @NonNull
  public final FrameLayout progressIndicator;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final FrameLayout recyclerHolder;

  @NonNull
  public final MbRecyclerView recyclerView;

  @NonNull
  public final FrameLayout stickyInfoHolder;

  @NonNull
  public final AXEmojiTextView stickyInfoTextView;

  @NonNull
  public final ChatChatToolbarBinding toolbar;

  private ChatTopicBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout contentLayout,
      @NonNull RelativeLayout inputView, @NonNull MbRecyclerView mentionsRecyclerView,
      @NonNull FrameLayout progressIndicator, @NonNull FrameLayout progressLayout,
      @NonNull FrameLayout recyclerHolder, @NonNull MbRecyclerView recyclerView,
      @NonNull FrameLayout stickyInfoHolder, @NonNull AXEmojiTextView stickyInfoTextView,
      @NonNull ChatChatToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.inputView = inputView;
    this.mentionsRecyclerView = mentionsRecyclerView;
    this.progressIndicator = progressIndicator;
    this.progressLayout = progressLayout;
    this.recyclerHolder = recyclerHolder;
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
  public static ChatTopicBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so bind receives the layout's own root. A true attachToParent
    // requires a non-null parent, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.chat_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatTopicBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, and any null exits this block, leaving id on the view
    // that was not found. For example, a root lacking sticky_info_holder stops there, and the
    // exception names that id even though stickyInfoTextView and toolbar were never searched.
    missingId: {
      id = R.id.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Ids in this layout mix camelCase (inputView, mentionsRecyclerView, recyclerView) and
      // snake_case names; each constant must match the id exactly as it is written in the layout.
      id = R.id.inputView;
      RelativeLayout inputView = ViewBindings.findChildViewById(rootView, id);
      if (inputView == null) {
        break missingId;
      }

      id = R.id.mentionsRecyclerView;
      MbRecyclerView mentionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mentionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      FrameLayout progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.recycler_holder;
      FrameLayout recyclerHolder = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHolder == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      MbRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sticky_info_holder;
      FrameLayout stickyInfoHolder = ViewBindings.findChildViewById(rootView, id);
      if (stickyInfoHolder == null) {
        break missingId;
      }

      id = R.id.sticky_info_text_view;
      AXEmojiTextView stickyInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (stickyInfoTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is the last lookup, so it is bound only after all nine other views have been
      // found.
      ChatChatToolbarBinding binding_toolbar = ChatChatToolbarBinding.bind(toolbar);

      // The cast throws ClassCastException if the root passed to bind is not a RelativeLayout.
      return new ChatTopicBinding((RelativeLayout) rootView, contentLayout, inputView,
          mentionsRecyclerView, progressIndicator, progressLayout, recyclerHolder, recyclerView,
          stickyInfoHolder, stickyInfoTextView, binding_toolbar);
    }
    // Reached only through a break, so id is always the id of a view that was actually searched
    // for and missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
