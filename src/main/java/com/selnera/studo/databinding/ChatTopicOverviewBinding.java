/*
 * Binds the chat_topic_overview layout: a RelativeLayout root with ten required descendants and no
 * included toolbar. The descendants include an MbBannerAdView, an MbFab, an MbProgressBar, an
 * MbRecyclerView and two AXEmojiTextViews. Inflation funnels into bind, which resolves each id in
 * a fixed order. It returns a fully populated binding or throws an exception naming the first id
 * it could not find.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.ad.MbBannerAdView;
import com.selnera.studo.util.mb.themeable.MbFab;
import com.selnera.studo.util.mb.themeable.MbProgressBar;
import com.selnera.studo.util.mb.themeable.MbRecyclerView;

public final class ChatTopicOverviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Required like every other field; a root without the bannerAdView id fails at the first lookup,
   * before anything else is checked.
   */
  @NonNull
  public final MbBannerAdView bannerAdView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final TextView emptyChannelTextView;

  /**
   * emptyView is an AXEmojiTextView, while emptyChannelTextView is a plain TextView under a
   * different id.
   */
  @NonNull
  public final AXEmojiTextView emptyView;

  @NonNull
  public final MbFab fab;

  @NonNull
  public final MbProgressBar progress;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final MbRecyclerView recyclerView;

  @NonNull
  public final FrameLayout stickyInfoHolder;

  @NonNull
  public final AXEmojiTextView stickyInfoTextView;

  private ChatTopicOverviewBinding(@NonNull RelativeLayout rootView,
      @NonNull MbBannerAdView bannerAdView, @NonNull FrameLayout contentLayout,
      @NonNull TextView emptyChannelTextView, @NonNull AXEmojiTextView emptyView,
      @NonNull MbFab fab, @NonNull MbProgressBar progress, @NonNull FrameLayout progressLayout,
      @NonNull MbRecyclerView recyclerView, @NonNull FrameLayout stickyInfoHolder,
      @NonNull AXEmojiTextView stickyInfoTextView) {
    this.rootView = rootView;
    this.bannerAdView = bannerAdView;
    this.contentLayout = contentLayout;
    this.emptyChannelTextView = emptyChannelTextView;
    this.emptyView = emptyView;
    this.fab = fab;
    this.progress = progress;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
    this.stickyInfoHolder = stickyInfoHolder;
    this.stickyInfoTextView = stickyInfoTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatTopicOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatTopicOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand, so bind always gets the layout root
    // itself. With attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.chat_topic_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatTopicOverviewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id first, and a null breaks out of this block, so the exception
    // below always names the earliest missing view in this order.
    missingId: {
      id = R.id.bannerAdView;
      MbBannerAdView bannerAdView = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdView == null) {
        break missingId;
      }

      // R.id.content_layout is also used by other layouts. Here the view under it must be a
      // FrameLayout; a view of another type fails at this assignment with ClassCastException
      // instead of returning null.
      id = R.id.content_layout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.empty_channel_text_view;
      TextView emptyChannelTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyChannelTextView == null) {
        break missingId;
      }

      id = R.id.empty_view;
      AXEmojiTextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fab;
      MbFab fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // Two separate ids: progress resolves to the MbProgressBar, and progress_layout to the
      // FrameLayout below.
      id = R.id.progress;
      MbProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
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

      // The cast throws ClassCastException if the root passed in is not a RelativeLayout.
      return new ChatTopicOverviewBinding((RelativeLayout) rootView, bannerAdView, contentLayout,
          emptyChannelTextView, emptyView, fab, progress, progressLayout, recyclerView,
          stickyInfoHolder, stickyInfoTextView);
    }
    // Converts the failing id into its resource name for the message; the exception type is
    // NullPointerException even though no null was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
