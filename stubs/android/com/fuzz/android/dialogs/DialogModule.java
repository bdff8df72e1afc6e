// Stand-in for the Fuzz Android library's DialogModule (not served): keeps the global alert theme.
package com.fuzz.android.dialogs;

public class DialogModule
{
	private static AlertThemeOptions globalThemeOptions;

	public static void setGlobalThemeOptions( AlertThemeOptions options )
	{
		globalThemeOptions = options;
	}
}
