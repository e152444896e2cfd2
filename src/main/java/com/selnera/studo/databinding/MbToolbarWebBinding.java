/*
 * Binds the mb_toolbar_web layout, whose root is a Toolbar, to typed fields: two LinearLayouts,
 * two icons and three text views. Inflation hands the root to bind, which resolves every child by
 * id and stops at the first one missing. The result never changes after construction and holds the
 * root twice, as rootView and as toolbar.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mikepenz.iconics.view.IconicsImageView;
import com.selnera.studo.R;

public final class MbToolbarWebBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final LinearLayout basicLayout;

  @NonNull
  public final LinearLayout detailLayout;

  @NonNull
  public final IconicsImageView iconLeft;

  @NonNull
  public final IconicsImageView iconRight;

  @NonNull
  public final TextView subtitleDetail;

  @NonNull
  public final TextView titleBasic;

  @NonNull
  public final TextView titleDetail;

  /**
   * Refers to the root view, the same instance that getRoot returns.
   */
  @NonNull
  public final Toolbar toolbar;

  private MbToolbarWebBinding(@NonNull Toolbar rootView, @NonNull LinearLayout basicLayout,
      @NonNull LinearLayout detailLayout, @NonNull IconicsImageView iconLeft,
      @NonNull IconicsImageView iconRight, @NonNull TextView subtitleDetail,
      @NonNull TextView titleBasic, @NonNull TextView titleDetail, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.basicLayout = basicLayout;
    this.detailLayout = detailLayout;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.subtitleDetail = subtitleDetail;
    this.titleBasic = titleBasic;
    this.titleDetail = titleDetail;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static MbToolbarWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root stays detached and no parent shapes its layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MbToolbarWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the layout's own root rather than parent. When
    // asked, the root is then added with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.mb_toolbar_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MbToolbarWebBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // The lookups run in alphabetical id order. On the first null, break exits the block with id
    // naming that view and skips the later lookups. For example, if title_basic is absent, id
    // equals R.id.title_basic and the title_detail lookup never runs.
    missingId: {
      id = R.id.basic_layout;
      LinearLayout basicLayout = ViewBindings.findChildViewById(rootView, id);
      if (basicLayout == null) {
        break missingId;
      }

      id = R.id.detail_layout;
      LinearLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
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

      id = R.id.subtitle_detail;
      TextView subtitleDetail = ViewBindings.findChildViewById(rootView, id);
      if (subtitleDetail == null) {
        break missingId;
      }

      id = R.id.title_basic;
      TextView titleBasic = ViewBindings.findChildViewById(rootView, id);
      if (titleBasic == null) {
        break missingId;
      }

      id = R.id.title_detail;
      TextView titleDetail = ViewBindings.findChildViewById(rootView, id);
      if (titleDetail == null) {
        break missingId;
      }

      // The root needs no lookup. The cast fails with ClassCastException unless rootView is a
      // Toolbar.
      Toolbar toolbar = (Toolbar) rootView;

      return new MbToolbarWebBinding((Toolbar) rootView, basicLayout, detailLayout, iconLeft,
          iconRight, subtitleDetail, titleBasic, titleDetail, toolbar);
    }
    // The message carries the resource name of the missing view rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
