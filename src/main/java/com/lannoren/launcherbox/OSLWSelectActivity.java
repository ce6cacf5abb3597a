/*
 * Lets the user pick an installed activity for the wallpaper element given by the "z" intent
 * extra. onCreate only shows a prompt dialog with OK and Cancel listeners. startLoading shows a
 * cancellable spinner and starts AppListLoader on a new thread, with cancelLoading raising the
 * loadCancelled flag. fillList turns appList into AppEntry rows. A row click writes
 * "package:class" into the running service's WallpaperEngine through sendResult and finishes;
 * clearSelection writes null instead.
 */
package com.lannoren.launcherbox;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

public class OSLWSelectActivity extends ListActivity {
	/** application list, used to feed the list adapter */
	List appList = null;
	/** list adapter */
	AppListAdapter adapter = null;
	
	ProgressDialog progressDialog = null;
	/**
	 * Raised by cancelLoading and cleared again at the start of each load.
	 */
	boolean loadCancelled = false;
	
	/** which element the selected activity is for */
	private int mode = -1;
	
	/** UI updating task */
	Runnable loadTask = new AppListCompletion(this);
	
	/**
	 * send selection result to service
	 * 
	 * @param selected selected activity name
	 */
	final void sendResult(String selected)
	{
		// When no service instance exists, the selection is dropped without any message.
		OSLWService service = OSLWService.getInstance();
		if (service != null)
		{
			WallpaperEngine eng = service.getSettings();
			if (eng != null && eng.isLoaded())
			{
				// The value is written, saved and the engine closed, all only when the engine
				// reports itself loaded.
				eng.setElementText(selected, mode);
				eng.saveSettings();
				eng.close();
			}
		}
	}

	/**
	 * fills the list adapter from the loaded application list
	 */
	static void fillList(OSLWSelectActivity activity)
	{
		AppUtils.log("filling up...");
		// Each call builds a new adapter, replacing any previous one and its rows.
		activity.adapter = new AppListAdapter(activity);
		activity.setListAdapter(activity.adapter);
		// appList must be non-null and hold ResolveInfo items before this runs; the unchecked cast
		// relies on it.
		for (ResolveInfo info : (List<ResolveInfo>) activity.appList)
		{
			String label = info.loadLabel(activity.getPackageManager()).toString();
			String packageName = info.activityInfo.packageName;
			String className = info.activityInfo.name;
			Drawable icon = info.activityInfo.applicationInfo.loadIcon(activity.getPackageManager());
			activity.adapter.add(new AppEntry(label, packageName, className, icon));
		}
	}

	static void clearSelection(OSLWSelectActivity activity)
	{
		// Passes null as the element text for the current mode.
		activity.sendResult(null);
	}

	/**
	 * shows a progress dialog and loads the activities in the background
	 */
	static void startLoading(OSLWSelectActivity activity)
	{
		activity.loadCancelled = false;
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.progressDialog.setMessage(activity.getString(R.string.listapp));
		activity.progressDialog.setCancelable(true);
		activity.progressDialog.setOnCancelListener(new LoadCancelListener(activity));
		activity.progressDialog.show();
		new Thread(new AppListLoader(activity)).start();
	}

	static void cancelLoading(OSLWSelectActivity activity)
	{
		activity.loadCancelled = true;
	}
	
	/**
	 * show the selection prompt
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// With extras present but no "z" key, getInt gives 0; with no extras, mode stays -1.
			mode = bundle.getInt("z");
		}

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(this.getString(R.string.selectactivityprompt));
		dialog.setTitle(R.string.selectactivity);
		dialog.setIcon(R.drawable.option);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(android.R.string.cancel), new DismissAndFinishListener(this));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(android.R.string.ok), new ConfirmClickListener(this));
		dialog.show();
	}
	
	@Override
	public void onListItemClick(ListView listview, View view, int index, long itemid) 
	{
		AppEntry entry = (AppEntry) adapter.getItem(index);
		// For example, package "pkg" and class "pkg.Main" are sent as "pkg:pkg.Main".
		sendResult(entry.getPackageName() + ":" + entry.getClassName());
		
		this.finish();
	}
}
