package com.lannoren.launcherbox;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * OSLWTabs' handler: a message whose type is 1003 shows a server notice (see NoticeDispatcher) on
 * the tabs, with OK / Cancel running their actions.
 */
final class NoticeHelper extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		Bundle data = msg.getData();
		if (data.getInt("type") == 1003)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(OSLWTabs.getInstance());
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.app_name);
			builder.setMessage(data.getString("txt"));
			if (data.getString("ok") != null)
				builder.setPositiveButton(data.getString("ok"), new OpenUrlClickListener(this, data.getString("oaction")));
			if (data.getString("cancel") != null)
				builder.setNegativeButton(data.getString("cancel"), new OpenUrlDialogListener(this, data.getString("caction")));
			builder.show();
		}
	}
}
