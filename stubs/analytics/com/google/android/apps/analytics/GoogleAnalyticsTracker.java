package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics library's tracker, which no package registry serves. It has only the
 * members the app calls, keeps what it is told in memory and opens no connection: stop() ends the
 * session and dispatch() sends the hits, which here only empties the queue of hits.
 */
public class GoogleAnalyticsTracker
{
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	/** The account of the running session; null while stopped. */
	public String account;

	/** Hits recorded since the last dispatch. */
	public final List<String> hits = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance()
	{
		return INSTANCE;
	}

	public void start(String accountId, Context context)
	{
		account = accountId;
	}

	public void trackPageView(String page)
	{
		if (account != null)
			hits.add("page " + page);
	}

	public void trackEvent(String category, String action, String label, int value)
	{
		if (account != null)
			hits.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	/** Stops the session. */
	public void stop()
	{
		account = null;
		hits.clear();
	}

	/** Dispatches the recorded hits; with no network here they are only dropped. */
	public void dispatch()
	{
		hits.clear();
	}
}
