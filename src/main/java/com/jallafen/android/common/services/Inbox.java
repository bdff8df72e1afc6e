package com.jallafen.android.common.services;

import com.jallafen.android.common.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *	Inbox keeps the signed-in user's unread count and alert URLs, as the site's API gives them.
 */
public class Inbox implements Messenger.Observer
{
	public static final String UNREAD_COUNT_CHANGED = "services::inbox::unread::count::changed";
	public static final String ALERTS_CHANGED = "services::inbox::alerts::changed";

	private static Inbox instance;

	private int unreadCount = 0;
	private List<String> alerts = new ArrayList<>();

	private Inbox()
	{
		// Registered once, on first getInstance. Identity changes refresh the inbox only after
		// that.
		Messenger.getInstance().register(User.IDENTITY_CHANGED, this);
	}

	public static Inbox getInstance()
	{
		if (instance == null)
			instance = new Inbox();

		return instance;
	}

	/**
	 * Boxed from an int, so it is never null.
	 */
	public Integer getUnreadCount()
	{
		return unreadCount;
	}

	public List<String> getAlerts()
	{
		// The list is replaced, never changed in place, on each update.
		return alerts;
	}

	@Override
	public void handleMessage( String type, Map<String, ?> values )
	{
		updateUnread();
	}

	/**
	 *	Fetches the count and the alerts; with nobody signed in both are emptied.
	 */
	public void updateUnread()
	{
		if (User.currentUser() == null)
		{
			// Not fetched, so a signed-out 0 is announced only if the count was nonzero.
			update(0, new ArrayList<>(), false);
			return;
		}

		Api.getInstance().get("api/inbox", (status, body) -> {
			// A failed fetch keeps the old values and announces nothing.
			if (status == 200 && body != null)
				update(body.getIntValue("unreadCount"), body.getJSONArray("alerts").toJavaList(String.class), true);
		});
	}

	/**
	 *	A fetched count is announced even when unchanged, so that screens built since the last change
	 *	show it too.
	 */
	private void update( int count, List<String> newAlerts, boolean fetched )
	{
		// For example, a fetched 3 after 3 still announces. A signed-out 0 after 0 does not.
		boolean announceCount = fetched || count != unreadCount;
		// Compares elements in order, so reordered alerts count as changed.
		boolean alertsChanged = !newAlerts.equals(alerts);
		unreadCount = count;
		alerts = newAlerts;

		if (announceCount)
			Messenger.getInstance().trigger(UNREAD_COUNT_CHANGED);
		if (alertsChanged)
			Messenger.getInstance().trigger(ALERTS_CHANGED);
	}
}
