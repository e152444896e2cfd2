package com.selnera.studo;

/**
 * Ids of the data-binding variables and bindable properties; DataBinderMapperImpl names them in
 * the same order.
 */
public class BR {
  public static final int _all = 0;

  public static final int colorTheme = 1;

  public static final int primaryCalendarEventColor = 2;

  public static final int primaryColor = 3;

  public static final int primaryTextColor = 4;

  public static final int secondaryColor = 5;

  public static final int statusBarColor = 6;

  public static final int themeName = 7;
}
