/*
 * Binds the views of the home_todo_lists_fragment layout: a CoordinatorLayout root holding an
 * empty-state group with an emoji and a text, a floating button, a list and a trash info group.
 * Both inflate methods end in bind, and callers holding an already inflated view can call bind
 * directly. bind resolves each required child by ID in a fixed order and either returns a binding
 * holding all of them or throws on the first one that is absent, so a returned binding has no null
 * field.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbFab;
import com.selnera.studo.util.mb.themeable.MbRecyclerView;

public final class HomeTodoListsFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final AXEmojiTextView emptyViewEmoji;

  @NonNull
  public final TextView emptyViewTextView;

  @NonNull
  public final MbFab fab;

  @NonNull
  public final MbRecyclerView recyclerView;

  @NonNull
  public final LinearLayout trashInfoView;

  /**
   * Private, so instances come only from bind, after every child has been checked for null.
   */
  private HomeTodoListsFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout emptyView,
      @NonNull AXEmojiTextView emptyViewEmoji, @NonNull TextView emptyViewTextView,
      @NonNull MbFab fab, @NonNull MbRecyclerView recyclerView,
      @NonNull LinearLayout trashInfoView) {
    this.rootView = rootView;
    // bind fills coordinatorLayout with the root view itself, so this field and getRoot return the
    // same object.
    this.coordinatorLayout = coordinatorLayout;
    this.emptyView = emptyView;
    this.emptyViewEmoji = emptyViewEmoji;
    this.emptyViewTextView = emptyViewTextView;
    this.fab = fab;
    this.recyclerView = recyclerView;
    this.trashInfoView = trashInfoView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeTodoListsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeTodoListsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attachToRoot false, so a non-null parent only supplies
    // layout parameters and root stays the layout's own view rather than the parent; attaching is
    // done by hand, and attachToParent true with a null parent throws a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.home_todo_lists_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeTodoListsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast comes before any lookup, so a root that is not a CoordinatorLayout throws
      // ClassCastException rather than the missing-view exception.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.emptyView;
      // findChildViewById searches only below rootView, never the root itself, and id is set first
      // so that a break leaves it naming the view not found; the result is cast on assignment, so
      // a view of another class under this ID throws ClassCastException.
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.emptyView_emoji;
      AXEmojiTextView emptyViewEmoji = ViewBindings.findChildViewById(rootView, id);
      if (emptyViewEmoji == null) {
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

      id = R.id.trashInfoView;
      LinearLayout trashInfoView = ViewBindings.findChildViewById(rootView, id);
      if (trashInfoView == null) {
        break missingId;
      }

      return new HomeTodoListsFragmentBinding((CoordinatorLayout) rootView, coordinatorLayout,
          emptyView, emptyViewEmoji, emptyViewTextView, fab, recyclerView, trashInfoView);
    }
    // getResourceName gives the full name, for example "com.selnera.studo:id/fab".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view in lookup order is reported: if emptyView and fab are both
    // missing, the message names emptyView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
