/*
 * Selects the shortcut tool and shows its help when a preview element is selected, and otherwise
 * warns to select one first; unlike the color and pin handlers, it neither hides nor shows any
 * panel.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class ShortcutHelpClickListener implements View.OnClickListener {

  private OSLWPreview pviewer;

  ShortcutHelpClickListener(OSLWPreview pviewer1) {
    pviewer = pviewer1;
  }

  @Override
  public void onClick(View v) {

    if (pviewer.previewView.getSelectedIndex() >= 0) {
      pviewer.selectTool(pviewer.shortcutTool);
      pviewer.updateTools();
      pviewer.showHelp(R.string.help_shortcut_title, R.string.help_shortcut_text, R.drawable.shortcut);
    } else {
      AppUtils.showAlert(pviewer, pviewer.getString(R.string.warning), R.drawable.warning,
          pviewer.getString(R.string.help_select_first));
    }

  }

}
