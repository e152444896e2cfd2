/*
 * Gives typed references to the views of the home_student_card_fragment layout, among them four
 * title and content text pairs, two CardView containers, a validity banner and a ValidHoloView.
 * Either inflate overload builds the tree and passes its root to bind, which looks up each
 * required child by id in a fixed order and throws on the first one missing. The root must be a
 * LinearLayout, and it fills two fields: rootView and cardContainer refer to the same object. The
 * private constructor is called only from bind after every check, so each public field is
 * non-null.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;
import com.selnera.studo.home.studentCard.ValidHoloView;

public final class HomeStudentCardFragmentBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot for the caller to attach or display.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cardBackgroundView;

  /**
   * Not a separate child: bind fills it with the root itself, so changes made through it affect
   * the whole returned tree.
   */
  @NonNull
  public final LinearLayout cardContainer;

  @NonNull
  public final ImageView cardImageHoloView;

  @NonNull
  public final ImageView cardImageView;

  @NonNull
  public final TextView cardNameTextView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView dataField1Content;

  @NonNull
  public final TextView dataField1Title;

  @NonNull
  public final TextView dataField2Content;

  @NonNull
  public final TextView dataField2Title;

  @NonNull
  public final TextView dataField3Content;

  @NonNull
  public final TextView dataField3Title;

  @NonNull
  public final TextView dataField4Content;

  @NonNull
  public final TextView dataField4Title;

  @NonNull
  public final CardView imageContainer;

  @NonNull
  public final ImageView profilePictureImageView;

  @NonNull
  public final FrameLayout tagBackground;

  @NonNull
  public final TextView tagText;

  @NonNull
  public final ImageView uniLogoImageView;

  @NonNull
  public final LinearLayout validityBannerContainer;

  @NonNull
  public final View validityBannerDot;

  @NonNull
  public final TextView validityBannerTextLeft;

  /**
   * The lookup result is assigned to this type, so a view with this id that is not a ValidHoloView
   * throws ClassCastException in bind.
   */
  @NonNull
  public final ValidHoloView verificationHolo;

  /**
   * Private; only bind calls it, and only after all twenty-two child lookups have succeeded.
   */
  private HomeStudentCardFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView cardBackgroundView, @NonNull LinearLayout cardContainer,
      @NonNull ImageView cardImageHoloView, @NonNull ImageView cardImageView,
      @NonNull TextView cardNameTextView, @NonNull CardView cardView,
      @NonNull TextView dataField1Content, @NonNull TextView dataField1Title,
      @NonNull TextView dataField2Content, @NonNull TextView dataField2Title,
      @NonNull TextView dataField3Content, @NonNull TextView dataField3Title,
      @NonNull TextView dataField4Content, @NonNull TextView dataField4Title,
      @NonNull CardView imageContainer, @NonNull ImageView profilePictureImageView,
      @NonNull FrameLayout tagBackground, @NonNull TextView tagText,
      @NonNull ImageView uniLogoImageView, @NonNull LinearLayout validityBannerContainer,
      @NonNull View validityBannerDot, @NonNull TextView validityBannerTextLeft,
      @NonNull ValidHoloView verificationHolo) {
    this.rootView = rootView;
    this.cardBackgroundView = cardBackgroundView;
    this.cardContainer = cardContainer;
    this.cardImageHoloView = cardImageHoloView;
    this.cardImageView = cardImageView;
    this.cardNameTextView = cardNameTextView;
    this.cardView = cardView;
    this.dataField1Content = dataField1Content;
    this.dataField1Title = dataField1Title;
    this.dataField2Content = dataField2Content;
    this.dataField2Title = dataField2Title;
    this.dataField3Content = dataField3Content;
    this.dataField3Title = dataField3Title;
    this.dataField4Content = dataField4Content;
    this.dataField4Title = dataField4Title;
    this.imageContainer = imageContainer;
    this.profilePictureImageView = profilePictureImageView;
    this.tagBackground = tagBackground;
    this.tagText = tagText;
    this.uniLogoImageView = uniLogoImageView;
    this.validityBannerContainer = validityBannerContainer;
    this.validityBannerDot = validityBannerDot;
    this.validityBannerTextLeft = validityBannerTextLeft;
    this.verificationHolo = verificationHolo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeStudentCardFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeStudentCardFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching happens below through addView,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.home_student_card_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is called after attaching, so a missing child throws while the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static HomeStudentCardFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks to the code after this block with id still holding the absent
    // view's id; if tagText is missing, id is R.id.tagText and the message names that resource.
    missingId: {
      id = R.id.cardBackgroundView;
      ImageView cardBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (cardBackgroundView == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so this step cannot break out; a root that is
      // not a LinearLayout throws ClassCastException here, after cardBackgroundView has already
      // been found.
      LinearLayout cardContainer = (LinearLayout) rootView;

      id = R.id.cardImageHoloView;
      ImageView cardImageHoloView = ViewBindings.findChildViewById(rootView, id);
      if (cardImageHoloView == null) {
        break missingId;
      }

      id = R.id.cardImageView;
      ImageView cardImageView = ViewBindings.findChildViewById(rootView, id);
      if (cardImageView == null) {
        break missingId;
      }

      id = R.id.cardNameTextView;
      TextView cardNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (cardNameTextView == null) {
        break missingId;
      }

      id = R.id.cardView;
      // The type comes from the variable, so a view with this id that is not a CardView throws
      // ClassCastException rather than the missing-view error.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // For each numbered data field the content view is checked before its title, so a missing
      // content view is reported ahead of its title.
      id = R.id.dataField1Content;
      TextView dataField1Content = ViewBindings.findChildViewById(rootView, id);
      if (dataField1Content == null) {
        break missingId;
      }

      id = R.id.dataField1Title;
      TextView dataField1Title = ViewBindings.findChildViewById(rootView, id);
      if (dataField1Title == null) {
        break missingId;
      }

      id = R.id.dataField2Content;
      TextView dataField2Content = ViewBindings.findChildViewById(rootView, id);
      if (dataField2Content == null) {
        break missingId;
      }

      id = R.id.dataField2Title;
      TextView dataField2Title = ViewBindings.findChildViewById(rootView, id);
      if (dataField2Title == null) {
        break missingId;
      }

      id = R.id.dataField3Content;
      TextView dataField3Content = ViewBindings.findChildViewById(rootView, id);
      if (dataField3Content == null) {
        break missingId;
      }

      id = R.id.dataField3Title;
      TextView dataField3Title = ViewBindings.findChildViewById(rootView, id);
      if (dataField3Title == null) {
        break missingId;
      }

      id = R.id.dataField4Content;
      TextView dataField4Content = ViewBindings.findChildViewById(rootView, id);
      if (dataField4Content == null) {
        break missingId;
      }

      id = R.id.dataField4Title;
      TextView dataField4Title = ViewBindings.findChildViewById(rootView, id);
      if (dataField4Title == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      CardView imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.profilePictureImageView;
      ImageView profilePictureImageView = ViewBindings.findChildViewById(rootView, id);
      if (profilePictureImageView == null) {
        break missingId;
      }

      id = R.id.tagBackground;
      FrameLayout tagBackground = ViewBindings.findChildViewById(rootView, id);
      if (tagBackground == null) {
        break missingId;
      }

      id = R.id.tagText;
      TextView tagText = ViewBindings.findChildViewById(rootView, id);
      if (tagText == null) {
        break missingId;
      }

      id = R.id.uniLogoImageView;
      ImageView uniLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (uniLogoImageView == null) {
        break missingId;
      }

      id = R.id.validityBannerContainer;
      LinearLayout validityBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (validityBannerContainer == null) {
        break missingId;
      }

      // Typed only as View, so a view of any class with this id is accepted.
      id = R.id.validityBannerDot;
      View validityBannerDot = ViewBindings.findChildViewById(rootView, id);
      if (validityBannerDot == null) {
        break missingId;
      }

      id = R.id.validityBannerTextLeft;
      TextView validityBannerTextLeft = ViewBindings.findChildViewById(rootView, id);
      if (validityBannerTextLeft == null) {
        break missingId;
      }

      id = R.id.verificationHolo;
      ValidHoloView verificationHolo = ViewBindings.findChildViewById(rootView, id);
      if (verificationHolo == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as cardContainer.
      return new HomeStudentCardFragmentBinding((LinearLayout) rootView, cardBackgroundView,
          cardContainer, cardImageHoloView, cardImageView, cardNameTextView, cardView,
          dataField1Content, dataField1Title, dataField2Content, dataField2Title, dataField3Content,
          dataField3Title, dataField4Content, dataField4Title, imageContainer,
          profilePictureImageView, tagBackground, tagText, uniLogoImageView,
          validityBannerContainer, validityBannerDot, validityBannerTextLeft, verificationHolo);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies the view
    // even though only its int id was kept.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
