/*
 * One lazily created instance, shared by every getInstance call.
 */
package com.jallafen.android.common.services;

public class Resource
{
	private static Resource instance;

	public static Resource getInstance()
	{
		if (instance == null)
			instance = new Resource();

		return instance;
	}
}
