package com.lannoren.launcherbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Body of the login dialog (layout login): the user name and password fields. refresh() fills
 * them with the saved account, if there is one.
 */
public class LoginView extends LinearLayout
{
	public LoginView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	void refresh()
	{
		String[] account = AppUtils.getCredentials(getContext());
		if (account != null)
		{
			((EditText) findViewById(R.id.loginuser)).setText(account[0]);
			((EditText) findViewById(R.id.loginpswd)).setText(account[1]);
		}
	}
}
