// Stand-in for the Fuzz cookie library's FuzzyConfig (not served): its debug switch.
package com.fuzz.android.powercookiemonster;

public class FuzzyConfig
{
	public static boolean DEBUG_ON = false;
}
