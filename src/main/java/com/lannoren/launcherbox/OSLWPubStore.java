package com.lannoren.launcherbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.http.message.BasicNameValuePair;

/**
 * The online catalogue. It lists the installed packages until the user logs in (dialog 3); then one
 * page of the server's packages for a category or a search, with thumbnails loaded in the background.
 * The category, page and account buttons open context menus; a package opens OSLWDetail.
 */
public class OSLWPubStore extends ListActivity
{
	static final String STORE_URL = "https://www.lwp-store.example/";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance gives null when no store screen
	 * exists.
	 */
	private static OSLWPubStore instance;

	StoreAdapter onlineAdapter;
	StoreAdapter localAdapter;
	ProgressDialog progressDialog;
	Hashtable loginResult;
	EditText userNameInput;
	EditText passwordInput;
	String userName;
	String password;
	/**
	 * Category id "0" until the user picks one from the category menu.
	 */
	String currentCategory = "0";
	int currentPage = 0;
	/** Search text of the list; null lists the whole category. */
	String query;
	LoginView loginView;
	/** Anchors of the category, page and account menus. */
	View menuView;
	View contextMenuView;
	View secondContextMenuView;
	/** {ids, names} of the server's categories. */
	volatile String[][] categories = {{}, {}};
	private View onlineBar;
	private TextView titleView;
	private PopupWindow popup;

	/** Sends the login and hands the reply to LoginResultRunnable on the UI thread. */
	Runnable loginTask = new Runnable()
	{
		// Runs off the UI thread: loginResult is written here and read by LoginResultRunnable on
		// the UI thread.
		public void run()
		{
			loginResult = login(userNameInput.getText().toString().trim(), passwordInput.getText().toString());
			runOnUiThread(new LoginResultRunnable(OSLWPubStore.this));
		}
	};

	static OSLWPubStore getInstance()
	{
		return instance;
	}

	/** The server's reply to a login, null when there is none. */
	static Hashtable login(String user, String pass)
	{
		// The user name arrives trimmed from loginTask, the password as typed.
		return AppUtils.parseResponse(AppUtils.httpPost(STORE_URL + "lwp_phone_login.jsp",
				Arrays.asList(new BasicNameValuePair("username", user), new BasicNameValuePair("password", pass))));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		WallpaperEngine.init(this);
		setContentView(R.layout.pubstore);
		localAdapter = new StoreAdapter(this);
		titleView = (TextView) findViewById(R.id.title);
		onlineBar = findViewById(R.id.onlinebar);
		menuView = findViewById(R.id.category);
		contextMenuView = findViewById(R.id.page);
		secondContextMenuView = findViewById(R.id.account);
		registerForContextMenu(menuView);
		registerForContextMenu(contextMenuView);
		registerForContextMenu(secondContextMenuView);
		menuView.setOnClickListener(new ContextMenuClickListener(this));
		contextMenuView.setOnClickListener(new StoreContextMenuListener(this));
		secondContextMenuView.setOnClickListener(new StoreSecondContextMenuListener(this));
		findViewById(R.id.search).setOnClickListener(new StoreSearchListener(this));
		titleView.setOnClickListener(new StoreClickListener(this));
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A larger preview of the thumbnail; a tap on it or on the title closes it.
				dismissPopups();
				ImageView preview = new ImageView(OSLWPubStore.this);
				preview.setImageBitmap(((StoreItem) getCurrentAdapter().getItem(position)).getBitmap());
				preview.setOnClickListener(new StoreClickListener(OSLWPubStore.this));
				// A fixed 240 by 240 pixel popup in the list's centre.
				popup = new PopupWindow(preview, 240, 240);
				popup.showAtLocation(getListView(), Gravity.CENTER, 0, 0);
				return true;
			}
		});
		loginView = (LoginView) getLayoutInflater().inflate(R.layout.login, null);
		userNameInput = (EditText) loginView.findViewById(R.id.loginuser);
		passwordInput = (EditText) loginView.findViewById(R.id.loginpswd);
		// A search intent that starts the screen only stores its query here, since onlineAdapter
		// is still null.
		search(getIntent());
		// Deferred until the list view's queue runs, after onCreate has returned.
		getListView().post(new StoreInitRunnable(this));
	}

	/** Before the login: the installed list, and dialog 3 filled with the saved account. */
	void initStore()
	{
		localAdapter.setActive(true);
		setListAdapter(localAdapter);
		loginView.refresh();
		showDialog(3);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		localAdapter.reload();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		search(intent);
	}

	/** Takes the query of a search intent; once logged in, lists its first page. */
	private void search(Intent intent)
	{
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			query = intent.getStringExtra(SearchManager.QUERY);
			// Before the login there is no online list; the query waits for the first page to be
			// shown.
			if (onlineAdapter != null)
			{
				onlineAdapter.resetPaging();
				showPage(0);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cleared first, so callers through getInstance stop finding this screen.
		instance = null;
		dismissPopups();
		localAdapter.setActive(false);
		if (onlineAdapter != null)
			onlineAdapter.setActive(false);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Every id builds the login dialog around the one loginView, so its fields keep their text
		// between showings.
		return new AlertDialog.Builder(this).setTitle(R.string.store_login).setView(loginView)
				.setPositiveButton(R.string.ok, new StoreBackgroundStartListener(this))
				.setNegativeButton(R.string.cancel, null).create();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		StoreItem item = (StoreItem) getCurrentAdapter().getItem(position);
		startActivity(new Intent(this, OSLWDetail.class).putExtra("lwpkey", item.getKey()));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (v == menuView)
		{
			// One copy of the reference, so a reply landing during the loop can't mix two arrays.
			String[][] c = categories;
			for (int i = 0; i < c[0].length; i++)
				menu.add(1, i, i, c[1][i]);
		}
		else if (v == contextMenuView)
		{
			// The item id is the 0-based page shown 1-based, e.g. id 0 reads as page 1.
			for (int i = 0; i < onlineAdapter.pageCount; i++)
				menu.add(2, i, i, getString(R.string.store_page) + " " + (i + 1));
		}
		else
		{
			// Group 3 is the account menu; ids 0, 1 and 2 open the login, the sign-up and the
			// installed list.
			menu.add(3, 0, 0, R.string.store_login);
			menu.add(3, 1, 1, R.string.signup);
			menu.add(3, 2, 2, R.string.store_installed);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if (item.getGroupId() == 1)
		{
			// The item id is the category's index, as added in onCreateContextMenu.
			currentCategory = categories[0][item.getItemId()];
			// Picking a category leaves any search.
			query = null;
			onlineAdapter.resetPaging();
			showPage(0);
		}
		else if (item.getGroupId() == 2)
			showPage(item.getItemId());
		else if (item.getItemId() == 0)
			showDialog(3);
		else if (item.getItemId() == 1)
			startActivity(new Intent(this, OSLWRegister.class));
		else
		{
			// Shows the installed list without logging out; the online adapter keeps its items.
			localAdapter.reload();
			setListAdapter(localAdapter);
			titleView.setText(R.string.store_installed);
		}
		return true;
	}

	private void showPage(int page)
	{
		currentPage = page;
		setListAdapter(onlineAdapter);
		// Emptied before the fetch, so the list stays blank until loadItems' reply arrives.
		onlineAdapter.clearItems();
		loadItems(currentCategory, currentPage, onlineAdapter);
		// Runs again when the reply lands, with the new page count.
		refreshViews();
	}

	StoreAdapter getCurrentAdapter()
	{
		return (StoreAdapter) getListAdapter();
	}

	void dismissPopups()
	{
		if (popup != null && popup.isShowing())
			popup.dismiss();
	}

	/** Fetches the categories for the category menu, and shows the notice the reply carries. */
	void loadCategories()
	{
		new Thread(null, new Runnable()
		{
			public void run()
			{
				Hashtable reply = AppUtils.parseResponse(AppUtils.requestUrl(STORE_URL + "lwp_phone_category.jsp"));
				if (reply == null)
					return;
				// The reply lists count categories as cat.i and catname.i, e.g. count 3 gives
				// cat.0 to cat.2.
				int count = Integer.parseInt((String) reply.get("count"));
				String[][] c = new String[2][count];
				for (int i = 0; i < count; i++)
				{
					c[0][i] = (String) reply.get("cat." + i);
					c[1][i] = (String) reply.get("catname." + i);
				}
				// Published in one write after both rows are filled, for the menu and the title on
				// the UI thread.
				categories = c;
				if (reply.get("notice") != null)
					new NoticeDispatcher().showNotice((String) reply.get("notice"), (String) reply.get("notice_ok"), (String) reply.get("notice_cancel"),
							Integer.parseInt((String) reply.get("notice_ver")), Integer.parseInt((String) reply.get("notice_force")));
			}
		}, "MagentoBackground").start();
	}

	void updateAccountState()
	{
		((Button) secondContextMenuView).setText(userName);
	}

	void updateStoreViews()
	{
		onlineBar.setVisibility(View.VISIBLE);
	}

	void initOnlineViews()
	{
		if (onlineAdapter == null)
			onlineAdapter = new StoreAdapter(this);
	}

	/** Shows the search text or category, and the page, above the list. */
	void refreshViews()
	{
		// E.g. category "Nature", currentPage 0, pageCount 5 and no search give "Nature - <page>
		// 1/5".
		String text = getString(R.string.store_page) + " " + (currentPage + 1) + "/" + onlineAdapter.pageCount;
		String[][] c = categories;
		for (int i = 0; i < c[0].length; i++)
			if (c[0][i].equals(currentCategory))
				text = c[1][i] + " - " + text;
		titleView.setText(query == null ? text : query + " - " + text);
	}

	/**
	 * Fetches one page of the category (or of the search) in the background and adds its packages to
	 * target; when there is no reply, offers to retry.
	 */
	void loadItems(String category, int page, final StoreAdapter target)
	{
		// Category and query are URL-encoded and the page is 0-based, e.g. category 12, page 2,
		// query "sea" ask for lwp_phone_list.jsp?cat=12&page=2&q=sea.
		final String url = STORE_URL + "lwp_phone_list.jsp?cat=" + URLEncoder.encode(category) + "&page=" + page
				+ (query == null ? "" : "&q=" + URLEncoder.encode(query));
		new Thread(null, new Runnable()
		{
			public void run()
			{
				final Hashtable reply = AppUtils.parseResponse(AppUtils.requestUrl(url));
				// The adapter and the views are touched only on the UI thread.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (reply == null)
						{
							new AlertDialog.Builder(OSLWPubStore.this).setIcon(R.drawable.warning).setTitle(R.string.warning)
									.setMessage(R.string.neterr).setPositiveButton(R.string.store_retry, new RetryLoadClickListener(OSLWPubStore.this))
									.setNegativeButton(R.string.cancel, null).show();
							return;
						}
						int count = Integer.parseInt((String) reply.get("count"));
						// Items add to whatever target holds; showPage empties it first.
						for (int i = 0; i < count; i++)
							target.add(new StoreItem((String) reply.get("key." + i), (String) reply.get("name." + i), (String) reply.get("thumb." + i)));
						// pages is the total page count, used by the page menu and the title.
						target.pageCount = Integer.parseInt((String) reply.get("pages"));
						target.notifyDataSetChanged();
						refreshViews();
					}
				});
			}
		}, "MagentoBackground").start();
	}
}
