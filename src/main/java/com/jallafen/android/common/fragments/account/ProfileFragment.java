package com.jallafen.android.common.fragments.account;

import android.os.Bundle;

import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.services.Settings;

/**
 *	Shows the site's profile page of the user given in the userId argument.
 */
public class ProfileFragment extends WebFragment
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Requires arguments with "userId". Url is set before super.onCreate, e.g. userId 42 gives
		// the base URL followed by "users/42".
		getArguments().putString("Url", Settings.webBaseUrl() + "users/" + getArguments().getSerializable("userId"));
		super.onCreate( savedInstanceState );
	}
}
