/*
 * Draws an analogue clock from dial, hour, minute and second hand frames plus a cover, rotating
 * each hand around a shared centre. The centre comes from a center tag, else from the middle of a
 * dial frame parsed while no centre was set, else from the middle of the element in onStart; -1
 * marks it unset. setScale keeps a scaled copy of the centre. An optional gmt tag shifts the shown
 * time by its difference from the device's offset, and each draw reads the time, computes hand
 * angles and draws frames in item order.
 */
package com.lannoren.launcherbox;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Calendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

public final class ClockComponent extends Screenlet {
    /**
     * Each tag's index here becomes the frame type used in draw: 0 dial, 1 hour hand, 2 minute
     * hand, 3 second hand, 4 cover.
     */
    private String[] handNames = { "dial", "hhand", "mhand", "shand", "cover" };
    private int gmtValue;
    private int gmtOffset;
    private int centerX;
    private int centerY;
    private int localGmtValue;
    private int hours;
    private int minutes;
    private int seconds;
    /**
     * -1 means no centre is known yet; every fallback below tests for a negative value.
     */
    private int scaledCenterY = -1;
    private int scaledCenterX = -1;

    public ClockComponent(String name) {
        super(name);
        // getOffset returns milliseconds, so this stores the device offset in minutes, such as 120
        // at two hours ahead of UTC, including any daylight saving in effect at construction.
        localGmtValue = gmtValue = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60;
        gmtOffset = 0;
    }

    @Override
    public final boolean setScale(float value) {
        if (super.setScale(value)) {
            // Scaled from the unscaled centre each time, so repeated calls do not compound the
            // scale.
            scaledCenterX = (int) (centerX * value);
            scaledCenterY = (int) (centerY * value);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean parseChild(String type, XmlPullParser parser) {
        try {
            if ("center".equalsIgnoreCase(type)) {
                // A center tag sets both copies to unscaled values; a missing or non-numeric
                // attribute throws, and the tag is reported as unhandled.
                centerX = scaledCenterX = Integer.parseInt(parser.getAttributeValue(null, "x"));
                centerY = scaledCenterY = Integer.parseInt(parser.getAttributeValue(null, "y"));
                return true;
            }

            if ("gmt".equalsIgnoreCase(type)) {
                gmtValue = Integer.parseInt(parser.getAttributeValue(null, "value"));
                // The configured value is read as minutes, like localGmtValue, and the three
                // branches together give gmtValue minus localGmtValue: 330 against a local 60
                // gives +270.
                if (gmtValue > localGmtValue) {
                    gmtOffset = gmtValue - localGmtValue;
                } else if (localGmtValue > gmtValue) {
                    gmtOffset = (localGmtValue - gmtValue) * -1;
                } else {
                    gmtOffset = 0;
                }
                return true;
            }

            int componentType = AppUtils.indexOf(type, handNames);
            if (componentType >= 0) {
                AnimationFrame aframe = new AnimationFrame(this, componentType, parser);
                addItem(aframe);

                // without an explicit center, rotate around the middle of the dial
                if ((componentType == 0) && ((scaledCenterX < 0) || (scaledCenterY < 0))) {
                    // Reached only while no centre is known, so a center tag parsed earlier wins
                    // and a later one overrides this. Example: a rect with left 10 and right 210
                    // gives a centre x of 110.
                    Rect dims = aframe.getRect();
                    int effectiveW = dims.right - dims.left;
                    int effectiveH = dims.bottom - dims.top;
                    centerX = scaledCenterX = dims.left + effectiveW / 2;
                    centerY = scaledCenterY = dims.top + effectiveH / 2;
                }
                return true;
            }
        } catch (Exception e) {
            AppUtils.log("ClockComponent.parseChild() <" + type + "> exception: " + e);
        }
        return false;
    }

    private void drawRotated(AnimationFrame aframe, Canvas canvas, float deg) {
        // save and restore bracket the rotation so that it does not carry over to frames drawn
        // after this one.
        canvas.save();
        // The pivot is the element's origin plus the centre; the wallpaper offsets are added only
        // when the element has no fixed position.
        if (hasFixedPosition()) {
            canvas.rotate(deg, fixedPosition.x + scaledCenterX, fixedPosition.y + scaledCenterY);
        } else {
            canvas.rotate(deg, posX + scaledCenterX + WallpaperEngine.offsetX, posY + scaledCenterY + WallpaperEngine.offsetY);
        }
        drawItem(aframe, canvas);
        canvas.restore();
    }

    @Override
    public final void onStart() {
        // Last fallback, used when neither a center tag nor a dial frame set the centre.
        if ((scaledCenterX < 0) || (scaledCenterY < 0)) {
            centerX = scaledCenterX = width / 2;
            centerY = scaledCenterY = height / 2;
        }
    }

    @Override
    public final void draw(Canvas canvas, Paint paint) {
        if (visible) {
            int count = getItemCount();
            AnimationFrame a = null;

            Calendar calendar = Calendar.getInstance();
            // The offset in minutes is added to local time, which moves the hands to the
            // configured zone.
            if (gmtOffset != 0) {
                calendar.add(Calendar.MINUTE, gmtOffset);
            }
            // HOUR runs from 0 to 11, which matches a twelve-hour dial.
            hours = calendar.get(Calendar.HOUR);
            minutes = calendar.get(Calendar.MINUTE);
            seconds = calendar.get(Calendar.SECOND);

            for (int i = 0; i < count; i++) {
                a = getItem(i);
                switch (a.getType()) {
                case 0:
                case 4: {
                    drawItem(a, canvas);
                    break;
                }
                case 1: {
                    // The hour hand turns 30 degrees per hour plus half a degree per minute, so
                    // 3:30 gives 90 + 15 = 105 degrees.
                    drawRotated(a, canvas, hours * 30.0F + minutes / 2.0F);
                    break;
                }
                case 2: {
                    // Six degrees per minute, stepping once a minute; the second hand likewise
                    // steps six degrees per second.
                    drawRotated(a, canvas, minutes * 360.0F / 60.0F);
                    break;
                }
                case 3: {
                    drawRotated(a, canvas, seconds * 360.0F / 60.0F);
                    break;
                }
                }
            }
        }
    }
}
