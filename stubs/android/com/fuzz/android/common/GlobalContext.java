// Stand-in for the Fuzz Android library's GlobalContext (not served): holds the application context.
package com.fuzz.android.common;

import android.content.Context;

public class GlobalContext
{
	private static Context context;

	public static void initialize( Context applicationContext )
	{
		context = applicationContext;
	}
}
