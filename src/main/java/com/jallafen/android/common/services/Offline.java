package com.jallafen.android.common.services;

/**
 *	Offline records whether the device has lost its connection.
 */
public class Offline
{
	private static Offline instance;

	/**
	 * Starts false, so the first connected broadcast is not treated as a reconnection.
	 */
	private boolean offline = false;

	public static Offline getInstance()
	{
		if (instance == null)
			instance = new Offline();

		return instance;
	}

	public boolean isOffline()
	{
		return offline;
	}

	public void setOffline( boolean offline )
	{
		this.offline = offline;
	}
}
