/*
 * Holds typed references to every view of a form layout: an app bar, date, grade and credit rows,
 * a name field, an info text and a save button. The inflate overloads build the layout and hand
 * its root to bind, which looks up fourteen children in a fixed order and fails on the first one
 * absent. The linearLayout field needs no lookup because it is the root itself. Callers get the
 * views through the public final fields and the root through getRoot.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbEditText;

public final class HomeGradesAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView dateIcon;

  @NonNull
  public final RelativeLayout dateItem;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView ectsIcon;

  @NonNull
  public final MbEditText ectsText;

  @NonNull
  public final ImageView gradeIcon;

  @NonNull
  public final RelativeLayout gradeItem;

  @NonNull
  public final TextView gradeText;

  @NonNull
  public final LinearLayout itemsHolder;

  /**
   * Same object as rootView; bind assigns it by casting the root rather than by an ID lookup.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final EditText name;

  @NonNull
  public final TextView newGradeInfo;

  @NonNull
  public final AppCompatButton save;

  /**
   * Private, so instances come only from bind, which has already checked that none of the views is
   * null.
   */
  private HomeGradesAddBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView close, @NonNull ImageView dateIcon,
      @NonNull RelativeLayout dateItem, @NonNull TextView dateText, @NonNull TextView ectsIcon,
      @NonNull MbEditText ectsText, @NonNull ImageView gradeIcon, @NonNull RelativeLayout gradeItem,
      @NonNull TextView gradeText, @NonNull LinearLayout itemsHolder,
      @NonNull LinearLayout linearLayout, @NonNull EditText name, @NonNull TextView newGradeInfo,
      @NonNull AppCompatButton save) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.close = close;
    this.dateIcon = dateIcon;
    this.dateItem = dateItem;
    this.dateText = dateText;
    this.ectsIcon = ectsIcon;
    this.ectsText = ectsText;
    this.gradeIcon = gradeIcon;
    this.gradeItem = gradeItem;
    this.gradeText = gradeText;
    this.itemsHolder = itemsHolder;
    this.linearLayout = linearLayout;
    this.name = name;
    this.newGradeInfo = newGradeInfo;
    this.save = save;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeGradesAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeGradesAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching lets the inflater build layout params from it; the
    // explicit addView below does the attaching, and would throw on a null parent if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.home_grades_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeGradesAddBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID just tried, so the
    // code after the block can name exactly that view; a fully successful run returns from inside
    // and never reaches the throw.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches below the root, not the root itself, and returns null rather
      // than throwing when nothing matches.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.date_icon;
      ImageView dateIcon = ViewBindings.findChildViewById(rootView, id);
      if (dateIcon == null) {
        break missingId;
      }

      id = R.id.date_item;
      RelativeLayout dateItem = ViewBindings.findChildViewById(rootView, id);
      if (dateItem == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.ects_icon;
      TextView ectsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ectsIcon == null) {
        break missingId;
      }

      id = R.id.ects_text;
      // The layout must declare an MbEditText at this ID, or the assignment fails with
      // ClassCastException instead of the missing-view error.
      MbEditText ectsText = ViewBindings.findChildViewById(rootView, id);
      if (ectsText == null) {
        break missingId;
      }

      id = R.id.grade_icon;
      ImageView gradeIcon = ViewBindings.findChildViewById(rootView, id);
      if (gradeIcon == null) {
        break missingId;
      }

      id = R.id.grade_item;
      RelativeLayout gradeItem = ViewBindings.findChildViewById(rootView, id);
      if (gradeItem == null) {
        break missingId;
      }

      id = R.id.grade_text;
      TextView gradeText = ViewBindings.findChildViewById(rootView, id);
      if (gradeText == null) {
        break missingId;
      }

      id = R.id.items_holder;
      LinearLayout itemsHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemsHolder == null) {
        break missingId;
      }

      // The root is cast here before the remaining lookups; if it is not a LinearLayout, this
      // throws ClassCastException instead of reporting a missing view.
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.name;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.new_grade_info;
      TextView newGradeInfo = ViewBindings.findChildViewById(rootView, id);
      if (newGradeInfo == null) {
        break missingId;
      }

      id = R.id.save;
      AppCompatButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      return new HomeGradesAddBinding((LinearLayout) rootView, appBarLayout, close, dateIcon,
          dateItem, dateText, ectsIcon, ectsText, gradeIcon, gradeItem, gradeText, itemsHolder,
          linearLayout, name, newGradeInfo, save);
    }
    // getResourceName returns the full package:type/entry form, so the message ends in id/save
    // when the save button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
