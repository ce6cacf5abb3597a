/*
 * Draws a date face from layered frames. Parsing collects bitmap files keyed by digit or by a
 * short weekday or month name, creates one frame per recognised component tag, and tracks the
 * largest digit frame size. onStart then preloads the digit bitmaps at that shared size and the
 * weekday and month bitmaps at their own frames' sizes, so it needs parsing to have finished
 * first. Each draw reads the current date and splits day and year into digit strings. It then
 * swaps each digit or name frame's bitmap before drawing it, while dial and cover frames are drawn
 * unchanged.
 */
package com.lannoren.launcherbox;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public final class CalendarElement extends Screenlet {
    /**
     * Each tag's index in this array becomes the frame type that draw switches on: 0 dial, 1
     * weekday, 2 month, 3 and 4 day tens and ones, 5 to 8 year thousands down to ones, 9 cover.
     * Reordering the array changes every type number used below.
     */
    private String[] componentKeys = { "dial", "dayofweek", "month", "dayofmonth10", "dayofmonth1", "year1000", "year100", "year10", "year1",
            "cover" };
    /**
     * Maps a bitmap key such as "7", "mon" or "dec" to the file named in its bmp attribute; a
     * repeated key keeps the last file given.
     */
    private Hashtable bitmapMap = new Hashtable();
    /**
     * Keyed by the Calendar day constant as a string, so Calendar.SUNDAY gives "1" and maps to
     * "sun"; the values are themselves keys into bitmapMap.
     */
    private Hashtable weekdayNames = new Hashtable();
    /**
     * Keyed by the zero-based Calendar month as a string, so "0" maps to "jan" and "11" to "dec".
     */
    private Hashtable monthNames = new Hashtable();
    private String weekdayName;
    private String monthName;
    private int dayOfMonth;
    /**
     * The digit strings are recomputed on every draw and serve both as bitmapMap keys and in the
     * leading-zero test in drawDigit.
     */
    private String dayTens;
    private String dayOnes;
    private int year;
    private String yearThousands;
    private String yearHundreds;
    private String yearTens;
    private String yearOnes;
    /**
     * Largest width and height over all digit frames (types 3 to 8), starting from 0; every digit
     * bitmap is loaded at this one size.
     */
    private int maxWidth;
    private int maxHeight;

    public CalendarElement(String name) {
        super(name);
        weekdayNames.put(String.valueOf(Calendar.SUNDAY), "sun");
        weekdayNames.put(String.valueOf(Calendar.MONDAY), "mon");
        weekdayNames.put(String.valueOf(Calendar.TUESDAY), "tue");
        weekdayNames.put(String.valueOf(Calendar.WEDNESDAY), "wed");
        weekdayNames.put(String.valueOf(Calendar.THURSDAY), "thu");
        weekdayNames.put(String.valueOf(Calendar.FRIDAY), "fri");
        weekdayNames.put(String.valueOf(Calendar.SATURDAY), "sat");
        monthNames.put(String.valueOf(Calendar.JANUARY), "jan");
        monthNames.put(String.valueOf(Calendar.FEBRUARY), "feb");
        monthNames.put(String.valueOf(Calendar.MARCH), "mar");
        monthNames.put(String.valueOf(Calendar.APRIL), "apr");
        monthNames.put(String.valueOf(Calendar.MAY), "may");
        monthNames.put(String.valueOf(Calendar.JUNE), "jun");
        monthNames.put(String.valueOf(Calendar.JULY), "jul");
        monthNames.put(String.valueOf(Calendar.AUGUST), "aug");
        monthNames.put(String.valueOf(Calendar.SEPTEMBER), "sep");
        monthNames.put(String.valueOf(Calendar.OCTOBER), "oct");
        monthNames.put(String.valueOf(Calendar.NOVEMBER), "nov");
        monthNames.put(String.valueOf(Calendar.DECEMBER), "dec");
    }

    @Override
    public final boolean parseChild(String type, XmlPullParser parser) {
        try {
            // A bitmap tag only registers a key-to-file pair; no frame is created for it.
            if ("bitmap".equalsIgnoreCase(type)) {
                String key = parser.getAttributeValue(null, "key");
                String file = parser.getAttributeValue(null, "bmp");
                // A missing key or bmp attribute makes the Hashtable throw NullPointerException,
                // which the catch logs before the method returns false.
                bitmapMap.put(key, file);
                return true;
            }
            // A negative index means the tag is neither a bitmap nor a component, so control falls
            // through and false is returned.
            int componentType = AppUtils.indexOf(type, componentKeys);
            if (componentType >= 0) {
                AnimationFrame aframe = new AnimationFrame(this, componentType, parser);
                addItem(aframe);
                // digit components share the largest digit size
                if ((componentType == 3)
                        || (componentType == 4)
                        || (componentType == 8)
                        || (componentType == 7)
                        || (componentType == 6)
                        || (componentType == 5)) {
                    // Example: digit frames of 20x30 and 24x28 leave maxWidth 24 and maxHeight 30.
                    if (aframe.getWidth() > maxWidth) {
                        maxWidth = aframe.getWidth();
                    } // if
                    if (aframe.getHeight() > maxHeight) {
                        maxHeight = aframe.getHeight();
                    } // if
                } // if
                return true;
            } // if
        } catch (Exception e) {
            // Any failure while parsing the tag, including one thrown by the frame constructor, is
            // logged and reported as unhandled.
            Log.e("OSLW2.2.6", "SLCalendar.initComponent() <" + type + "> exception: " + e.toString());
        } // catch
        return false;
    }

    @Override
    public final void onStart() {
        // load the component bitmaps
        for (int i = 0; i < 10; i++) {
            // Digit keys are the strings "0" to "9"; a digit with no bitmap tag is skipped.
            String key = (String) bitmapMap.get(String.valueOf(i));
            if (key != null) {
                getHost().getDrawableStore().loadBitmap(key, maxWidth, maxHeight);
            } // if
        } // for

        // weekday names
        AnimationFrame a = null;
        // Weekday bitmaps are loaded at the size of the frame that findItem(1) returns, not at the
        // shared digit size.
        a = this.findItem(1);
        // Iterates the name strings stored as the map's values; each is looked up in bitmapMap to
        // get its file.
        Enumeration e = weekdayNames.elements();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (key != null) {
                key = (String) bitmapMap.get(key);
                if (key != null) {
                    getHost().getDrawableStore().loadBitmap(key, a.getWidth(), a.getHeight());
                } // if
            } // if
        } // while

        // month names
        a = this.findItem(2);
        // Month bitmaps likewise take the size of the frame that findItem(2) returns.
        e = monthNames.elements();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (key != null) {
                key = (String) bitmapMap.get(key);
                if (key != null) {
                    getHost().getDrawableStore().loadBitmap(key, a.getWidth(), a.getHeight());
                } // if
            } // if
        } // while
    }

    @Override
    public final void draw(Canvas c, Paint p) {
        // While the element is hidden, nothing is recomputed or drawn.
        if (visible) {
            int count = getItemCount();
            AnimationFrame a = null;

            // update weekday, month, day, year
            Calendar calendar = Calendar.getInstance();
            // A fresh Calendar is read on every draw, so the face follows the current local date
            // without any timer of its own.
            int calendarWeekday = calendar.get(Calendar.DAY_OF_WEEK);
            this.weekdayName = (String) weekdayNames.get(String.valueOf(calendarWeekday));
            int calendarMonth = calendar.get(Calendar.MONTH);
            this.monthName = (String) monthNames.get(String.valueOf(calendarMonth));
            this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            this.year = calendar.get(Calendar.YEAR);

            // Example: the 7th gives "0" and "7", and the 25th gives "2" and "5".
            if (dayOfMonth < 10) {
                dayTens = "0";
                dayOnes = String.valueOf(this.dayOfMonth);
            } else {
                dayTens = String.valueOf(this.dayOfMonth / 10);
                this.dayOnes = String.valueOf(this.dayOfMonth % 10);
            }

            // Each year digit is one character of the decimal year, so at least four characters
            // are expected; 2031 gives "2", "0", "3" and "1".
            String yearStr = String.valueOf(year);
            this.yearThousands = yearStr.substring(0, 1);
            this.yearHundreds = yearStr.substring(1, 2);
            this.yearTens = yearStr.substring(2, 3);
            this.yearOnes = yearStr.substring(3, 4);

            // draw the frames
            for (int i = 0; i < count; i++) {
                // Frames are drawn in item index order, so later frames paint over earlier ones.
                a = this.getItem(i);
                int componentType = a.getType();

                switch (componentType) {
                case 0:
                case 9: {
                    this.drawItem(a, c);
                    break;
                } // dial, cover

                // day of week
                case 1: {
                    // A name passes value 1 and place value 0, so the test in drawDigit always
                    // lets it be drawn.
                    drawDigit(a, c, this.weekdayName, 1, 0);
                    break;
                } // day of week

                // month
                case 2: {
                    this.drawDigit(a, c, this.monthName, 1, 0);
                    break;
                } // month

                // day of month
                case 3: {
                    // Passing the whole day lets drawDigit hide a leading zero. Day 7 has tens "0"
                    // and 7 does not exceed 10, so the frame is skipped unless showzero is "1".
                    this.drawDigit(a, c, this.dayTens, this.dayOfMonth, 10);
                    break;
                } // dayofmonth 10s

                case 4: {
                    // For day 10 the ones digit is "0", but 10 exceeds 1, so the frame is still
                    // drawn.
                    this.drawDigit(a, c, this.dayOnes, this.dayOfMonth, 1);
                    break;
                } // dayofmonth 1s

                // year
                case 5: {
                    // The year digits use the same test: for 2031 the hundreds "0" is drawn
                    // because 2031 exceeds 100.
                    this.drawDigit(a, c, this.yearThousands, this.year, 1000);
                    break;
                } // year 1000s

                case 6: {
                    this.drawDigit(a, c, this.yearHundreds, this.year, 100);
                    break;
                } // year 100s
                case 7: {
                    this.drawDigit(a, c, this.yearTens, this.year, 10);
                    break;
                } // year 10s
                case 8: {
                    this.drawDigit(a, c, this.yearOnes, this.year, 1);
                    break;
                } // year 1s
                } // switch
            } // for
        } // if
    }

    /**
     * Draws the frame with the bitmap keyed by valueAsString, skipping only a leading zero: the
     * string is "0", showzero is not "1", and value does not exceed placeValue.
     */
    private void drawDigit(AnimationFrame a, Canvas c, String valueAsString, int value, int placeValue) {
        if (!"0".equalsIgnoreCase(valueAsString) || "1".equalsIgnoreCase(a.getAttribute("showzero"))
                || value > placeValue) {
            // The bitmap is set on the frame at every call, so the frame shows whichever value was
            // last assigned to it.
            a.setBitmap(host.getDrawableStore().getBitmap((String) bitmapMap.get(valueAsString)));
            this.drawItem(a, c);
        } // if
    }
}
