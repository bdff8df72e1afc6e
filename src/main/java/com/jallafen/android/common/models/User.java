package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Messenger;

import java.io.Serializable;
import java.util.Objects;

/**
 *	The signed-in user, as the site's API last described them.
 */
public class User
{
	public static final String IDENTITY_CHANGED = "services::user::identity::changed";

	/**
	 * Null until a refresh succeeds, and after a sign-out.
	 */
	private static User current;

	private final String userId;
	private final String name;
	private final String authToken;

	private User( JSONObject json )
	{
		userId = json.getString("userId");
		name = json.getString("name");
		authToken = json.getString("authToken");
	}

	public static User currentUser()
	{
		return current;
	}

	/**
	 * The id is a String typed as Serializable. Compare it with equals.
	 */
	public Serializable getUserId()
	{
		return userId;
	}

	public String getName()
	{
		return name;
	}

	public String getAuthToken()
	{
		return authToken;
	}

	/**
	 *	Asks the site who is signed in. An unreachable site keeps the current user; any other
	 *	answer replaces it, and a change of user id, or a sign-out, is announced.
	 */
	public static void refreshCurrent()
	{
		Api.getInstance().get("api/user", (status, body) -> {
			// An unreachable server keeps the user, so losing the connection never signs anyone
			// out.
			if (status == -1)
				return;

			Serializable before = current == null ? null : current.userId;
			// Any status other than 200, or a 200 without a JSON body, signs the user out.
			current = status == 200 && body != null ? new User(body) : null;

			// Only a change of id is announced. A new name or token for the same id stays silent.
			if (!Objects.equals(before, current == null ? null : current.userId))
				Messenger.getInstance().trigger(IDENTITY_CHANGED);
		});
	}
}
