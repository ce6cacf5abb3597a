package com.lannoren.launcherbox;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

  private ActivityHolder act;

  FinishOnClickListener(ActivityHolder act1) {
    act = act1;
  }

  @Override
  public void onClick(DialogInterface arg0, int arg1) {
    // Ends the activity held by the holder, whatever button was pressed.
    act.activity.finish();
  }

}
