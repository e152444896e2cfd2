/*
 * Holds typed references to the views of the university selection list layout: a hint area with
 * its holder and icon, a progress bar, a recycler view and a nested standard toolbar binding.
 * inflate builds the layout and hands its root to bind, which looks up each child by id in a fixed
 * order. The lookup stops at the first missing child and names its resource in a
 * NullPointerException. The private constructor runs only after all six children are found, so
 * every public field is non-null.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbProgressBar;
import com.selnera.studo.util.mb.themeable.MbRecyclerView;

public final class UniSelectionListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout hint;

  @NonNull
  public final FrameLayout hintHolder;

  @NonNull
  public final ImageView hintIcon;

  @NonNull
  public final MbProgressBar progressBar;

  @NonNull
  public final MbRecyclerView recyclerView;

  @NonNull
  public final MbToolbarStandardBinding toolbar;

  private UniSelectionListBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout hint,
      @NonNull FrameLayout hintHolder, @NonNull ImageView hintIcon,
      @NonNull MbProgressBar progressBar, @NonNull MbRecyclerView recyclerView,
      @NonNull MbToolbarStandardBinding toolbar) {
    this.rootView = rootView;
    this.hint = hint;
    this.hintHolder = hintHolder;
    this.hintIcon = hintIcon;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UniSelectionListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and it is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UniSelectionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by hand below, so bind always
    // gets this layout's own root and not the parent. If attachToParent is true, the parent must
    // not be null, or addView throws.
    View root = inflater.inflate(R.layout.uni_selection_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UniSelectionListBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names exactly the view that was missing.
    int id;
    // Every failed lookup breaks out of this labeled block to the error code after it. The block
    // itself can only exit by returning.
    missingId: {
      id = R.id.hint;
      RelativeLayout hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.hint_holder;
      FrameLayout hintHolder = ViewBindings.findChildViewById(rootView, id);
      if (hintHolder == null) {
        break missingId;
      }

      id = R.id.hint_icon;
      ImageView hintIcon = ViewBindings.findChildViewById(rootView, id);
      if (hintIcon == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // The generic lookup casts to MbProgressBar at this assignment, so a view of another type
      // under this id throws ClassCastException, not the missing-view error.
      MbProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      MbRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar is an included layout. It is fetched as a plain View and wrapped by its own
      // binding, whose bind can fail for ids missing inside it.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      // The root is cast to RelativeLayout, so a root of another type fails here even when every
      // child is found.
      return new UniSelectionListBinding((RelativeLayout) rootView, hint, hintHolder, hintIcon,
          progressBar, recyclerView, binding_toolbar);
    }
    // For example, if the hint icon is absent, id still equals R.id.hint_icon and the message ends
    // with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
