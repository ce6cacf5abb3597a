package com.lannoren.launcherbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Properties;

/**
 * One package of the catalogue (extra "lwpkey"): its preview and details from the server, Download
 * while it is not installed, Delete once it is, and Rate. Downloading needs a saved account; without
 * one the user is asked to log in (dialog 3) or sign up.
 */
public class OSLWDetail extends Activity implements View.OnClickListener
{
	Bundle extras;
	/** Set in onDestroy, so tasks posted later do nothing. */
	boolean finished = false;
	boolean networkError;
	boolean downloadFailed;
	/** Set when the download's progress dialog is cancelled; DetailDownloadTask then stops. */
	volatile boolean cancelled;
	boolean installed;
	View installedPanel;
	View downloadPanel;
	ProgressDialog progressDialog;
	ProgressDialog waitDialog;
	Hashtable loginResult;
	EditText userEdit;
	EditText passwordEdit;
	RatingBar ratingBar;
	EditText inputEdit;
	DownloadProgressHandler handler;
	/** The server's detail reply and the preview, fetched by reload(). */
	private Hashtable detailInfo;
	private Bitmap thumbnail;
	private TextView nameView;
	private TextView infoView;
	private ImageView thumbView;

	/** Sends the login and hands the reply to LoginResultTask on the UI thread. */
	Runnable loginTask = new Runnable()
	{
		public void run()
		{
			loginResult = OSLWPubStore.login(userEdit.getText().toString(), passwordEdit.getText().toString());
			runOnUiThread(new LoginResultTask(OSLWDetail.this));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WallpaperEngine.init(this);
		setContentView(R.layout.detail);
		extras = getIntent().getExtras();
		handler = new DownloadProgressHandler(this);
		thumbView = (ImageView) findViewById(R.id.thumb);
		nameView = (TextView) findViewById(R.id.name);
		infoView = (TextView) findViewById(R.id.info);
		installedPanel = findViewById(R.id.installedpanel);
		downloadPanel = findViewById(R.id.downloadpanel);
		findViewById(R.id.delete).setOnClickListener(new DetailApplyClickListener(this));
		findViewById(R.id.download).setOnClickListener(this);
		findViewById(R.id.rate).setOnClickListener(this);
		nameView.setText(extras.getString("lwpkey"));
		new Thread(null, new DetailReloadTask(this), "MagentoBackground").start();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		handler.post(new DetailRefreshTask3(this));
	}

	@Override
	protected void onDestroy()
	{
		finished = true;
		super.onDestroy();
	}

	/** Download and Rate buttons. */
	public void onClick(View v)
	{
		if (v.getId() == R.id.rate)
			showDialog(4);
		else if (AppUtils.getCredentials(this) == null)
			showDialog(2);
		else
			showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		switch (id)
		{
		case 1:
			return b.setIcon(R.drawable.icon).setMessage(R.string.store_confirmdownload)
					.setPositiveButton(R.string.ok, new DetailDownloadListener(this))
					.setNegativeButton(R.string.cancel, new DetailNoOpClickListener(this)).create();
		case 2:
			return b.setMessage(R.string.store_loginfirst)
					.setPositiveButton(R.string.store_login, new DetailShowDialogListener(this))
					.setNeutralButton(R.string.signup, new DetailRegisterListener(this))
					.setNegativeButton(R.string.cancel, new DetailNoOpClickListener2(this)).create();
		case 3:
			LoginView loginView = (LoginView) getLayoutInflater().inflate(R.layout.login, null);
			loginView.refresh();
			userEdit = (EditText) loginView.findViewById(R.id.loginuser);
			passwordEdit = (EditText) loginView.findViewById(R.id.loginpswd);
			return b.setTitle(R.string.store_login).setView(loginView)
					.setPositiveButton(R.string.ok, new StartAccessClickListener(this))
					.setNegativeButton(R.string.cancel, new DetailNoOpClickListener3(this)).create();
		default:
			View rateView = getLayoutInflater().inflate(R.layout.rate, null);
			ratingBar = (RatingBar) rateView.findViewById(R.id.ratingbar);
			inputEdit = (EditText) rateView.findViewById(R.id.comment);
			return b.setTitle(R.string.store_rate).setView(rateView)
					.setPositiveButton(R.string.ok, new ApplyInputClickListener(this))
					.setNeutralButton(R.string.store_nocomment, new ResetInputClickListener(this))
					.setNegativeButton(R.string.cancel, new DetailNoOpClickListener4(this)).create();
		}
	}

	void confirmRemove()
	{
		new AlertDialog.Builder(this).setIcon(R.drawable.warning).setTitle(R.string.warning).setMessage(R.string.store_confirmdelete)
				.setPositiveButton(R.string.ok, new DetailDeleteListener(this))
				.setNegativeButton(R.string.cancel, new DetailNoOpListener(this)).show();
	}

	/** The download's progress dialog; DownloadProgressHandler fills it, refreshState closes it. */
	void showProgress()
	{
		cancelled = false;
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setMessage(getString(R.string.saving));
		progressDialog.setOnCancelListener(new DetailCancelListener(this));
		progressDialog.show();
	}

	/** Whether the package is in oslw.list, shown as the installed or the download panel. */
	void refresh()
	{
		Properties list = AppUtils.loadProperties(WallpaperEngine.listFile);
		installed = list != null && list.containsKey(extras.getString("lwpkey"));
		installedPanel.setVisibility(installed ? View.VISIBLE : View.GONE);
		downloadPanel.setVisibility(installed ? View.GONE : View.VISIBLE);
	}

	void refreshState()
	{
		if (progressDialog != null)
			progressDialog.dismiss();
		refresh();
	}

	/** Worker: fetches the details, then the preview (the saved one when installed). */
	void reload()
	{
		String key = extras.getString("lwpkey");
		detailInfo = AppUtils.parseResponse(AppUtils.requestUrl(OSLWPubStore.STORE_URL + "lwp_phone_detail.jsp?key=" + URLEncoder.encode(key)));
		runOnUiThread(new DetailRefreshTask2(this));
		String saved = WallpaperEngine.lwpDir + "/" + key + ".p";
		try
		{
			InputStream in = AppUtils.openStream(new File(saved).exists() ? saved : (String) detailInfo.get("thumb"));
			thumbnail = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (Exception e)
		{
			AppUtils.log("OSLWDetail.reload(): no preview for " + key);
		}
		runOnUiThread(new DetailUpdateTask(this));
	}

	/** Shows the details, or closes the screen when the server did not answer. */
	static void showDetail(OSLWDetail detail)
	{
		Hashtable info = detail.detailInfo;
		if (detail.finished)
			return;
		if (info == null)
			new AlertDialog.Builder(detail).setIcon(R.drawable.warning).setTitle(R.string.warning).setMessage(R.string.neterr)
					.setCancelable(false).setPositiveButton(R.string.ok, new DetailFinishListener(detail)).show();
		else if (info.get("name") != null)
		{
			detail.nameView.setText((String) info.get("name"));
			detail.infoView.setText(detail.getString(R.string.store_detailinfo, info.get("size"), info.get("rating"), info.get("votes")));
		}
	}

	static void showThumbnail(OSLWDetail detail)
	{
		detail.thumbView.setImageBitmap(detail.thumbnail);
	}

	/** The server's text reply (n.txt) allows the install only when downloadrsp is 0. */
	static boolean checkDownload(OSLWDetail detail, String reply)
	{
		Hashtable r = AppUtils.parseResponse(reply);
		return r != null && "0".equals(r.get("downloadrsp"));
	}

	/** Sends the rating and comment ("" for none) in the background. */
	static void submitRating(OSLWDetail detail, String comment)
	{
		new Thread(null, new RateSubmitTask(detail, comment), "MagentoBackground").start();
	}

	static void cancelDownload(OSLWDetail detail)
	{
		detail.cancelled = true;
	}
}
