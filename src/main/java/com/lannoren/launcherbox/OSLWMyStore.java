package com.lannoren.launcherbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The installed packages (oslw.list). A long press opens the menu of the package: apply, delete
 * (dialog 0) or save it under a new name (dialog 1). An empty list offers the catalogue tab
 * (dialog 2).
 */
public class OSLWMyStore extends ListActivity
{
	StoreAdapter adapter;
	String selectedKey;
	String selectedName;
	View saveAsView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WallpaperEngine.init(this);
		adapter = new StoreAdapter(this);
		adapter.setActive(true);
		setListAdapter(adapter);
		getListView().setOnItemLongClickListener(new StoreItemLongClickListener(this));
		registerForContextMenu(getListView());
		saveAsView = getLayoutInflater().inflate(R.layout.saveas, null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		adapter.reload();
		if (adapter.getCount() == 0)
			showDialog(2);
	}

	@Override
	protected void onDestroy()
	{
		adapter.setActive(false);
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.setHeaderTitle(selectedName);
		menu.add(0, 2, 0, R.string.home_apply);
		menu.add(0, 0, 1, R.string.home_delete);
		menu.add(0, 1, 2, R.string.home_saveas);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// the delete and save-as items open the dialog of their id
		if (item.getItemId() == 2)
			AppUtils.applyWallpaper(this, selectedKey);
		else
			showDialog(item.getItemId());
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
		case 0:
			builder.setIcon(R.drawable.warning).setTitle(R.string.warning).setMessage(R.string.home_deleteconfirm)
					.setPositiveButton(R.string.ok, new StoreDeleteListener(this))
					.setNegativeButton(R.string.cancel, new StoreNoOpListener(this));
			break;
		case 1:
			builder.setIcon(R.drawable.icon).setTitle(R.string.home_saveas).setView(saveAsView)
					.setPositiveButton(R.string.ok, new StoreResetListener(this))
					.setNegativeButton(R.string.cancel, new StoreClearTextListener(this));
			break;
		default:
			builder.setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage(R.string.home_empty)
					.setPositiveButton(R.string.ok, new StoreTabSwitchListener(this))
					.setNegativeButton(R.string.cancel, new StoreNoOpListener(this));
		}
		return builder.create();
	}

	/**
	 * Copies the selected package (archive, preview, unpacked folder and settings) under a key made
	 * from the typed name and lists it with that name.
	 */
	void saveAs()
	{
		String name = ((EditText) saveAsView.findViewById(R.id.saveastext)).getText().toString().trim();
		String key = name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
		Properties list = AppUtils.loadProperties(WallpaperEngine.listFile);
		if (name.length() == 0 || list.containsKey(key) || list.containsValue(name))
		{
			AppUtils.showAlert(this, getString(R.string.warning), R.drawable.warning,
					getString(name.length() == 0 ? R.string.home_saveasempty : R.string.home_saveastaken));
			return;
		}
		try
		{
			copy(new File(WallpaperEngine.lwpDir + "/" + selectedKey), new File(WallpaperEngine.lwpDir + "/" + key));
			copy(new File(WallpaperEngine.lwpDir + "/" + selectedKey + ".p"), new File(WallpaperEngine.lwpDir + "/" + key + ".p"));
			copy(new File(WallpaperEngine.privateLwpDir + "/" + selectedKey), new File(WallpaperEngine.privateLwpDir + "/" + key));
			copy(new File(WallpaperEngine.modDir + "/" + selectedKey), new File(WallpaperEngine.modDir + "/" + key));
			list.setProperty(key, name);
			OutputStream out = new FileOutputStream(WallpaperEngine.listFile);
			list.store(out, null);
			out.close();
		}
		catch (IOException e)
		{
			AppUtils.showAlert(this, getString(R.string.warning), R.drawable.warning, getString(R.string.savefail));
		}
		adapter.reload();
	}

	/** A missing source (no preview, settings or unpacked copy yet) copies nothing. */
	private static void copy(File src, File dest) throws IOException
	{
		if (src.isDirectory())
		{
			dest.mkdirs();
			for (File f : src.listFiles())
				copy(f, new File(dest, f.getName()));
		}
		else if (src.exists())
		{
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);
			AppUtils.copy(in, out);
			in.close();
			out.close();
		}
	}
}
