/*
 * Inflates the home_calendar_add layout, or wraps an already inflated LinearLayout, and exposes
 * every required child as a typed public field. inflate always inflates detached, attaches by hand
 * when asked, and hands the tree to bind. bind looks up each id in a fixed order, stops at the
 * first one absent, and reaches the private constructor only when all were found. Because a
 * missing view ends in an exception instead of a null field, callers may use any field without
 * null checks. Fields are final and never reassigned, so an instance stays tied to the view tree
 * it was built from.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbEditText;
import com.selnera.studo.util.mb.themeable.MbSwitch;

public final class HomeCalendarAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addNotification;

  @NonNull
  public final MbSwitch allDay;

  @NonNull
  public final TextView allDayText;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView colorChangeHint;

  /**
   * Typed only as View, so callers get just the base View methods, such as background or
   * visibility, unless they cast.
   */
  @NonNull
  public final View colorColor;

  @NonNull
  public final FrameLayout colorItem;

  @NonNull
  public final TextView colorName;

  @NonNull
  public final AppCompatButton fromDateButton;

  @NonNull
  public final AppCompatButton fromTime;

  @NonNull
  public final MbEditText initials;

  @NonNull
  public final ImageView initialsIcon;

  @NonNull
  public final RelativeLayout initialsItem;

  @NonNull
  public final LinearLayout itemsHolder;

  /**
   * Not filled by a child lookup: bind fills this with the root itself, so it is the same object
   * as rootView.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final MbEditText note;

  @NonNull
  public final ImageView noteIcon;

  @NonNull
  public final RelativeLayout noteItem;

  @NonNull
  public final ImageView notificationIcon;

  @NonNull
  public final RelativeLayout notificationItem;

  @NonNull
  public final LinearLayout notifications;

  @NonNull
  public final ImageView repeatIcon;

  @NonNull
  public final RelativeLayout repeatItem;

  @NonNull
  public final TextView repeatText;

  @NonNull
  public final AppCompatButton save;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView timeIcon;

  /**
   * An AutoCompleteTextView rather than a plain text field, so it can show a suggestion dropdown
   * once an adapter is set on it.
   */
  @NonNull
  public final AutoCompleteTextView title;

  @NonNull
  public final AppCompatButton toDateButton;

  @NonNull
  public final AppCompatButton toTime;

  /**
   * Parameters follow the same order as the argument list in bind. Several share a type, for
   * example five AppCompatButtons, six ImageViews and five TextViews, so swapping two of them
   * would still compile but bind the wrong views.
   */
  private HomeCalendarAddBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addNotification, @NonNull MbSwitch allDay, @NonNull TextView allDayText,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView close,
      @NonNull TextView colorChangeHint, @NonNull View colorColor, @NonNull FrameLayout colorItem,
      @NonNull TextView colorName, @NonNull AppCompatButton fromDateButton,
      @NonNull AppCompatButton fromTime, @NonNull MbEditText initials,
      @NonNull ImageView initialsIcon, @NonNull RelativeLayout initialsItem,
      @NonNull LinearLayout itemsHolder, @NonNull LinearLayout linearLayout,
      @NonNull MbEditText note, @NonNull ImageView noteIcon, @NonNull RelativeLayout noteItem,
      @NonNull ImageView notificationIcon, @NonNull RelativeLayout notificationItem,
      @NonNull LinearLayout notifications, @NonNull ImageView repeatIcon,
      @NonNull RelativeLayout repeatItem, @NonNull TextView repeatText,
      @NonNull AppCompatButton save, @NonNull ScrollView scrollView, @NonNull ImageView timeIcon,
      @NonNull AutoCompleteTextView title, @NonNull AppCompatButton toDateButton,
      @NonNull AppCompatButton toTime) {
    this.rootView = rootView;
    this.addNotification = addNotification;
    this.allDay = allDay;
    this.allDayText = allDayText;
    this.appBarLayout = appBarLayout;
    this.close = close;
    this.colorChangeHint = colorChangeHint;
    this.colorColor = colorColor;
    this.colorItem = colorItem;
    this.colorName = colorName;
    this.fromDateButton = fromDateButton;
    this.fromTime = fromTime;
    this.initials = initials;
    this.initialsIcon = initialsIcon;
    this.initialsItem = initialsItem;
    this.itemsHolder = itemsHolder;
    this.linearLayout = linearLayout;
    this.note = note;
    this.noteIcon = noteIcon;
    this.noteItem = noteItem;
    this.notificationIcon = notificationIcon;
    this.notificationItem = notificationItem;
    this.notifications = notifications;
    this.repeatIcon = repeatIcon;
    this.repeatItem = repeatItem;
    this.repeatText = repeatText;
    this.save = save;
    this.scrollView = scrollView;
    this.timeIcon = timeIcon;
    this.title = title;
    this.toDateButton = toDateButton;
    this.toTime = toTime;
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCalendarAddBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root element's layout_* attributes are not turned into LayoutParams at
    // inflation, so size and margins set there apply only after the caller adds the view to a
    // container.
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("deprecation")
  @NonNull
  public static HomeCalendarAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets the parent supply LayoutParams without adding the view.
    // addView below does the attaching, and attachToParent true requires a non-null parent for it.
    View root = inflater.inflate(R.layout.home_calendar_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind may throw, and if attachToParent was true the view has already been added to parent by
    // that point.
    return bind(root);
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeCalendarAddBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first one missing.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the first in this
      // order is named in the exception.
      id = R.id.add_notification;
      TextView addNotification = ViewBindings.findChildViewById(rootView, id);
      if (addNotification == null) {
        break missingId;
      }

      id = R.id.all_day;
      // The generic lookup result is cast to MbSwitch at this assignment, so a view of another
      // class under all_day throws ClassCastException instead of taking the break.
      MbSwitch allDay = ViewBindings.findChildViewById(rootView, id);
      if (allDay == null) {
        break missingId;
      }

      id = R.id.all_day_text;
      TextView allDayText = ViewBindings.findChildViewById(rootView, id);
      if (allDayText == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.color_change_hint;
      TextView colorChangeHint = ViewBindings.findChildViewById(rootView, id);
      if (colorChangeHint == null) {
        break missingId;
      }

      id = R.id.color_color;
      // Declared as View, so a view of any class under color_color passes this step.
      View colorColor = ViewBindings.findChildViewById(rootView, id);
      if (colorColor == null) {
        break missingId;
      }

      id = R.id.color_item;
      FrameLayout colorItem = ViewBindings.findChildViewById(rootView, id);
      if (colorItem == null) {
        break missingId;
      }

      id = R.id.color_name;
      TextView colorName = ViewBindings.findChildViewById(rootView, id);
      if (colorName == null) {
        break missingId;
      }

      id = R.id.from_date_button;
      AppCompatButton fromDateButton = ViewBindings.findChildViewById(rootView, id);
      if (fromDateButton == null) {
        break missingId;
      }

      id = R.id.from_time;
      AppCompatButton fromTime = ViewBindings.findChildViewById(rootView, id);
      if (fromTime == null) {
        break missingId;
      }

      id = R.id.initials;
      MbEditText initials = ViewBindings.findChildViewById(rootView, id);
      if (initials == null) {
        break missingId;
      }

      id = R.id.initials_icon;
      ImageView initialsIcon = ViewBindings.findChildViewById(rootView, id);
      if (initialsIcon == null) {
        break missingId;
      }

      id = R.id.initials_item;
      RelativeLayout initialsItem = ViewBindings.findChildViewById(rootView, id);
      if (initialsItem == null) {
        break missingId;
      }

      id = R.id.items_holder;
      LinearLayout itemsHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemsHolder == null) {
        break missingId;
      }

      // The root itself is used here, cast to LinearLayout. A root of another class throws
      // ClassCastException at this point, even though the earlier lookups succeeded.
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.note;
      MbEditText note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.note_icon;
      ImageView noteIcon = ViewBindings.findChildViewById(rootView, id);
      if (noteIcon == null) {
        break missingId;
      }

      id = R.id.note_item;
      RelativeLayout noteItem = ViewBindings.findChildViewById(rootView, id);
      if (noteItem == null) {
        break missingId;
      }

      id = R.id.notification_icon;
      ImageView notificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.notification_item;
      RelativeLayout notificationItem = ViewBindings.findChildViewById(rootView, id);
      if (notificationItem == null) {
        break missingId;
      }

      id = R.id.notifications;
      LinearLayout notifications = ViewBindings.findChildViewById(rootView, id);
      if (notifications == null) {
        break missingId;
      }

      id = R.id.repeat_icon;
      ImageView repeatIcon = ViewBindings.findChildViewById(rootView, id);
      if (repeatIcon == null) {
        break missingId;
      }

      id = R.id.repeat_item;
      RelativeLayout repeatItem = ViewBindings.findChildViewById(rootView, id);
      if (repeatItem == null) {
        break missingId;
      }

      id = R.id.repeat_text;
      TextView repeatText = ViewBindings.findChildViewById(rootView, id);
      if (repeatText == null) {
        break missingId;
      }

      id = R.id.save;
      AppCompatButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.time_icon;
      ImageView timeIcon = ViewBindings.findChildViewById(rootView, id);
      if (timeIcon == null) {
        break missingId;
      }

      id = R.id.title;
      AutoCompleteTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.to_date_button;
      AppCompatButton toDateButton = ViewBindings.findChildViewById(rootView, id);
      if (toDateButton == null) {
        break missingId;
      }

      id = R.id.to_time;
      AppCompatButton toTime = ViewBindings.findChildViewById(rootView, id);
      if (toTime == null) {
        break missingId;
      }

      // Reached only when no lookup broke out, so every argument is non-null. The root is cast
      // again here, and that cast cannot fail because the same cast already succeeded above.
      return new HomeCalendarAddBinding((LinearLayout) rootView, addNotification, allDay,
          allDayText, appBarLayout, close, colorChangeHint, colorColor, colorItem, colorName,
          fromDateButton, fromTime, initials, initialsIcon, initialsItem, itemsHolder, linearLayout,
          note, noteIcon, noteItem, notificationIcon, notificationItem, notifications, repeatIcon,
          repeatItem, repeatText, save, scrollView, timeIcon, title, toDateButton, toTime);
    }
    // Converts the id held at the break into its resource name, for example one ending in
    // id/to_time if to_time was the first missing view. The local String shares its name with the
    // label, which Java allows because labels and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller that wants to catch a missing layout view must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
