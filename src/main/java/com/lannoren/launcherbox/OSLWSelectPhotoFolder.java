/*
 * Lets the user tick photo folders found by a background scan and return them to the caller.
 * startScan shows a cancellable horizontal progress dialog and runs LoadPhotoFoldersTask on a new
 * thread, with cancelScan raising scanCancelled. A row click toggles a PhotoFolder's selected
 * flag. finishSelection either warns about an empty list or an empty selection, or returns the
 * selected paths in the "current" extra with RESULT_OK.
 */
package com.lannoren.launcherbox;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Vector;

public class OSLWSelectPhotoFolder extends ListActivity {
	Vector photoItems;
	
	PhotoFolderAdapter photoAdapter = null;
	static ArrayList photoList;
	
	ProgressDialog progressDialog = null;
	boolean scanCancelled = false;

	/**
	 * returns the selected folders, one per line, or warns if none is selected
	 */
	static void finishSelection(OSLWSelectPhotoFolder folder)
	{
		// Walks every adapter row and joins the selected paths with newlines, for example "/a" and
		// "/b" give "/a\n/b".
		int count = folder.photoAdapter.getCount();
		String paths = "";
		int selectedCount = 0;
		for (int i = 0; i < count; i++)
		{
			if (((PhotoFolder) folder.photoAdapter.getItem(i)).getSelected())
			{
				// A separator is added only once paths is non-empty, so there is no leading or
				// trailing newline.
				String prefix = paths.length() > 0 ? paths + "\n" : paths;
				paths = prefix + ((PhotoFolder) folder.photoAdapter.getItem(i)).getPath();
				selectedCount++;
			}
		}
		// An empty list is reported before an empty selection, since with no rows selectedCount is
		// also 0.
		if (count == 0)
		{
			AppUtils.showAlert(folder, folder.getString(R.string.warning), R.drawable.warning,
					folder.getString(R.string.photo_empty_warn));
		}
		else if (selectedCount == 0)
		{
			AppUtils.showAlert(folder, folder.getString(R.string.warning), R.drawable.warning,
					folder.getString(R.string.photo_noselect_warn));
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("current", paths);
			folder.setResult(RESULT_OK, intent);
			folder.finish();
		}
	}
	
	/**
	 * start to scan photo folders in the background
	 */
	final void startScan()
	{
		// Reset on every scan so a cancel from an earlier scan does not stop this one.
		scanCancelled = false;
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(this.getString(R.string.scanphoto));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new FolderCancelListener(this));
		progressDialog.show();
		new Thread(new LoadPhotoFoldersTask(this)).start();
	}

	static void cancelScan(OSLWSelectPhotoFolder folder)
	{
		folder.scanCancelled = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfolder);
		
		Button doneBtn = (Button)findViewById(R.id.done);
		doneBtn.setOnClickListener(new RefreshFoldersClickListener(this));
		
		Button rescanBtn = (Button)findViewById(R.id.rescan);
		rescanBtn.setOnClickListener(new ClearFoldersClickListener(this));

		photoAdapter = new PhotoFolderAdapter(this);
		this.setListAdapter(photoAdapter);

		startScan();
	}
	
	@Override
	public void onListItemClick(ListView listview, View view, int index, long itemid) 
	{
		// Flips the row's selected flag; notifyDataSetChanged then redraws the list.
		boolean selected = !(((PhotoFolder) photoAdapter.getItem(index)).getSelected());
		((PhotoFolder) photoAdapter.getItem(index)).setSelected(selected);
		photoAdapter.notifyDataSetChanged();
	}
}
