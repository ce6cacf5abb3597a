/*
 * Loads the activity's app list only while it is still null, so an existing list is reused, then
 * posts the activity's loadTask to its UI thread.
 */
package com.lannoren.launcherbox;

final class AppListLoader implements Runnable {

  private OSLWSelectActivity act;

  AppListLoader(OSLWSelectActivity activity) {
    act = activity;
  }

  @Override
  public void run() {

    AppUtils.log("listing app...");

    if (act.appList == null) {
      /*
       * List all applications available on the phone.
       */
      act.appList = AppUtils.loadAppList(act);
    }

    act.runOnUiThread(act.loadTask);

  }

}
