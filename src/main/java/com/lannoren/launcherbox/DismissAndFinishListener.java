/*
 * Handles a dialog button by dismissing the dialog, clearing the select activity's selection, and
 * then finishing that activity, in that order.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class DismissAndFinishListener implements DialogInterface.OnClickListener {

  private OSLWSelectActivity act;

  DismissAndFinishListener(OSLWSelectActivity activity) {
    act = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();
    // Clears and saves the element's shortcut before finishing.
    OSLWSelectActivity.clearSelection(act);
    act.finish();
  }

}
