package com.lannoren.launcherbox;

import android.graphics.drawable.Drawable;

/**
 * One launcher activity offered by the activity picker; the list shows its label and icon.
 */
final class AppEntry {
	private String label;
	private String packageName;
	private String className;
	private Drawable icon;

	AppEntry(String label, String packageName, String className, Drawable icon) {
		this.label = label;
		this.packageName = packageName;
		this.className = className;
		this.icon = icon;
	}

	String getPackageName() {
		return packageName;
	}

	String getClassName() {
		return className;
	}

	Drawable getIcon() {
		return icon;
	}

	/**
	 * ArrayAdapter shows toString in each row, so the label is what the list displays.
	 */
	public String toString() {
		return label;
	}
}
