package com.lannoren.launcherbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists launcher activities as their label with the application icon on the left.
 */
final class AppListAdapter extends ArrayAdapter<AppEntry> {

	AppListAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(pos, convertView, parent);
		Drawable icon = getItem(pos).getIcon();
		// Icons come in many sizes, so each is shown at 48dp.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		// setCompoundDrawables draws nothing without bounds; the same icon object is resized on
		// each call.
		icon.setBounds(0, 0, size, size);
		row.setCompoundDrawables(icon, null, null, null);
		return row;
	}
}
