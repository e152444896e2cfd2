/*
 * Holds typed references to the views of the notification settings layout. inflate builds the
 * layout and hands its root to bind, which looks up thirteen required children by id in a fixed
 * order and passes them to the private constructor. Eleven of them are included item layouts, each
 * wrapped in its own toggle, detail, header or simple item binding, while the scroll view and the
 * inner linear layout stay plain views. Any absent child makes bind throw a NullPointerException
 * naming that id, so no partly filled binding is ever returned.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class SettingsSettingsFragmentNotificationsBinding implements ViewBinding {
  /**
   * This is the top of the inflated layout. bind casts its argument to FrameLayout, so the
   * layout's outermost element must be a FrameLayout or bind fails with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Four entries use the toggle item binding: calendar events, exam registration, grades and mail.
   * Their inner views are reached through those binding objects rather than through fields here.
   */
  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding calendarEventsNotifications;

  /**
   * Five entries use the detail item binding: chat info, news, the no-Google-Play-services item
   * and the two not-working entries.
   */
  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding chatNotificationInfo;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding examRegistrationNotification;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding gradeNotification;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding mailNotification;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding newsNotification;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding noGooglePlayServicesItem;

  @NonNull
  public final LinearLayout notificationSettingsLinearLayout;

  /**
   * This is the only header item in this layout, and its binding type exposes a colour-theme
   * variable that sets the header title's text colour.
   */
  @NonNull
  public final SettingsSettingsFragmentHeaderItemBinding notificationsNotWorkingHeader;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding notificationsNotWorkingSettingsDeeplink;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding notificationsNotWorkingTroubleshooting;

  @NonNull
  public final ScrollView scrollView;

  /**
   * This is the only simple item binding, a type separate from the toggle, detail and header item
   * types.
   */
  @NonNull
  public final SettingsSettingsFragmentSimpleItemBinding testNotification;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each field receives a
   * non-null value.
   */
  private SettingsSettingsFragmentNotificationsBinding(@NonNull FrameLayout rootView,
      @NonNull SettingsSettingsFragmentToggleItemBinding calendarEventsNotifications,
      @NonNull SettingsSettingsFragmentDetailItemBinding chatNotificationInfo,
      @NonNull SettingsSettingsFragmentToggleItemBinding examRegistrationNotification,
      @NonNull SettingsSettingsFragmentToggleItemBinding gradeNotification,
      @NonNull SettingsSettingsFragmentToggleItemBinding mailNotification,
      @NonNull SettingsSettingsFragmentDetailItemBinding newsNotification,
      @NonNull SettingsSettingsFragmentDetailItemBinding noGooglePlayServicesItem,
      @NonNull LinearLayout notificationSettingsLinearLayout,
      @NonNull SettingsSettingsFragmentHeaderItemBinding notificationsNotWorkingHeader,
      @NonNull SettingsSettingsFragmentDetailItemBinding notificationsNotWorkingSettingsDeeplink,
      @NonNull SettingsSettingsFragmentDetailItemBinding notificationsNotWorkingTroubleshooting,
      @NonNull ScrollView scrollView,
      @NonNull SettingsSettingsFragmentSimpleItemBinding testNotification) {
    this.rootView = rootView;
    this.calendarEventsNotifications = calendarEventsNotifications;
    this.chatNotificationInfo = chatNotificationInfo;
    this.examRegistrationNotification = examRegistrationNotification;
    this.gradeNotification = gradeNotification;
    this.mailNotification = mailNotification;
    this.newsNotification = newsNotification;
    this.noGooglePlayServicesItem = noGooglePlayServicesItem;
    this.notificationSettingsLinearLayout = notificationSettingsLinearLayout;
    this.notificationsNotWorkingHeader = notificationsNotWorkingHeader;
    this.notificationsNotWorkingSettingsDeeplink = notificationsNotWorkingSettingsDeeplink;
    this.notificationsNotWorkingTroubleshooting = notificationsNotWorkingTroubleshooting;
    this.scrollView = scrollView;
    this.testNotification = testNotification;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsSettingsFragmentNotificationsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the root's XML layout parameters are not applied, and the returned view
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSettingsFragmentNotificationsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent, which bind needs. Attaching happens afterwards and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.settings_settings_fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsSettingsFragmentNotificationsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out of this block leaves id holding the
    // first child that was not found.
    missingId: {
      // The lookups run in alphabetical order of the field names, so when several children are
      // missing, only the first in this order is reported.
      id = R.id.calendar_events_notifications;
      View calendarEventsNotifications = ViewBindings.findChildViewById(rootView, id);
      if (calendarEventsNotifications == null) {
        break missingId;
      }
      // A found included view is wrapped at once, and that item binding's own bind can fail if the
      // included layout lacks its required children, before any later id is checked.
      SettingsSettingsFragmentToggleItemBinding binding_calendarEventsNotifications = SettingsSettingsFragmentToggleItemBinding.bind(calendarEventsNotifications);

      id = R.id.chat_notification_info;
      View chatNotificationInfo = ViewBindings.findChildViewById(rootView, id);
      if (chatNotificationInfo == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_chatNotificationInfo = SettingsSettingsFragmentDetailItemBinding.bind(chatNotificationInfo);

      id = R.id.exam_registration_notification;
      View examRegistrationNotification = ViewBindings.findChildViewById(rootView, id);
      if (examRegistrationNotification == null) {
        break missingId;
      }
      SettingsSettingsFragmentToggleItemBinding binding_examRegistrationNotification = SettingsSettingsFragmentToggleItemBinding.bind(examRegistrationNotification);

      id = R.id.grade_notification;
      View gradeNotification = ViewBindings.findChildViewById(rootView, id);
      if (gradeNotification == null) {
        break missingId;
      }
      SettingsSettingsFragmentToggleItemBinding binding_gradeNotification = SettingsSettingsFragmentToggleItemBinding.bind(gradeNotification);

      id = R.id.mail_notification;
      View mailNotification = ViewBindings.findChildViewById(rootView, id);
      if (mailNotification == null) {
        break missingId;
      }
      SettingsSettingsFragmentToggleItemBinding binding_mailNotification = SettingsSettingsFragmentToggleItemBinding.bind(mailNotification);

      id = R.id.news_notification;
      View newsNotification = ViewBindings.findChildViewById(rootView, id);
      if (newsNotification == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_newsNotification = SettingsSettingsFragmentDetailItemBinding.bind(newsNotification);

      id = R.id.no_google_play_services_item;
      View noGooglePlayServicesItem = ViewBindings.findChildViewById(rootView, id);
      if (noGooglePlayServicesItem == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_noGooglePlayServicesItem = SettingsSettingsFragmentDetailItemBinding.bind(noGooglePlayServicesItem);

      // The container is used as found, with no wrapping binding, and the scroll view below is
      // handled the same way.
      id = R.id.notification_settings_linear_layout;
      LinearLayout notificationSettingsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsLinearLayout == null) {
        break missingId;
      }

      id = R.id.notifications_not_working_header;
      View notificationsNotWorkingHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationsNotWorkingHeader == null) {
        break missingId;
      }
      // The header item is wrapped in its own binding type, separate from the detail items around
      // it.
      SettingsSettingsFragmentHeaderItemBinding binding_notificationsNotWorkingHeader = SettingsSettingsFragmentHeaderItemBinding.bind(notificationsNotWorkingHeader);

      id = R.id.notifications_not_working_settings_deeplink;
      View notificationsNotWorkingSettingsDeeplink = ViewBindings.findChildViewById(rootView, id);
      if (notificationsNotWorkingSettingsDeeplink == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_notificationsNotWorkingSettingsDeeplink = SettingsSettingsFragmentDetailItemBinding.bind(notificationsNotWorkingSettingsDeeplink);

      id = R.id.notifications_not_working_troubleshooting;
      View notificationsNotWorkingTroubleshooting = ViewBindings.findChildViewById(rootView, id);
      if (notificationsNotWorkingTroubleshooting == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_notificationsNotWorkingTroubleshooting = SettingsSettingsFragmentDetailItemBinding.bind(notificationsNotWorkingTroubleshooting);

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // This is the last check; after it every required child has been found.
      id = R.id.test_notification;
      View testNotification = ViewBindings.findChildViewById(rootView, id);
      if (testNotification == null) {
        break missingId;
      }
      SettingsSettingsFragmentSimpleItemBinding binding_testNotification = SettingsSettingsFragmentSimpleItemBinding.bind(testNotification);

      // This line is reached only when all thirteen lookups succeed. Several parameters share a
      // type, such as the five detail bindings and the four toggle bindings, so the arguments must
      // stay in the constructor's order; swapping two of them would still compile but would bind
      // the wrong views.
      return new SettingsSettingsFragmentNotificationsBinding((FrameLayout) rootView,
          binding_calendarEventsNotifications, binding_chatNotificationInfo,
          binding_examRegistrationNotification, binding_gradeNotification,
          binding_mailNotification, binding_newsNotification, binding_noGooglePlayServicesItem,
          notificationSettingsLinearLayout, binding_notificationsNotWorkingHeader,
          binding_notificationsNotWorkingSettingsDeeplink,
          binding_notificationsNotWorkingTroubleshooting, scrollView, binding_testNotification);
    }
    // For example, if news_notification is absent, the five earlier items are found and wrapped,
    // id holds R.id.news_notification, and the message ends with that resource's full name; the
    // bindings already made are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
