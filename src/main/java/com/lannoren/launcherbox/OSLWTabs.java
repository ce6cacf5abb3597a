package com.lannoren.launcherbox;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The launcher: a tab for the installed packages (OSLWMyStore, index 0) and one for the online
 * catalogue (OSLWPubStore, index 1). Server notices are shown on it through its handler.
 */
public class OSLWTabs extends TabActivity
{
	private static OSLWTabs instance;

	NoticeHelper handler;

	static OSLWTabs getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Kept for getInstance; never cleared in this class.
		instance = this;
		handler = new NoticeHelper();
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("mystore").setIndicator(getString(R.string.home_mystore))
				.setContent(new Intent(this, OSLWMyStore.class)));
		tabHost.addTab(tabHost.newTabSpec("pubstore").setIndicator(getString(R.string.home_pubstore))
				.setContent(new Intent(this, OSLWPubStore.class)));
	}

	void showTab(int i)
	{
		// 0 is the installed packages and 1 the online catalogue, in the order the tabs are added.
		getTabHost().setCurrentTab(i);
	}
}
