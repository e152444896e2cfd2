/*
 * Declares the data-binding type for one row of the channel overview list: four row views exposed
 * as fields plus a bindable colorTheme variable. The static inflate and bind methods all end in
 * ViewDataBinding.inflateInternal or bind with the chat_channel_overview_item layout. Because the
 * class is abstract, the object they return is a subclass instance, and that subclass implements
 * setColorTheme.
 */
package com.selnera.studo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.selnera.studo.R;
import com.selnera.studo.util.mb.themeable.MbColorTheme;

public abstract class ChatChannelOverviewItemBinding extends ViewDataBinding {
  @NonNull
  public final AXEmojiTextView icon;

  @NonNull
  public final ImageView pinned;

  @NonNull
  public final AXEmojiTextView subtitle;

  @NonNull
  public final AXEmojiTextView title;

  @Bindable
  protected MbColorTheme mColorTheme;

  protected ChatChannelOverviewItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AXEmojiTextView icon, ImageView pinned, AXEmojiTextView subtitle, AXEmojiTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.pinned = pinned;
    this.subtitle = subtitle;
    this.title = title;
  }

  /**
   * Implementations store the theme, watch it for changes and schedule a rebind; null is accepted.
   */
  public abstract void setColorTheme(@Nullable MbColorTheme colorTheme);

  @Nullable
  public MbColorTheme getColorTheme() {
    return mColorTheme;
  }

  @NonNull
  public static ChatChannelOverviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingUtil.getDefaultComponent();
    // Passes a null component and no parent, so the row is created detached.
    return inflate(inflater, null);
  }

  @NonNull
  public static ChatChannelOverviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static ChatChannelOverviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and creates the binding in one step. With attachToRoot
    // true, the row is added to root.
    return ViewDataBinding.<ChatChannelOverviewItemBinding>inflateInternal(inflater, R.layout.chat_channel_overview_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ChatChannelOverviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ChatChannelOverviewItemBinding>inflateInternal(inflater, R.layout.chat_channel_overview_item, null, false, component);
  }

  public static ChatChannelOverviewItemBinding bind(@NonNull View view) {
    DataBindingUtil.getDefaultComponent();
    return bind(view, null);
  }

  @Deprecated
  public static ChatChannelOverviewItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed along tells the library which binding to build for view. The cast holds
    // only for a view inflated from chat_channel_overview_item.
    return (ChatChannelOverviewItemBinding)bind(component, view, R.layout.chat_channel_overview_item);
  }
}
