/*
 * Opens the color tool when a preview element is selected: it hides the other panels, selects and
 * refreshes the tools, and shows the color panel and its help. With no selection it only warns the
 * user to select an element first.
 */
package com.lannoren.launcherbox;

import android.view.View;

final class ColorHelpClickListener implements View.OnClickListener {

  private OSLWPreview pviewer;

  ColorHelpClickListener(OSLWPreview pviewer1) {
    pviewer = pviewer1;
  }

  @Override
  public void onClick(View v) {

    if (pviewer.previewView.getSelectedIndex() >= 0) {
      pviewer.hidePanels();
      pviewer.selectTool(pviewer.colorTool);
      pviewer.updateTools();
      pviewer.colorPanel.setVisibility(View.VISIBLE);
      pviewer.panelHeight = pviewer.colorPanel.getHeight();
      pviewer.showHelp(R.string.help_color_title, R.string.help_color_text, R.drawable.color);
    } else {
      AppUtils.showAlert(pviewer, pviewer.getString(R.string.warning), R.drawable.warning,
          pviewer.getString(R.string.help_select_first));
    }

  }

}
