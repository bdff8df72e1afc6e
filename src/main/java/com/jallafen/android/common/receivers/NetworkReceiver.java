/*
 * Stores each connectivity broadcast's state in Offline. Only on a change from offline to
 * connected does it refresh the signed-in user and the unread count. Offline starts as not
 * offline, so the first connected broadcast after launch triggers no refresh.
 */
package com.jallafen.android.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Inbox;
import com.jallafen.android.common.services.Offline;

/**
 *	Hears connectivity changes: records them in Offline, and refreshes what the app fetches from
 *	the site when the connection comes back.
 */
public class NetworkReceiver extends BroadcastReceiver
{
	private static NetworkReceiver sharedReceiver;

	public static NetworkReceiver getSharedReceiver()
	{
		if (sharedReceiver == null)
			sharedReceiver = new NetworkReceiver();

		return sharedReceiver;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network counts as disconnected.
		boolean connected = network != null && network.isConnected();
		// Read before setOffline overwrites it, so the change from offline to connected can still
		// be detected.
		boolean wasOffline = Offline.getInstance().isOffline();

		Offline.getInstance().setOffline(!connected);
		if (connected && wasOffline)
		{
			User.refreshCurrent();
			Inbox.getInstance().updateUnread();
		}
	}
}
