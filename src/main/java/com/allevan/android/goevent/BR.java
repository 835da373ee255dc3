/*
 * Assigns each property name a fixed int id, numbered in alphabetical order from 1 after _all, so
 * callers can refer to a property by number.
 */
package com.allevan.android.goevent;

public class BR {
  /**
   * Id 0 is kept apart from the named properties, which start at 1.
   */
  public static final int _all = 0;

  public static final int eventList = 1;

  public static final int friend = 2;

  public static final int friendList = 3;

  public static final int hasFavoriteButton = 4;

  public static final int hasSubtitleWrapper = 5;

  public static final int itemPosition = 6;

  public static final int link = 7;

  public static final int listener = 8;

  public static final int model = 9;

  public static final int performance = 10;

  public static final int show = 11;

  public static final int showList = 12;

  public static final int showLocateButton = 13;

  public static final int speakerList = 14;

  public static final int venueListener = 15;
}
