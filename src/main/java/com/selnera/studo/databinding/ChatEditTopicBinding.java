/*
 * Holds the views of the chat_edit_topic layout: a loading screen, an included standard toolbar
 * and an MbEditText named wikiText. bind checks the children in a fixed order and wraps the
 * toolbar view with MbToolbarStandardBinding.bind partway through, so that nested binding's checks
 * happen in the middle of the sequence. The constructor runs only when every lookup has succeeded.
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
import com.selnera.studo.util.mb.themeable.MbEditText;

public final class ChatEditTopicBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout loadingScreen;

  /**
   * Nested binding for the included toolbar, built from the view found under R.id.toolbar.
   */
  @NonNull
  public final MbToolbarStandardBinding toolbar;

  @NonNull
  public final MbEditText wikiText;

  private ChatEditTopicBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout loadingScreen,
      @NonNull MbToolbarStandardBinding toolbar, @NonNull MbEditText wikiText) {
    this.rootView = rootView;
    this.loadingScreen = loadingScreen;
    this.toolbar = toolbar;
    this.wikiText = wikiText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatEditTopicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatEditTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so the returned view is the layout root. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_edit_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatEditTopicBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If the loading screen and toolbar are found but wikiText is not, the break leaves id at
    // R.id.wikiText.
    missingId: {
      id = R.id.loading_screen;
      FrameLayout loadingScreen = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreen == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Built before wikiText is checked, so a failure inside the toolbar's bind is reported ahead
      // of a missing wikiText. If wikiText is then missing, this toolbar binding is dropped.
      MbToolbarStandardBinding binding_toolbar = MbToolbarStandardBinding.bind(toolbar);

      id = R.id.wikiText;
      MbEditText wikiText = ViewBindings.findChildViewById(rootView, id);
      if (wikiText == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast.
      return new ChatEditTopicBinding((FrameLayout) rootView, loadingScreen, binding_toolbar,
          wikiText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
