package com.lannoren.launcherbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * Lists the folder browser's entries in the order they are added: ".." or a path, shown by its
 * name, a folder with a trailing "/".
 */
final class FolderListAdapter extends ArrayAdapter<String> {

	FolderListAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(pos, convertView, parent);
		File file = new File(getItem(pos));
		// ".." keeps its text; other paths show only their last part, with "/" when a folder on
		// disk.
		if (!"..".equals(getItem(pos)))
			row.setText(file.getName() + (file.isDirectory() ? "/" : ""));
		return row;
	}
}
