/*
 * Holds one lazily created instance, returned by every getInstance call.
 */
package com.jallafen.android.common.services;

import android.content.Context;

public class Cache
{
	private static Cache instance;

	public static Cache getInstance( Context context )
	{
		if (instance == null)
			instance = new Cache();

		return instance;
	}
}
