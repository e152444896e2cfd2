/*
 * Holds direct references to the children of the mb_toolbar_standard layout, whose root is a
 * Toolbar. Both inflate overloads build the view tree and pass its root to bind. bind looks up
 * each required child by id in a fixed order. It either builds the binding from all of them or
 * throws, naming the first id it could not find. The fields are final, so a binding keeps
 * referring to the same view tree; to cover another tree, call bind again on that root.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.mikepenz.iconics.view.IconicsImageView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbSearchView;

public final class MbToolbarStandardBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final AXEmojiTextView emojiTextView;

  @NonNull
  public final IconicsImageView iconLeft;

  @NonNull
  public final IconicsImageView iconRight;

  @NonNull
  public final LinearLayout iconsRight;

  @NonNull
  public final MbSearchView searchViewStandard;

  @NonNull
  public final TextView text;

  @NonNull
  public final AppCompatButton textButtonRight;

  /**
   * The same object as rootView, taken from the root itself rather than looked up as a child.
   */
  @NonNull
  public final Toolbar toolbar;

  private MbToolbarStandardBinding(@NonNull Toolbar rootView, @NonNull AXEmojiTextView emojiTextView,
      @NonNull IconicsImageView iconLeft, @NonNull IconicsImageView iconRight,
      @NonNull LinearLayout iconsRight, @NonNull MbSearchView searchViewStandard,
      @NonNull TextView text, @NonNull AppCompatButton textButtonRight,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emojiTextView = emojiTextView;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.iconsRight = iconsRight;
    this.searchViewStandard = searchViewStandard;
    this.text = text;
    this.textButtonRight = textButtonRight;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static MbToolbarStandardBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no container here, so the root is left detached and no parent shapes its layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MbToolbarStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot set to false lets the inflater build layout params suited
    // to parent without adding the view. Attaching is done separately below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.mb_toolbar_standard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MbToolbarStandardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each id is assigned before its lookup, so a break leaves id holding the first required view
    // that is absent. The lookup searches below rootView, not rootView itself.
    missingId: {
      id = R.id.emoji_text_view;
      AXEmojiTextView emojiTextView = ViewBindings.findChildViewById(rootView, id);
      if (emojiTextView == null) {
        break missingId;
      }

      id = R.id.icon_left;
      IconicsImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.icon_right;
      IconicsImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = R.id.icons_right;
      LinearLayout iconsRight = ViewBindings.findChildViewById(rootView, id);
      if (iconsRight == null) {
        break missingId;
      }

      id = R.id.search_view_standard;
      MbSearchView searchViewStandard = ViewBindings.findChildViewById(rootView, id);
      if (searchViewStandard == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text_button_right;
      AppCompatButton textButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (textButtonRight == null) {
        break missingId;
      }

      // The root itself is the toolbar. This cast throws ClassCastException if rootView is not a
      // Toolbar.
      Toolbar toolbar = (Toolbar) rootView;

      return new MbToolbarStandardBinding((Toolbar) rootView, emojiTextView, iconLeft, iconRight,
          iconsRight, searchViewStandard, text, textButtonRight, toolbar);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
