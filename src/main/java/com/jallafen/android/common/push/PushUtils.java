package com.jallafen.android.common.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 *	Registers the device's push token with the site for the signed-in user.
 */
public class PushUtils
{
	/**
	 *	Asks Firebase for the push token and registers it when it isn't yet.
	 */
	public static void checkPushRegistration()
	{
		// A failed token request is ignored; the next call tries again.
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(PushUtils::registerToken);
	}

	/**
	 *	Sends the token to the site unless a user is signed out or this token was already sent for
	 *	them, and remembers it once the site took it.
	 */
	public static void registerToken( String token )
	{
		User user = User.currentUser();
		if (user == null || token == null)
			return;

		SharedPreferences preferences = Application.getInstance().getSharedPreferences("PushUtils", Context.MODE_PRIVATE);
		// Joining id and token, e.g. "42:abc", means a new user or a new token registers again.
		String registered = user.getUserId() + ":" + token;
		if (registered.equals(preferences.getString("registered", null)))
			return;

		JSONObject body = new JSONObject();
		body.put("token", token);
		Api.getInstance().post("api/push", body, (status, result) -> {
			// Only a 200 is remembered, so a failed post is retried next time.
			if (status == 200)
				preferences.edit().putString("registered", registered).apply();
		});
	}
}
