/*
 * One lazily created instance, shared by every getInstance call.
 */
package com.jallafen.android.common.services;

public class Debug
{
	private static Debug instance;

	public static Debug getInstance()
	{
		if (instance == null)
			instance = new Debug();

		return instance;
	}
}
