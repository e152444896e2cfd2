/*
 * Binds the settings_settings_fragment_calendar layout: a FrameLayout root, one LinearLayout, and
 * seven included rows, four bound as detail items and three as toggle items. bind looks up each
 * row's root by id and then binds that row through its own binding class. A failure can therefore
 * come from this class, naming an absent row, or from the row's bind, naming an absent view inside
 * it. Rows are checked in a fixed order, and the first failure ends the process without returning
 * a partial binding.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class SettingsSettingsFragmentCalendarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout calendarSettingsLinearLayout;

  /**
   * The same detail-item binding class serves colors, groups, hidden and importCalendar, each over
   * its own included view.
   */
  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding colors;

  /**
   * Toggle rows use a different binding class; fulldayDetection, showHolidays and stripedEvents
   * share it.
   */
  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding fulldayDetection;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding groups;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding hidden;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding importCalendar;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding showHolidays;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding stripedEvents;

  private SettingsSettingsFragmentCalendarBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout calendarSettingsLinearLayout,
      @NonNull SettingsSettingsFragmentDetailItemBinding colors,
      @NonNull SettingsSettingsFragmentToggleItemBinding fulldayDetection,
      @NonNull SettingsSettingsFragmentDetailItemBinding groups,
      @NonNull SettingsSettingsFragmentDetailItemBinding hidden,
      @NonNull SettingsSettingsFragmentDetailItemBinding importCalendar,
      @NonNull SettingsSettingsFragmentToggleItemBinding showHolidays,
      @NonNull SettingsSettingsFragmentToggleItemBinding stripedEvents) {
    this.rootView = rootView;
    this.calendarSettingsLinearLayout = calendarSettingsLinearLayout;
    this.colors = colors;
    this.fulldayDetection = fulldayDetection;
    this.groups = groups;
    this.hidden = hidden;
    this.importCalendar = importCalendar;
    this.showHolidays = showHolidays;
    this.stripedEvents = stripedEvents;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSettingsFragmentCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSettingsFragmentCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params; adding to it happens afterwards, when attachToParent
    // is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.settings_settings_fragment_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSettingsFragmentCalendarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookups run in alphabetical id order, from calendar_settings_linear_layout to
    // striped_events. Each row is bound right after it is found, before the next lookup.
    missingId: {
      id = R.id.calendar_settings_linear_layout;
      LinearLayout calendarSettingsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarSettingsLinearLayout == null) {
        break missingId;
      }

      id = R.id.colors;
      // A plain View is enough here, because the nested bind below casts and searches it.
      View colors = ViewBindings.findChildViewById(rootView, id);
      if (colors == null) {
        break missingId;
      }
      // The detail-item bind casts this view to FrameLayout and requires imageView, subtitle and
      // title inside it. If, say, subtitle is missing there, the thrown message names subtitle,
      // not colors, and the remaining rows are never looked up.
      SettingsSettingsFragmentDetailItemBinding binding_colors = SettingsSettingsFragmentDetailItemBinding.bind(colors);

      id = R.id.fullday_detection;
      View fulldayDetection = ViewBindings.findChildViewById(rootView, id);
      if (fulldayDetection == null) {
        break missingId;
      }
      // Failures from the toggle-item bind propagate out unchanged, just like those of the
      // detail-item bind.
      SettingsSettingsFragmentToggleItemBinding binding_fulldayDetection = SettingsSettingsFragmentToggleItemBinding.bind(fulldayDetection);

      id = R.id.groups;
      View groups = ViewBindings.findChildViewById(rootView, id);
      if (groups == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_groups = SettingsSettingsFragmentDetailItemBinding.bind(groups);

      id = R.id.hidden;
      View hidden = ViewBindings.findChildViewById(rootView, id);
      if (hidden == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_hidden = SettingsSettingsFragmentDetailItemBinding.bind(hidden);

      id = R.id.import_calendar;
      View importCalendar = ViewBindings.findChildViewById(rootView, id);
      if (importCalendar == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_importCalendar = SettingsSettingsFragmentDetailItemBinding.bind(importCalendar);

      id = R.id.show_holidays;
      View showHolidays = ViewBindings.findChildViewById(rootView, id);
      if (showHolidays == null) {
        break missingId;
      }
      SettingsSettingsFragmentToggleItemBinding binding_showHolidays = SettingsSettingsFragmentToggleItemBinding.bind(showHolidays);

      id = R.id.striped_events;
      View stripedEvents = ViewBindings.findChildViewById(rootView, id);
      if (stripedEvents == null) {
        break missingId;
      }
      SettingsSettingsFragmentToggleItemBinding binding_stripedEvents = SettingsSettingsFragmentToggleItemBinding.bind(stripedEvents);

      // The root cast comes last, so a rootView that is not a FrameLayout throws
      // ClassCastException only after all rows have bound.
      return new SettingsSettingsFragmentCalendarBinding((FrameLayout) rootView,
          calendarSettingsLinearLayout, binding_colors, binding_fulldayDetection, binding_groups,
          binding_hidden, binding_importCalendar, binding_showHolidays, binding_stripedEvents);
    }
    // Reached only when one of this class's own lookups returns null. Failures inside the rows
    // throw from the nested bind calls instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
