// Stand-in for ActiveAndroid's AALog (not served): its logging switch.
package com.activeandroid.util;

public class AALog
{
	private static boolean enabled;

	public static void setEnabled( boolean enable )
	{
		enabled = enable;
	}
}
