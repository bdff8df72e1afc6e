package com.jallafen.android.common.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.services.Settings;

/**
 *	Maps URLs to the screens that show them.
 */
public class NavigationMediator
{
	public static final String APP_SCHEME = "wtcom://";

	/**
	 *	Every wtcom:// URL maps to a screen: wtcom://users/ID to that user's profile, any other
	 *	path to the site's page at that path. Other URLs map to a web screen only when always is
	 *	set, else to null.
	 */
	public static Fragment fragmentForUrl( String url, boolean always )
	{
		// url must be non-null.
		Bundle args = new Bundle();

		if (url.startsWith(APP_SCHEME))
		{
			String path = url.substring(APP_SCHEME.length());
			if (path.startsWith("users/"))
			{
				args.putSerializable("userId", path.substring("users/".length()));
				Fragment profile = new ProfileFragment();
				profile.setArguments(args);
				return profile;
			}
			url = Settings.webBaseUrl() + path;
		}
		else if (!always)
		{
			return null;
		}

		args.putString("Url", url);
		Fragment fragment = new WebFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
