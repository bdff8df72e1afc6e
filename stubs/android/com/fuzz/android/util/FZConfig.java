// Stand-in for the Fuzz Android library's FZConfig (not served): its debug switch.
package com.fuzz.android.util;

public class FZConfig
{
	private static boolean debugMode;

	public static void setDebugMode( boolean debug )
	{
		debugMode = debug;
	}
}
