// Stand-in for ActiveAndroid's DBManagerRuntime (not served): with no database tables there are no
// manager threads to restart.
package com.activeandroid.manager;

public class DBManagerRuntime
{
	public static void restartManagers()
	{
	}
}
