/*
 * Finishes the activity in the given holder when any dialog button is clicked, whichever one it
 * is.
 */
package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

  private ActivityHolder act;

  FinishOnClickListener(ActivityHolder holder) {
    act = holder;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    act.activity.finish();
  }

}
