/*
 * File browser that starts in the directory named by the "current" extra, which must be present.
 * openPath lists a directory's children sorted by FolderFirstFileComparator, adding ".." except at
 * the external-storage root. Files are opened through an ACTION_VIEW intent, with a toast if that
 * fails. entries mirrors the adapter rows index for index, so onListItemClick maps a clicked
 * position back to a path string.
 */
package com.lannoren.launcherbox;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OSLWSelectFolder extends ListActivity {

	/**
	 * Holds the path strings in the same order as the adapter rows; onListItemClick looks up the
	 * clicked index here.
	 */
	private List entries = new ArrayList();
	
	private File currentDir = null;
	
	// entries are listed with absolute paths
	private final AnchorMode viewMode = AnchorMode.ABSOLUTE;

	/**
	 * for this file, if it is direcotry, then open it's content
	 * if it is file, then try to use viewer application to view it
	 * 
	 * @param file file to open
	 */
	private void openPath(File file)
	{
		if (file.isDirectory()) 
		{
			currentDir = file;
			// listFiles returns null for an unreadable directory, which is then shown empty.
			File[] children = file.listFiles();
			if (children == null)
				children = new File[0];
			// Cleared only after currentDir is updated, so the list and the title always describe
			// the same directory.
			entries.clear();
			
			try 
			{
				// A short pause before rebuilding the list; an interruption is only printed and
				// listing continues.
				Thread.sleep(10);
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			FolderListAdapter fileList =	new FolderListAdapter(this);

			/* auto add '..' */
			if (!currentDir.getAbsolutePath().equals(
					Environment.getExternalStorageDirectory().getAbsolutePath())) 
			{
				entries.add("..");
				fileList.add("..");
			}
			
			Arrays.sort(children, new FolderFirstFileComparator(this));
			switch (viewMode)
			{
			case ABSOLUTE:
				for (File f : children) 
				{
					entries.add(f.getPath());
                    fileList.add(f.getPath());
				}
				break;
			case RELATIVE: 
	  	        int currentPathStringLenght = currentDir.getAbsolutePath().length();
	  			for (File f : children) 
	  			{
	  				entries.add(f.getAbsolutePath().substring(currentPathStringLenght));
                    fileList.add(f.getAbsolutePath().substring(currentPathStringLenght));
	  			}
	  			break;
			}
			this.setListAdapter(fileList);
		} 
		else 
		{
			try 
			{
				String fileName = file.getAbsolutePath().toLowerCase();

				// Show the Intent
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// A file: URI is sent with no MIME type; any exception, such as no matching
				// viewer, ends in the toast.
				Uri data = Uri.fromFile(file);
				intent.setData(data);
				startActivity(intent);

			} 
			catch (Exception e) 
			{
				Toast.makeText(this, R.string.noviewer, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfolder);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			currentDir = new File(bundle.getString("current"));
		}

		openPath(currentDir);
		this.setTitle(currentDir.getAbsolutePath());
	}
	

	@Override
	protected void onListItemClick(ListView listview, View view, int index, long id) 
	{
		String selected = (String) entries.get(index);
		AppUtils.log("position: " + index + "=" + selected);
		
		// openPath never adds ".", so this branch only reloads the current directory if such an
		// entry appears.
		if (selected.equals(".")) 
		{
			openPath(currentDir);
		} 
		else if (selected.equals("..")) 
		{
			// getParent is null at the filesystem root, so "..", when shown there, does nothing.
			if (currentDir.getParent() != null) 
			{
				openPath(currentDir.getParentFile());
			}
		} 
		else 
		{
			File clickedFile = null;
			
			switch (viewMode)
			{
			case ABSOLUTE: 
				clickedFile = new File((String) entries.get(index));
				break;
			case RELATIVE: 
				clickedFile = new File(currentDir.getAbsolutePath() + (String) entries.get(index));
				break;
			}

			AppUtils.log("clickedFile=" + clickedFile);
			if (clickedFile != null)
				openPath(clickedFile);
		}
		
		// The title is refreshed after every click, even when a file was handed to a viewer and
		// the directory did not change.
		this.setTitle(currentDir.getAbsolutePath());
	}
}
