// Stand-in for the Fuzz Android library's BackstackHandler (not served): a screen that may handle
// back itself.
package com.fuzz.android.activities;

public interface BackstackHandler
{
	/**
	 *	Returns true when back was handled.
	 */
	boolean onBackPressed();
}
