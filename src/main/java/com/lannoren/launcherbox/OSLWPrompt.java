package com.lannoren.launcherbox;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Started when a package has been made current (AppUtils.applyWallpaper). Its prompt loads the
 * package into the running wallpaper (dialog 2, LwpInstaller), after which the screen closes or asks
 * to set the live wallpaper; its button opens the settings.
 */
public class OSLWPrompt extends Activity
{
	/**
	 * Dialog 2 is shown from DialogHost once the layout and the settings button are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt);
		findViewById(R.id.settings).setOnClickListener(new PromptSettingsClickListener(this));
		runOnUiThread(new DialogHost(this));
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Every id gets this same dialog, and building it starts LwpInstaller; it can't be
		// cancelled while the package loads.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.home_applying));
		dialog.setCancelable(false);
		new Thread(new LwpInstaller(this, dialog)).start();
		return dialog;
	}
}
