/*
 * Binds the views of the home_todo_tasks_fragment layout: a FrameLayout root holding an
 * empty-state group with a text, a floating button, a list and an included standard toolbar. Both
 * inflate methods end in bind, which checks each required child in order and either returns a
 * complete binding or throws naming the first absent ID. The included toolbar is wrapped in its
 * own binding class rather than exposed as a plain view.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbFab;
import com.selnera.studo.util.mb.themeable.MbRecyclerView;

public final class HomeTodoTasksFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView emptyViewTextView;

  @NonNull
  public final MbFab fab;

  @NonNull
  public final MbRecyclerView recyclerView;

  @NonNull
  public final FrameLayout root;

  @NonNull
  public final MbToolbarStandardBinding toolbar;

  /**
   * Private, so instances come only from bind once every child has been found.
   */
  private HomeTodoTasksFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout emptyView, @NonNull TextView emptyViewTextView, @NonNull MbFab fab,
      @NonNull MbRecyclerView recyclerView, @NonNull FrameLayout root,
      @NonNull MbToolbarStandardBinding toolbar) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.emptyViewTextView = emptyViewTextView;
    this.fab = fab;
    this.recyclerView = recyclerView;
    // root and rootView hold the same FrameLayout, since bind fills both from the view it was
    // given.
    this.root = root;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeTodoTasksFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeTodoTasksFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned root is the layout's own view even when a parent is given;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.home_todo_tasks_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeTodoTasksFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.emptyView_textView;
      TextView emptyViewTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyViewTextView == null) {
        break missingId;
      }

      id = R.id.fab;
      MbFab fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      MbRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is taken by cast rather than by lookup, because findChildViewById never matches
      // the root; a root that is not a FrameLayout throws ClassCastException only after the four
      // lookups above have passed.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.toolbar;
      // Only the include's own presence is checked here; its inner views are left to
      // MbToolbarStandardBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      return new HomeTodoTasksFragmentBinding((FrameLayout) rootView, emptyView, emptyViewTextView,
          fab, recyclerView, root, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With both fab and toolbar absent, the checks stop at fab, so only that ID appears in the
    // message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
