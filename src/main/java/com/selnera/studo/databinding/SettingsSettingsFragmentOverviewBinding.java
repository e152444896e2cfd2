/*
 * Binds the settings overview layout, whose root is a FrameLayout, to one typed field per settings
 * row plus the ScrollView. Callers use an inflate overload, or bind on a view they already have.
 * bind finds each row by id in a fixed order and hands that row's view to the matching item
 * binding's own bind. The item binding then resolves the row's inner views. The first id that
 * cannot be found, either here or inside a row, stops the whole bind with an exception, so no
 * partial binding is ever returned.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnera.studo.R;

public final class SettingsSettingsFragmentOverviewBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it is given to FrameLayout, so the layout's top
   * element must be a FrameLayout or bind fails with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each row field holds a nested binding built from the row's own view, so its children are
   * reached as, for example, about's fields rather than through lookups on the root.
   */
  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding about;

  /**
   * The only row bound with the separator variant, which also exposes toggleItemContent and
   * toggleItemSeparator beside the switch and texts.
   */
  @NonNull
  public final SettingsSettingsFragmentToggleItemWithSeparatorBinding backgroundSync;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding biometric;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding bookmarks;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding calendar;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding chat;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding clearCookies;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding colorTheme;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding courseOrder;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding darkMode;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding hiddenGrades;

  /**
   * Simple-item rows such as this one and manageDeviceSessions expose a single TextView and
   * nothing else.
   */
  @NonNull
  public final SettingsSettingsFragmentSimpleItemBinding logout;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding mail;

  @NonNull
  public final SettingsSettingsFragmentSimpleItemBinding manageDeviceSessions;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding manageUniversities;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding navigationBarStyle;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding newsFeed;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding notifications;

  @NonNull
  public final SettingsSettingsFragmentToggleItemBinding pin;

  /**
   * The only field that is a plain view; it has no nested binding and no child lookups of its own.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding smsAuth;

  @NonNull
  public final SettingsSettingsFragmentDetailItemBinding webCredentials;

  /**
   * Private, so bind is the only way to build an instance, and bind calls it only after every
   * lookup has succeeded; every field is therefore non-null for the binding's lifetime.
   */
  private SettingsSettingsFragmentOverviewBinding(@NonNull FrameLayout rootView,
      @NonNull SettingsSettingsFragmentDetailItemBinding about,
      @NonNull SettingsSettingsFragmentToggleItemWithSeparatorBinding backgroundSync,
      @NonNull SettingsSettingsFragmentToggleItemBinding biometric,
      @NonNull SettingsSettingsFragmentDetailItemBinding bookmarks,
      @NonNull SettingsSettingsFragmentDetailItemBinding calendar,
      @NonNull SettingsSettingsFragmentDetailItemBinding chat,
      @NonNull SettingsSettingsFragmentDetailItemBinding clearCookies,
      @NonNull SettingsSettingsFragmentDetailItemBinding colorTheme,
      @NonNull SettingsSettingsFragmentToggleItemBinding courseOrder,
      @NonNull SettingsSettingsFragmentDetailItemBinding darkMode,
      @NonNull SettingsSettingsFragmentDetailItemBinding hiddenGrades,
      @NonNull SettingsSettingsFragmentSimpleItemBinding logout,
      @NonNull SettingsSettingsFragmentDetailItemBinding mail,
      @NonNull SettingsSettingsFragmentSimpleItemBinding manageDeviceSessions,
      @NonNull SettingsSettingsFragmentDetailItemBinding manageUniversities,
      @NonNull SettingsSettingsFragmentDetailItemBinding navigationBarStyle,
      @NonNull SettingsSettingsFragmentDetailItemBinding newsFeed,
      @NonNull SettingsSettingsFragmentDetailItemBinding notifications,
      @NonNull SettingsSettingsFragmentToggleItemBinding pin, @NonNull ScrollView scrollView,
      @NonNull SettingsSettingsFragmentDetailItemBinding smsAuth,
      @NonNull SettingsSettingsFragmentDetailItemBinding webCredentials) {
    this.rootView = rootView;
    this.about = about;
    this.backgroundSync = backgroundSync;
    this.biometric = biometric;
    this.bookmarks = bookmarks;
    this.calendar = calendar;
    this.chat = chat;
    this.clearCookies = clearCookies;
    this.colorTheme = colorTheme;
    this.courseOrder = courseOrder;
    this.darkMode = darkMode;
    this.hiddenGrades = hiddenGrades;
    this.logout = logout;
    this.mail = mail;
    this.manageDeviceSessions = manageDeviceSessions;
    this.manageUniversities = manageUniversities;
    this.navigationBarStyle = navigationBarStyle;
    this.newsFeed = newsFeed;
    this.notifications = notifications;
    this.pin = pin;
    this.scrollView = scrollView;
    this.smsAuth = smsAuth;
    this.webCredentials = webCredentials;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to passing no parent and no attach, so the root gets no layout params derived from
   * a parent and must be added to a container by the caller.
   */
  @NonNull
  public static SettingsSettingsFragmentOverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsSettingsFragmentOverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, because LayoutInflater returns the parent
    // rather than the new view when it attaches; bind would then receive and cast the wrong view.
    // Passing parent still lets the root's layout params come from it.
    View root = inflater.inflate(R.layout.settings_settings_fragment_overview, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has already been added, so if a view is missing, the exception is
    // thrown while the root stays attached to parent.
    return bind(root);
  }

  @NonNull
  public static SettingsSettingsFragmentOverviewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      // Ids are checked in this sequence, and id always holds the one being tried; if both about
      // and pin were absent, the message would name about, because the block is left at the first
      // gap.
      id = R.id.about;
      View about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }
      // The row is bound immediately, so a view missing inside the about row throws from that
      // row's bind before any later id here is looked up.
      SettingsSettingsFragmentDetailItemBinding binding_about = SettingsSettingsFragmentDetailItemBinding.bind(about);

      id = R.id.background_sync;
      View backgroundSync = ViewBindings.findChildViewById(rootView, id);
      if (backgroundSync == null) {
        break missingId;
      }
      // Uses the separator variant, so this row must contain the extra content and separator views
      // as well as the switch, texts and ViewSwitcher.
      SettingsSettingsFragmentToggleItemWithSeparatorBinding binding_backgroundSync = SettingsSettingsFragmentToggleItemWithSeparatorBinding.bind(backgroundSync);

      id = R.id.biometric;
      View biometric = ViewBindings.findChildViewById(rootView, id);
      if (biometric == null) {
        break missingId;
      }
      // Toggle rows (biometric, courseOrder, pin) share the same inner ids; each nested bind
      // searches only the view it is given, so the shared ids resolve within their own row.
      SettingsSettingsFragmentToggleItemBinding binding_biometric = SettingsSettingsFragmentToggleItemBinding.bind(biometric);

      id = R.id.bookmarks;
      View bookmarks = ViewBindings.findChildViewById(rootView, id);
      if (bookmarks == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_bookmarks = SettingsSettingsFragmentDetailItemBinding.bind(bookmarks);

      id = R.id.calendar;
      View calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_calendar = SettingsSettingsFragmentDetailItemBinding.bind(calendar);

      id = R.id.chat;
      View chat = ViewBindings.findChildViewById(rootView, id);
      if (chat == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_chat = SettingsSettingsFragmentDetailItemBinding.bind(chat);

      id = R.id.clear_cookies;
      View clearCookies = ViewBindings.findChildViewById(rootView, id);
      if (clearCookies == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_clearCookies = SettingsSettingsFragmentDetailItemBinding.bind(clearCookies);

      id = R.id.color_theme;
      View colorTheme = ViewBindings.findChildViewById(rootView, id);
      if (colorTheme == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_colorTheme = SettingsSettingsFragmentDetailItemBinding.bind(colorTheme);

      id = R.id.course_order;
      View courseOrder = ViewBindings.findChildViewById(rootView, id);
      if (courseOrder == null) {
        break missingId;
      }
      SettingsSettingsFragmentToggleItemBinding binding_courseOrder = SettingsSettingsFragmentToggleItemBinding.bind(courseOrder);

      id = R.id.dark_mode;
      View darkMode = ViewBindings.findChildViewById(rootView, id);
      if (darkMode == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_darkMode = SettingsSettingsFragmentDetailItemBinding.bind(darkMode);

      id = R.id.hidden_grades;
      View hiddenGrades = ViewBindings.findChildViewById(rootView, id);
      if (hiddenGrades == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_hiddenGrades = SettingsSettingsFragmentDetailItemBinding.bind(hiddenGrades);

      id = R.id.logout;
      View logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }
      // The simple-item bind casts the row view to FrameLayout, so the logout row must be a
      // FrameLayout.
      SettingsSettingsFragmentSimpleItemBinding binding_logout = SettingsSettingsFragmentSimpleItemBinding.bind(logout);

      id = R.id.mail;
      View mail = ViewBindings.findChildViewById(rootView, id);
      if (mail == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_mail = SettingsSettingsFragmentDetailItemBinding.bind(mail);

      id = R.id.manage_device_sessions;
      View manageDeviceSessions = ViewBindings.findChildViewById(rootView, id);
      if (manageDeviceSessions == null) {
        break missingId;
      }
      SettingsSettingsFragmentSimpleItemBinding binding_manageDeviceSessions = SettingsSettingsFragmentSimpleItemBinding.bind(manageDeviceSessions);

      id = R.id.manage_universities;
      View manageUniversities = ViewBindings.findChildViewById(rootView, id);
      if (manageUniversities == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_manageUniversities = SettingsSettingsFragmentDetailItemBinding.bind(manageUniversities);

      id = R.id.navigation_bar_style;
      View navigationBarStyle = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarStyle == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_navigationBarStyle = SettingsSettingsFragmentDetailItemBinding.bind(navigationBarStyle);

      id = R.id.news_feed;
      View newsFeed = ViewBindings.findChildViewById(rootView, id);
      if (newsFeed == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_newsFeed = SettingsSettingsFragmentDetailItemBinding.bind(newsFeed);

      id = R.id.notifications;
      View notifications = ViewBindings.findChildViewById(rootView, id);
      if (notifications == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_notifications = SettingsSettingsFragmentDetailItemBinding.bind(notifications);

      id = R.id.pin;
      View pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }
      SettingsSettingsFragmentToggleItemBinding binding_pin = SettingsSettingsFragmentToggleItemBinding.bind(pin);

      id = R.id.scrollView;
      // The lookup is generic, so the result is cast to ScrollView on assignment; a view with this
      // id of another type would fail with a ClassCastException, not take the missing-view path.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sms_auth;
      View smsAuth = ViewBindings.findChildViewById(rootView, id);
      if (smsAuth == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_smsAuth = SettingsSettingsFragmentDetailItemBinding.bind(smsAuth);

      id = R.id.web_credentials;
      View webCredentials = ViewBindings.findChildViewById(rootView, id);
      if (webCredentials == null) {
        break missingId;
      }
      SettingsSettingsFragmentDetailItemBinding binding_webCredentials = SettingsSettingsFragmentDetailItemBinding.bind(webCredentials);

      // Arguments follow the constructor's parameter order, which is alphabetical by field name
      // with scrollView in its sorted place, not the on-screen order of the rows.
      return new SettingsSettingsFragmentOverviewBinding((FrameLayout) rootView, binding_about,
          binding_backgroundSync, binding_biometric, binding_bookmarks, binding_calendar,
          binding_chat, binding_clearCookies, binding_colorTheme, binding_courseOrder,
          binding_darkMode, binding_hiddenGrades, binding_logout, binding_mail,
          binding_manageDeviceSessions, binding_manageUniversities, binding_navigationBarStyle,
          binding_newsFeed, binding_notifications, binding_pin, scrollView, binding_smsAuth,
          binding_webCredentials);
    }
    // Full resource name, in the form package:id/entry, for example "com.selnera.studo:id/about".
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as a NullPointerException carrying the full resource name of the first missing id, so
    // the caller sees exactly which view the layout lacked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
