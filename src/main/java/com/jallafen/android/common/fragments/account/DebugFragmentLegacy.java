/*
 * Lists the build's version name and code, build type, the site's base URL, and the signed-in
 * user's id, or "none" when nobody is signed in.
 */
package com.jallafen.android.common.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.android.common.BuildConfig;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;

/**
 *	Lists plain facts of this build and session, for debugging.
 */
public class DebugFragmentLegacy extends AppFragment
{
	/**
	 * Replaces AppFragment's frame, so no loading indicator is created and setShowLoad has no
	 * effect on this screen.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		TextView text = new TextView(inflater.getContext());
		text.setPadding(32, 32, 32, 32);
		// Built once, when the view is created, so a later sign-in shows only after the view is
		// recreated.
		text.setText("Version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"
			+ "\nBuild type: " + BuildConfig.BUILD_TYPE
			+ "\nBase URL: " + Settings.webBaseUrl()
			+ "\nUser id: " + (User.currentUser() == null ? "none" : User.currentUser().getUserId()));
		return text;
	}
}
