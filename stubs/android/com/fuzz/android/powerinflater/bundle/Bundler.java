// Stand-in for the PowerInflater library's Bundler (not served): its constraints switch.
package com.fuzz.android.powerinflater.bundle;

public class Bundler
{
	private static boolean useConstraints;

	public static void setsUseConstraints( boolean use )
	{
		useConstraints = use;
	}
}
