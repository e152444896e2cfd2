/*
 * Binds the home toolbar layout, whose root is a Toolbar holding left and right icons, a container
 * for the right icons, two logo images, a search view, a divider and a text. Both inflate methods
 * end in bind, which walks eight required children in a fixed order and returns a binding only
 * when all are found, otherwise throwing with the first absent one. The toolbar field and getRoot
 * refer to the same Toolbar instance.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.iconics.view.IconicsImageView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.MbSearchView;

public final class MbToolbarHomeBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final IconicsImageView iconLeft;

  @NonNull
  public final IconicsImageView iconRight;

  @NonNull
  public final LinearLayout iconsRight;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final MbSearchView searchViewHome;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  @NonNull
  public final TextView uniSystems;

  @NonNull
  public final ImageView whiteLabelLogo;

  /**
   * Private, so a binding exists only after bind has found every child.
   */
  private MbToolbarHomeBinding(@NonNull Toolbar rootView, @NonNull IconicsImageView iconLeft,
      @NonNull IconicsImageView iconRight, @NonNull LinearLayout iconsRight,
      @NonNull ImageView logo, @NonNull MbSearchView searchViewHome, @NonNull Toolbar toolbar,
      @NonNull View toolbarDivider, @NonNull TextView uniSystems,
      @NonNull ImageView whiteLabelLogo) {
    this.rootView = rootView;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.iconsRight = iconsRight;
    this.logo = logo;
    this.searchViewHome = searchViewHome;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
    this.uniSystems = uniSystems;
    this.whiteLabelLogo = whiteLabelLogo;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static MbToolbarHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MbToolbarHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the Toolbar itself, since
    // inflating with true would return the parent; the manual addView then attaches it, and throws
    // if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.mb_toolbar_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MbToolbarHomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup searches only the descendants of rootView and sets id first, so a break leaves
      // id naming the failed view; the assignment casts the result, so a view of another class
      // under this ID throws ClassCastException.
      id = R.id.iconLeft;
      IconicsImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.iconRight;
      IconicsImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = R.id.iconsRight;
      LinearLayout iconsRight = ViewBindings.findChildViewById(rootView, id);
      if (iconsRight == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.searchViewHome;
      MbSearchView searchViewHome = ViewBindings.findChildViewById(rootView, id);
      if (searchViewHome == null) {
        break missingId;
      }

      // The root is taken by cast, not by lookup, since the search never matches the root; a root
      // that is not a Toolbar throws ClassCastException only after the five lookups above have
      // passed.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.toolbarDivider;
      View toolbarDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDivider == null) {
        break missingId;
      }

      id = R.id.uniSystems;
      TextView uniSystems = ViewBindings.findChildViewById(rootView, id);
      if (uniSystems == null) {
        break missingId;
      }

      id = R.id.whiteLabelLogo;
      ImageView whiteLabelLogo = ViewBindings.findChildViewById(rootView, id);
      if (whiteLabelLogo == null) {
        break missingId;
      }

      // rootView is cast again for the private root field, so rootView and toolbar end up the same
      // object.
      return new MbToolbarHomeBinding((Toolbar) rootView, iconLeft, iconRight, iconsRight, logo,
          searchViewHome, toolbar, toolbarDivider, uniSystems, whiteLabelLogo);
    }
    // getResourceName yields the full name, for example "com.selnera.studo:id/whiteLabelLogo".
    String missingId = rootView.getResources().getResourceName(id);
    // With logo and whiteLabelLogo both missing, the search stops at logo, so only that name is
    // reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
