/*
 * Draws a clock screenlet from bitmap frames parsed out of XML, showing either the current time or
 * a countdown to a fixed expiry. parseChild collects the time style, the digit and am/pm bitmap
 * names, a GMT offset, an optional expiry and the frames, and tracks the largest digit frame size.
 * onStart picks a default style from the device's 12/24-hour setting and preloads the digit
 * bitmaps at that size. draw then renders the offset current time, the remaining days, hours,
 * minutes and seconds, or only the expiry image once the expiry has passed.
 */
package com.lannoren.launcherbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

/*
 * Represents digital Clock.
 */
@SuppressWarnings("nls")
public final class DigitalClock extends Screenlet {

  /**
   * Six-letter hour/minute/second pattern, empty until a style tag or onStart sets it.
   */
  private String format = "";

  /**
   * Maps a digit string, or "am"/"pm", to the bitmap name looked up in the host's drawable store.
   */
  private Hashtable bitmapNames = new Hashtable();

  /**
   * One character each of the formatted time string, recomputed on every drawTime call.
   */
  private String firstDigit, secondDigit, thirdDigit, fourthDigit, fifthDigit,
      sixthDigit;

  private boolean isAm;

  // This Clock-Specific Constants.
  private static final int CK_DIAL = 0;
  /**
   * These type values equal the positions in componentNames, so parseChild uses a tag's index
   * directly as its frame type.
   */
  private static final int CK_HOUR10 = 1;
  private static final int CK_HOUR1 = 2;
  private static final int CK_S1 = 3;
  private static final int CK_MIN10 = 4;
  private static final int CK_MIN1 = 5;
  private static final int CK_S2 = 6;
  private static final int CK_SEC10 = 7;
  private static final int CK_SEC1 = 8;
  private static final int CK_AMPM = 9;
  private static final int CK_COVER = 10;

  /**
   * Day digits are drawn only in countdown mode, and the expiry image only after the countdown
   * ends.
   */
  private static final int CK_DAY10 = 11;
  private static final int CK_DAY1 = 12;
  private static final int CK_EXPIREIMG = 13;

  /**
   * Parsed from the formatted string, so in 12-hour style hours run from 01 to 12.
   */
  private int hours, minutes, seconds;

  /**
   * Largest width and height among the digit frames, used as the target size when onStart preloads
   * digit bitmaps.
   */
  private int maxWidth, maxHeight;

  /**
   * All offsets are in minutes; gmtOffset starts as the device's current offset, daylight saving
   * included.
   */
  private int gmtOffset;
  /**
   * Device offset captured at construction, the base that a gmt tag is measured against.
   */
  private int localGmtOffset;
  /**
   * Minutes added to the current time before formatting: the tag's offset minus the device offset.
   */
  private int offsetMinutes;

  /**
   * Null means normal clock mode; a countdown tag sets it.
   */
  private Calendar countdownExpiry;

  // This is animation frame name.
  private String[] componentNames = { "dial", // 0
    "hour10", // 1
    "hour1", // 2
    "s1", // 3
    "minute10", // 4
    "minute1", // 5
    "s2", // 6
    "second10", // 7
    "second1", // 8
    "ampm", // 9
    "cover", // 10
    "day10", "day1", "expireimg" };

  // Constructor
  public DigitalClock(String name) {
    super(name);

    // getOffset returns milliseconds, so dividing by 1000 and by 60 gives minutes, e.g. 32400000
    // ms becomes 540.
    gmtOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60;
    localGmtOffset = gmtOffset;
    offsetMinutes = 0;

    countdownExpiry = null;
  }

  /**
   * Formats the shifted current time and draws each frame by its type; day-digit and expiry-image
   * frames match no case and are skipped.
   */
  private void drawTime(Canvas c) {
    int n = getItemCount();

    // Fixing the locale to US keeps the output in ASCII digits for the substring and parseInt
    // steps below.
    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
    Calendar calendar = Calendar.getInstance();
    // Example: a device at +540 with a gmt tag of +600 gives offsetMinutes 60, so 10:15 local is
    // shown as 11:15.
    if (offsetMinutes != 0) {
      calendar.add(Calendar.MINUTE, offsetMinutes);
    }

    // s is six digits, e.g. "093005" for 09:30:05, split below into single characters and
    // two-digit values.
    String s = sdf.format(calendar.getTime());

    firstDigit = s.substring(0, 1);
    secondDigit = s.substring(1, 2);
    thirdDigit = s.substring(2, 3);
    fourthDigit = s.substring(3, 4);
    fifthDigit = s.substring(4, 5);
    sixthDigit = s.substring(5, 6);

    hours = Integer.parseInt(s.substring(0, 2));
    minutes = Integer.parseInt(s.substring(2, 4));
    seconds = Integer.parseInt(s.substring(4, 6));

    // AM/PM comes from the shifted calendar rather than the string, so it is set the same way in
    // either style.
    int timeOfDay = calendar.get(Calendar.AM_PM);
    isAm = (timeOfDay == Calendar.AM);

    for (int i = 0; i < n; i++) {
      AnimationFrame frm = getItem(i);

      switch (frm.getType()) {
        case CK_DIAL:
        case CK_COVER:
          drawItem(frm, c);
          break;
        case CK_HOUR10:
          drawDigit(frm, c, firstDigit, hours, 10);
          break;
        case CK_HOUR1:
          drawDigit(frm, c, secondDigit, hours, 1);
          break;
        case CK_S1:
        case CK_S2:
          // Blink S1, S2 every seconds
          int lastDigit = Integer.parseInt(sixthDigit);
          // Separators are drawn only on even seconds, e.g. shown at :04 and hidden at :05.
          if (lastDigit % 2 == 0) {
            drawItem(frm, c);
          }
          break;
        case CK_AMPM:
          // The am or pm bitmap name is looked up on each draw and set on the frame before drawing
          // it.
          String key = isAm ? "am" : "pm";
          String resid = (String) bitmapNames.get(key);
          Bitmap bmp = getHost().getDrawableStore().getBitmap(resid);
          frm.setBitmap(bmp);

          drawItem(frm, c);
          break;
        case CK_MIN10:
          drawDigit(frm, c, thirdDigit, minutes, 10);
          break;
        case CK_MIN1:
          drawDigit(frm, c, fourthDigit, minutes, 1);
          break;
        case CK_SEC10:
          drawDigit(frm, c, fifthDigit, seconds, 10);
          break;
        case CK_SEC1:
          drawDigit(frm, c, sixthDigit, seconds, 1);
          break;
      }
    }
  }

  /**
   * placeValue is the place value, 10 or 1. A '0' digit is skipped unless showzero is "1" or the
   * value exceeds the place, for example 05 hides its leading 0 but 10 shows its trailing 0.
   */
  private void drawDigit(AnimationFrame frm, Canvas c, String digit,
    int value, int placeValue) {

    // Draw '0' only if showzero=true
    if (!"0".equalsIgnoreCase(digit) || "1".equalsIgnoreCase(frm.getAttribute("showzero")) ||
        value > placeValue) {
      // Reached for the 0 in the ones place of 10, since 10 > 1, but for neither 0 of 00, which
      // stays blank unless showzero is "1". The frame's bitmap is replaced on each draw, so one
      // frame shows whichever digit is current.
      Bitmap bmp = getHost().getDrawableStore().getBitmap((String) bitmapNames.get(digit));
      frm.setBitmap(bmp);
      drawItem(frm, c);
    }
  }

  /**
   * Falls back to the device's 12/24-hour setting only when no style tag set a format, then
   * preloads bitmaps for digits 0 to 9 at the largest digit frame size; digits with no bitmap
   * entry are skipped.
   */
  @Override
  public final void onStart() {
    if ("".equals(format)) {
      format = DateFormat.is24HourFormat(getHost().getContext()) ?
          "HHmmss" : "hhmmss";
    }

    for (int i = 0; i < 10; i++) {
      String key = String.valueOf(i);
      String resId = (String) bitmapNames.get(key);
      if (resId != null) {
        getHost().getDrawableStore().loadBitmap(resId, maxWidth, maxHeight);
      }
    }
  }

  @Override
  public void draw(Canvas c, Paint p) {
    // A hidden screenlet draws nothing at all.
    if (!visible) {
      return;
    }

    // A set expiry selects countdown or expired mode; without one the normal clock is drawn.
    if (countdownExpiry != null) {
      Calendar cal = Calendar.getInstance();

      int n = getItemCount();

      // Countdown.
      if (cal.before(countdownExpiry)) {
        // Example: 1 day, 2 h, 3 min and 4 s left is 93784000 ms, giving 93784 secs, 1563 mins, 26
        // hours and 1 day; the modulos below reduce these to 4, 3, 2 and 1.
        long msBegin = cal.getTimeInMillis();
        long msEnd = countdownExpiry.getTimeInMillis();
        long diff = msEnd - msBegin;

        long secs = (diff) / (1000);
        long mins = (diff) / (1000 * 60);
        long hours = (diff) / (1000 * 60 * 60);
        long days = (diff) / (1000 * 60 * 60 * 24);

        secs = secs % 60;
        mins = mins % 60;
        hours = hours % 24;
        // Days are capped at 99 so they fit the two day digits.
        if (days > 99) {
          days = 99;
        }

        // Each value is padded to two characters, e.g. 7 becomes "07", so substring(0, 1) and
        // substring(1, 2) below always exist.
        String se = String.valueOf(secs);
        if (se.length() < 2) {
          se = "0" + se;
        }
        String mi = String.valueOf(mins);
        if (mi.length() < 2) {
          mi = "0" + mi;
        }
        String ho = String.valueOf(hours);
        if (ho.length() < 2) {
          ho = "0" + ho;
        }
        String da = String.valueOf(days);
        if (da.length() < 2) {
          da = "0" + da;
        }

        for (int i = 0; i < n; i++) {
          AnimationFrame frm = getItem(i);

          switch (frm.getType()) {
            case CK_DIAL:
            case CK_COVER:
              drawItem(frm, c);
              break;
            case CK_HOUR10:
              // The numeric value is passed as well so drawDigit can apply its place-value rule
              // and hide leading zeros.
              drawDigit(frm, c, ho.substring(0, 1), (int) hours, 10);
              break;
            case CK_HOUR1:
              drawDigit(frm, c, ho.substring(1, 2), (int) hours, 1);
              break;
            case CK_MIN10:
              drawDigit(frm, c, mi.substring(0, 1), (int) mins, 10);
              break;
            case CK_MIN1:
              drawDigit(frm, c, mi.substring(1, 2), (int) mins, 1);
              break;
            case CK_SEC10:
              drawDigit(frm, c, se.substring(0, 1), (int) secs, 10);
              break;
            case CK_SEC1:
              drawDigit(frm, c, se.substring(1, 2), (int) secs, 1);
              break;
            case CK_DAY10:
              drawDigit(frm, c, da.substring(0, 1), (int) days, 10);
              break;
            case CK_DAY1:
              drawDigit(frm, c, da.substring(1, 2), (int) days, 1);
              break;
          }
        }

      } else {// Expiration.
        // After expiry only the expiry image frames are drawn; dial and cover frames are skipped
        // too.
        for (int i = 0; i < n; i++) {
          AnimationFrame frm = getItem(i);

          switch (frm.getType()) {
            case CK_EXPIREIMG:
              drawItem(frm, c);
              break;
            default:
              break;
          }
        }
      }

    } else {// Normal
      drawTime(c);
    }
  }

  /**
   * Handles one child tag of the clock's XML and returns true when the tag is recognized. An
   * unknown tag returns false, and so does any exception while parsing, after it is logged.
   */
  @Override
  public boolean parseChild(String tag, XmlPullParser parser) {

    try {

      // <style value="24" />
      if ("style".equalsIgnoreCase(tag)) {
        // Any value other than "24", a missing one included, selects the 12-hour pattern.
        format = parser.getAttributeValue(null, "value");

        // Let's only support 12 and 24
        if ("24".equals(format)) {
          format = "HHmmss";
        } else {
          format = "hhmmss";
        }

        return true;
      }

      // <bitmap key="0" bmp="..." />
      else if ("bitmap".equalsIgnoreCase(tag)) {
        String key = parser.getAttributeValue(null, "key");
        String file = parser.getAttributeValue(null, "bmp");

        // A later tag with the same key replaces the earlier name; a missing key or bmp makes
        // Hashtable throw, which the catch below turns into false.
        bitmapNames.put(key, file);

        return true;
      }

      // <gmt value="+540" />
      else if ("gmt".equalsIgnoreCase(tag)) {
        // The value is in minutes, with the same sign convention as the device offset.
        gmtOffset = (Integer.parseInt(parser.getAttributeValue(null, "value")));
        // All three branches come to gmtOffset minus localGmtOffset, e.g. +540 against a local +60
        // gives 480, and 0 against +60 gives -60.
        if (gmtOffset > localGmtOffset) {
          offsetMinutes = gmtOffset - localGmtOffset;
        } else if (localGmtOffset > gmtOffset) {
          offsetMinutes = (localGmtOffset - gmtOffset) * (-1);
        } else {
          offsetMinutes = 0;
        }

        return true;
      }

      // <countdown expire="yyyyMMddHHmmss" />
      else if ("countdown".equalsIgnoreCase(tag)) {
        // expire is yyyyMMddHHmmss in the device's time zone; a shorter string makes substring
        // throw, which is caught below.
        String expire = parser.getAttributeValue(null, "expire");

        // Starting from the current instant leaves the milliseconds as they are, since only year
        // through second are overwritten.
        countdownExpiry = Calendar.getInstance();

        countdownExpiry.set(Calendar.YEAR, Integer.parseInt(expire
          .substring(0, 4)));

        // Calendar months are zero-based, so "03" for March becomes 2.
        countdownExpiry.set(Calendar.MONTH, Integer.parseInt(expire.substring(
          4, 6)) -
          1);
        countdownExpiry.set(Calendar.DAY_OF_MONTH, Integer.parseInt(expire
          .substring(6, 8)));

        countdownExpiry.set(Calendar.HOUR_OF_DAY, Integer.parseInt(expire
          .substring(8, 10)));
        countdownExpiry.set(Calendar.MINUTE, Integer.parseInt(expire.substring(
          10, 12)));
        countdownExpiry.set(Calendar.SECOND, Integer.parseInt(expire.substring(
          12, 14)));
        return true;
      }

      // Common frame (dial, s1, s2, cover...)
      else {
        // Any other tag is a frame only if it names a component, and its index becomes the frame
        // type.
        int idx = AppUtils.indexOf(tag, componentNames);
        if (idx >= 0) {

          AnimationFrame frm = new AnimationFrame(this, idx, parser);

          addItem(frm);

          // Only digit frames count toward the maximum size, because onStart preloads only digit
          // bitmaps at that size.
          if (idx == CK_DAY1 || idx == CK_DAY10 || idx == CK_HOUR1 || idx == CK_HOUR10 || idx == CK_MIN1 ||
              idx == CK_MIN10 || idx == CK_SEC1 || idx == CK_SEC10) {
            // Needed for image scaling.
            if (frm.getWidth() > maxWidth) {
              maxWidth = frm.getWidth();
            }
            if (frm.getHeight() > maxHeight) {
              maxHeight = frm.getHeight();
            }

          }

          return true;
        }
      }

    } catch (Exception ex) {
      Log.e("OSLW2.2.6", "SLDClock.initComponent() <" + tag + "> exception: " +
          ex.toString());
    }

    return false;
  }

}
