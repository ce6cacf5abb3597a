/*
 * Sign-up form: onCreate binds the form views, limits the username to 20 characters plus a
 * UsernameFilter, and presets the birthday picker. performSignup checks the trimmed fields one by
 * one and stops at the first failure, leaving a localized message in errorMessage. If every check
 * passes, it posts nine form pairs over HTTPS and stores the parsed reply in response. Whatever
 * happens, including an exception from the post, it then hands uiUpdateTask to runOnUiThread, so
 * it can be called off the UI thread.
 */
package com.lannoren.launcherbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class OSLWRegister extends Activity
{
	EditText usernameField;
	EditText passwordField;
	EditText confirmPasswordField;
	RadioGroup genderGroup;
	RadioButton maleButton;
	private RadioButton femaleButton;
	EditText emailField;
	EditText confirmEmailField;
	DatePicker birthdayPicker;
	private Button signupButton;
	private Button cancelButton;
	ProgressDialog progressDialog = null;
	/**
	 * Set only when the request is actually sent, so a failed validation leaves the reply from an
	 * earlier attempt in place.
	 */
	Hashtable response;
	/**
	 * Stays empty when every check passes; otherwise holds the message of the first check that
	 * failed.
	 */
	String errorMessage = "";

	Runnable signupTask = new SignupTask(this);

	Runnable uiUpdateTask = new ActivityHolder(this);

	/**
	 * validates the form and posts the sign-up request;
	 * the UI update task is always run afterwards
	 */
	static void performSignup(OSLWRegister register)
	{
		try
		{
			// Cleared first so an error from a previous attempt is not reported again.
			register.errorMessage = "";
			String username = filter(register.usernameField);
			// Example: "abc" has length 3, sets signuperr1 and returns, and the finally block
			// still runs the UI update.
			if (username.length() < 4)
			{
				register.errorMessage = register.getString(R.string.signuperr1);
				return;
			}
			String password = filter(register.passwordField);
			String password2 = filter(register.confirmPasswordField);
			// Equality is checked before length, so two different short passwords report the
			// mismatch rather than the length.
			if (!password.equals(password2))
			{
				register.errorMessage = register.getString(R.string.signuperr2);
				return;
			}
			if (password.length() < 4)
			{
				register.errorMessage = register.getString(R.string.signuperr3);
				return;
			}
			String email = filter(register.emailField);
			if (!email.equals(filter(register.confirmEmailField)))
			{
				register.errorMessage = register.getString(R.string.signuperr4);
				return;
			}
			// Two empty addresses pass the equality check above and are rejected only here.
			if (email.length() == 0)
			{
				register.errorMessage = register.getString(R.string.signuperr5);
				return;
			}
			// Any checked id other than the male button, including no selection (-1), is sent as
			// "f".
			String gender = register.genderGroup.getCheckedRadioButtonId() == register.maleButton.getId() ? "m" : "f";
			// The capacity of 2 is only an initial size; the list grows to hold all nine pairs.
			List params = new ArrayList(2);
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password1", password));
			params.add(new BasicNameValuePair("password2", password2));
			params.add(new BasicNameValuePair("country", Locale.getDefault().getCountry()));
			params.add(new BasicNameValuePair("gender", gender));
			params.add(new BasicNameValuePair("birthday_day", String.valueOf(register.birthdayPicker.getDayOfMonth())));
			// DatePicker months are zero-based, so the sixth month (index 5) is sent as 6.
			params.add(new BasicNameValuePair("birthday_mon", String.valueOf(register.birthdayPicker.getMonth() + 1)));
			params.add(new BasicNameValuePair("birthday_yr", String.valueOf(register.birthdayPicker.getYear())));
			register.response = AppUtils.parseResponse(AppUtils.httpPost("https://www.lwp-signup.example/lwp_phone_signup.jsp", params));
		}
		finally
		{
			// Runs on every early return and on any exception, so the UI is always updated once
			// per call.
			register.runOnUiThread(register.uiUpdateTask);
		}
	}

	/**
	 * Returns the field text with leading and trailing whitespace trimmed; a null text becomes an
	 * empty string.
	 */
	static String filter(EditText field)
	{
		String text = field.getText().toString();
		if (text == null)
			text = "";
		text = text.trim();
		return text;
	}
	
	
	public final void showMessage(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.setIcon(R.drawable.warning).
												setTitle(R.string.attention).
												setMessage(message).
												setPositiveButton("OK", null).
												create();
		dialog.show();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// The LengthFilter runs first and caps input at 20 characters before UsernameFilter sees
		// it.
		InputFilter[] filterArray = {new InputFilter.LengthFilter(20), new UsernameFilter(this)};
		usernameField = (EditText) findViewById(R.id.loginuser);
		usernameField.setFilters(filterArray);
		passwordField = (EditText) findViewById(R.id.loginpswd);
		confirmPasswordField = (EditText) findViewById(R.id.loginpswd2);
		emailField = (EditText) findViewById(R.id.email);
		confirmEmailField = (EditText) findViewById(R.id.email2);
		genderGroup = (RadioGroup) findViewById(R.id.gender);
		maleButton = (RadioButton) findViewById(R.id.male);
		femaleButton = (RadioButton) findViewById(R.id.female);
		birthdayPicker = (DatePicker) findViewById(R.id.pickdob);
		// The month argument is zero-based, so 6 selects the seventh month.
		birthdayPicker.updateDate(1990, 6, 15);
		signupButton = (Button) findViewById(R.id.signup);
		cancelButton = (Button) findViewById(R.id.cancel);
		signupButton.setOnClickListener(new SignupClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}
}
