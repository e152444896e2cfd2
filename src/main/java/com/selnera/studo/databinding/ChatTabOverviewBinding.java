/*
 * Binds the chat_tab_overview layout: a RelativeLayout root, four required child views found by
 * id, and an included toolbar wrapped in its own ChatChatToolbarBinding. Both inflate overloads
 * end in bind. bind either returns a binding with every field set or throws, naming the first id
 * it could not resolve.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbTabLayout;

public final class ChatTabOverviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final MbTabLayout tabLayout;

  @NonNull
  public final LinearLayout tabLayoutHolder;

  @NonNull
  public final ChatChatToolbarBinding toolbar;

  @NonNull
  public final ViewPager viewPager;

  private ChatTabOverviewBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout progressLayout, @NonNull MbTabLayout tabLayout,
      @NonNull LinearLayout tabLayoutHolder, @NonNull ChatChatToolbarBinding toolbar,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.progressLayout = progressLayout;
    this.tabLayout = tabLayout;
    this.tabLayoutHolder = tabLayoutHolder;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatTabOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatTabOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand so bind always sees
    // the inflated root. A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.chat_tab_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatTabOverviewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and any null breaks out here with id still set to that view's
    // id, so only the first missing view is ever reported.
    missingId: {
      id = R.id.progress_layout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      MbTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tab_layout_holder;
      LinearLayout tabLayoutHolder = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutHolder == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is bound in the middle of the sequence, so a missing view_pager is reported
      // only after the toolbar binding has already been built.
      ChatChatToolbarBinding binding_toolbar = ChatChatToolbarBinding.bind(toolbar);

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ChatTabOverviewBinding((RelativeLayout) rootView, progressLayout, tabLayout,
          tabLayoutHolder, binding_toolbar, viewPager);
    }
    // Builds the message from the resource name of the id that failed, not from its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
