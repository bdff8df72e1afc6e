package com.jallafen.android.common.interfaces;

/**
 *	Receives named messages from a view or screen, with an optional value.
 */
public interface MessageDelegate
{
	/**
	 * values may be null; DrawerHeaderView always sends null.
	 */
	void handleMessage( String message, Object values );
}
