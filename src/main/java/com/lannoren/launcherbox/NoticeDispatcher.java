/*
 * Decides whether to show a notice by comparing its version with one stored in a file, then posts
 * the notice text, button labels and button actions to the tabs activity's handler. Each button
 * argument is split at ';' into a label and an action. The passed version is written back every
 * time, so a notice shows once per version unless overwriteVersion is 1. runAction later opens a
 * web address or starts an intent named by such an action.
 */
package com.lannoren.launcherbox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

/**
 * Asks OSLWTabs to show an OK/Cancel notice when the notice version differs
 * from the saved one, and runs the actions attached to such notices.
 */
@SuppressWarnings("nls")
public final class NoticeDispatcher {

  /**
   * Stays at its previous value, zero at first, when the file cannot be read or parsed.
   */
  private int savedVersion;

  public void showNotice(String message, String okArg, String cancelArg,
    int version, int overwriteVersion) {

    try {
      savedVersion =
        Integer.parseInt(AppUtils.readFile(WallpaperEngine.bidFile));
    } catch (Exception e) {
    }

    if (overwriteVersion == 1 || version != savedVersion) {

      String okAction = secondSegment(okArg);
      String cancelAction = secondSegment(cancelArg);
      String okMessage = firstSegment(okArg);
      String cancelMessage = firstSegment(cancelArg);

      OSLWTabs act = OSLWTabs.getInstance();
      Message m = act.handler.obtainMessage();
      Bundle bdl = new Bundle();
      bdl.putInt("type", 1003);
      bdl.putString("txt", message);
      bdl.putString("ok", okMessage);
      bdl.putString("oaction", okAction);
      bdl.putString("cancel", cancelMessage);
      bdl.putString("caction", cancelAction);
      m.setData(bdl);
      act.handler.sendMessage(m);


    }

    savedVersion = version;
    AppUtils.writeFile(WallpaperEngine.bidFile, String.valueOf(savedVersion));
  }

  /**
   * Returns the text before the first ';', or the whole value when there is none or it starts with
   * ';', e.g. "Open;iACTION" gives "Open".
   */
  private static String firstSegment(String value) {
    if (value == null || value.length() == 0) {
      return null;
    } else {

      int idx = value.indexOf(";");
      if (idx > 0) {
        return value.substring(0, idx);
      } else {
        return value;
      }
    }
  }

  /**
   * Returns the text between the first and second ';', or null when there are fewer than two
   * parts, e.g. "Open;wpage" gives "wpage" and "Open;" gives null.
   */
  private static String secondSegment(String value) {
    if (value == null || value.length() == 0) {
      return null;
    } else {
      String[] arr = value.split(";");
      if (arr.length < 2) {
        return null;
      } else {
        return arr[1];
      }
    }
  }

  /**
   * The first character picks the kind, 'w' to view the rest as a URI or 'i' to start an intent
   * whose action is the rest; any other character does nothing, and a failed launch is ignored.
   * value must not be empty.
   */
  public static void runAction(Context ctx, String value) {

    String target = value.substring(1);
    switch (value.charAt(0)) {
      case 'w':// Web_page
        try {
          Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
          ctx.startActivity(myIntent);
        } catch (Exception e) {
          return;
        }
        break;
      case 'i':// Intent
        try {
          Intent myIntent = new Intent(target);
          ctx.startActivity(myIntent);
        } catch (Exception e) {
          return;
        }
        break;
    }
  }

}
