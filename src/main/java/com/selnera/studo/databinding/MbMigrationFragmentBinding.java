/*
 * Binds the migration screen layout, a ScrollView root holding a title, a content text and a
 * button. Both inflate methods end in bind, which looks up content, the button and the title in
 * that order and throws with the resource name of the first one missing, so a returned binding has
 * all three set.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class MbMigrationFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final Button letsGo;

  @NonNull
  public final TextView title;

  private MbMigrationFragmentBinding(@NonNull ScrollView rootView, @NonNull TextView content,
      @NonNull Button letsGo, @NonNull TextView title) {
    this.rootView = rootView;
    this.content = content;
    this.letsGo = letsGo;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MbMigrationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MbMigrationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout parameters; the view is added to the
    // parent afterwards only when attachToParent is true.
    View root = inflater.inflate(R.layout.mb_migration_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MbMigrationFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before each lookup so that after a break it holds the ID that was not found.
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.letsGo;
      Button letsGo = ViewBindings.findChildViewById(rootView, id);
      if (letsGo == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The ScrollView cast happens only once all three children are found.
      return new MbMigrationFragmentBinding((ScrollView) rootView, content, letsGo, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If content and title are both missing, the message names content, the first one checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
