/*
 * Holds direct references to the views of the home_room_fragment layout, so callers can reach them
 * without their own id lookups. Either inflate overload builds the view tree and hands its root to
 * bind, which finds each required child by id and throws if one is absent. Only bind calls the
 * private constructor, so each public field of an instance refers to a view that existed when bind
 * ran. The root must be a ScrollView, and scrollView is that same root object rather than a child.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class HomeRoomFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView address;

  @NonNull
  public final View colorView;

  @NonNull
  public final View dot;

  @NonNull
  public final TextView eventDate;

  @NonNull
  public final TextView eventInfo;

  @NonNull
  public final LinearLayout eventLayout;

  @NonNull
  public final TextView eventNote;

  @NonNull
  public final TextView eventTitle;

  @NonNull
  public final TextView eventType;

  @NonNull
  public final ImageView indoorImage;

  @NonNull
  public final FrameLayout indoorImageLayout;

  @NonNull
  public final TextView internalRoomId;

  @NonNull
  public final ImageView outdoorImage;

  @NonNull
  public final ImageView outdoorPhoto;

  @NonNull
  public final LinearLayout roomLayout;

  @NonNull
  public final TextView roomName;

  /**
   * Filled from the root cast in bind, not from a child lookup, so it is the same object as
   * rootView.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView showCourseDetails;

  @NonNull
  public final TextView viewDetails;

  /**
   * Private, so instances come only from bind, which passes each argument only after checking that
   * it is non-null.
   */
  private HomeRoomFragmentBinding(@NonNull ScrollView rootView, @NonNull TextView address,
      @NonNull View colorView, @NonNull View dot, @NonNull TextView eventDate,
      @NonNull TextView eventInfo, @NonNull LinearLayout eventLayout, @NonNull TextView eventNote,
      @NonNull TextView eventTitle, @NonNull TextView eventType, @NonNull ImageView indoorImage,
      @NonNull FrameLayout indoorImageLayout, @NonNull TextView internalRoomId,
      @NonNull ImageView outdoorImage, @NonNull ImageView outdoorPhoto,
      @NonNull LinearLayout roomLayout, @NonNull TextView roomName, @NonNull ScrollView scrollView,
      @NonNull TextView showCourseDetails, @NonNull TextView viewDetails) {
    this.rootView = rootView;
    this.address = address;
    this.colorView = colorView;
    this.dot = dot;
    this.eventDate = eventDate;
    this.eventInfo = eventInfo;
    this.eventLayout = eventLayout;
    this.eventNote = eventNote;
    this.eventTitle = eventTitle;
    this.eventType = eventType;
    this.indoorImage = indoorImage;
    this.indoorImageLayout = indoorImageLayout;
    this.internalRoomId = internalRoomId;
    this.outdoorImage = outdoorImage;
    this.outdoorPhoto = outdoorPhoto;
    this.roomLayout = roomLayout;
    this.roomName = roomName;
    this.scrollView = scrollView;
    this.showCourseDetails = showCourseDetails;
    this.viewDetails = viewDetails;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeRoomFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeRoomFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root's layout params fit that container;
    // attaching is done below with addView, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.home_room_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws while the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static HomeRoomFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On a break, id still holds the id of the lookup that failed, and the code after this block
    // turns it into the error message.
    missingId: {
      // Children are checked in this fixed order and the first missing one stops the search; if
      // both dot and roomName are absent, only dot is reported.
      id = R.id.address;
      TextView address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

      id = R.id.colorView;
      // colorView and dot are typed as plain View, so any view class with those ids is accepted;
      // the other lookups throw ClassCastException if the view found has a different class.
      View colorView = ViewBindings.findChildViewById(rootView, id);
      if (colorView == null) {
        break missingId;
      }

      id = R.id.dot;
      View dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.eventDate;
      TextView eventDate = ViewBindings.findChildViewById(rootView, id);
      if (eventDate == null) {
        break missingId;
      }

      id = R.id.eventInfo;
      TextView eventInfo = ViewBindings.findChildViewById(rootView, id);
      if (eventInfo == null) {
        break missingId;
      }

      id = R.id.eventLayout;
      LinearLayout eventLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventLayout == null) {
        break missingId;
      }

      id = R.id.eventNote;
      TextView eventNote = ViewBindings.findChildViewById(rootView, id);
      if (eventNote == null) {
        break missingId;
      }

      id = R.id.eventTitle;
      TextView eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      id = R.id.eventType;
      TextView eventType = ViewBindings.findChildViewById(rootView, id);
      if (eventType == null) {
        break missingId;
      }

      id = R.id.indoorImage;
      ImageView indoorImage = ViewBindings.findChildViewById(rootView, id);
      if (indoorImage == null) {
        break missingId;
      }

      id = R.id.indoorImageLayout;
      FrameLayout indoorImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (indoorImageLayout == null) {
        break missingId;
      }

      id = R.id.internalRoomId;
      TextView internalRoomId = ViewBindings.findChildViewById(rootView, id);
      if (internalRoomId == null) {
        break missingId;
      }

      id = R.id.outdoorImage;
      ImageView outdoorImage = ViewBindings.findChildViewById(rootView, id);
      if (outdoorImage == null) {
        break missingId;
      }

      id = R.id.outdoorPhoto;
      ImageView outdoorPhoto = ViewBindings.findChildViewById(rootView, id);
      if (outdoorPhoto == null) {
        break missingId;
      }

      id = R.id.roomLayout;
      LinearLayout roomLayout = ViewBindings.findChildViewById(rootView, id);
      if (roomLayout == null) {
        break missingId;
      }

      id = R.id.roomName;
      TextView roomName = ViewBindings.findChildViewById(rootView, id);
      if (roomName == null) {
        break missingId;
      }

      // Taken from the root itself, so no id check applies; a root that is not a ScrollView throws
      // ClassCastException instead of the missing-view error.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.showCourseDetails;
      TextView showCourseDetails = ViewBindings.findChildViewById(rootView, id);
      if (showCourseDetails == null) {
        break missingId;
      }

      id = R.id.viewDetails;
      TextView viewDetails = ViewBindings.findChildViewById(rootView, id);
      if (viewDetails == null) {
        break missingId;
      }

      // Reached only after every lookup above has succeeded; rootView and scrollView here are the
      // same object.
      return new HomeRoomFragmentBinding((ScrollView) rootView, address, colorView, dot, eventDate,
          eventInfo, eventLayout, eventNote, eventTitle, eventType, indoorImage, indoorImageLayout,
          internalRoomId, outdoorImage, outdoorPhoto, roomLayout, roomName, scrollView,
          showCourseDetails, viewDetails);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message names
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
