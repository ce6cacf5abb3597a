/*
 * Keeps one shared analytics tracker in a static field and passes page views, events and dispatch
 * requests to it. startTracking creates and starts a tracker only when none exists. stopTracking
 * stops it and clears the field, so the other calls do nothing before a start or after a stop.
 * Each method swallows any exception, so a tracking failure never reaches the caller.
 */
package com.lannoren.launcherbox;

import android.content.Context;
import android.database.sqlite.SQLiteException;

/**
 * Static class that wraps the Google Analytics tracker.
 */
public final class Analytics {
  private static com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

  public static void stopTracking() {
    try {
      if (tracker != null) {
        tracker.stop();
        // Clearing the field lets a later startTracking create and start a fresh tracker.
        tracker = null;
      }
    } catch (SQLiteException e) {
    } catch (Exception e) {
    }
  }

  public static void startTracking(Context context) {
    try {
      if (tracker == null) {

        tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-00000000-1", context);
      }
    } catch (SQLiteException e) {
    } catch (Exception e) {
    }
  }

  public static void trackPageView(String pageURL) {
    try {
      if (tracker != null) {
        tracker.trackPageView(pageURL);
      }
    } catch (SQLiteException e) {
    } catch (Exception e) {
    }
  }

  public static void trackEvent(String category, String action, String label, int value) {
    try {
      if (tracker != null) {
        tracker.trackEvent(category, action, label, value);
      }
    } catch (SQLiteException e) {
    } catch (Exception e) {
    }
  }

  public static void dispatchTracking() {
    try {
      if (tracker != null) {
        tracker.dispatch();
      }
    } catch (SQLiteException e) {
    } catch (Exception e) {
    }
  }




}
