// Stand-in for ActiveAndroid's SingleDBManager (not served). The app keeps no database tables, so
// the manager holds nothing.
package com.activeandroid.manager;

public class SingleDBManager
{
	private static SingleDBManager sharedInstance;

	public static SingleDBManager getSharedInstance()
	{
		if (sharedInstance == null)
			sharedInstance = new SingleDBManager();

		return sharedInstance;
	}
}
