package com.jallafen.android.common.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 *	Api calls the site's JSON API in the background and answers on the main thread. Requests carry
 *	the signed-in user's token in the API-TOKEN header.
 */
public class Api
{
	private static Api instance;

	/**
	 * One thread: requests run one at a time, in the order they were made.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public interface Callback
	{
		/**
		 *	status is the HTTP status, or -1 when the server could not be reached; body is null
		 *	when the answer held no JSON object.
		 */
		void onResult( int status, JSONObject body );
	}

	public static Api getInstance()
	{
		if (instance == null)
			instance = new Api();

		return instance;
	}

	public void get( String path, Callback callback )
	{
		request("GET", path, null, callback);
	}

	public void post( String path, JSONObject body, Callback callback )
	{
		request("POST", path, body, callback);
	}

	private void request( String method, String path, JSONObject body, Callback callback )
	{
		// Token and URL are taken at call time, so a later sign-in does not change this request.
		String token = User.currentUser() == null ? null : User.currentUser().getAuthToken();
		String url = Settings.webBaseUrl() + path;

		executor.execute(() -> {
			// Stays -1 when the connection fails before any status is read.
			int status = -1;
			JSONObject result = null;
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod(method);
				// A null or blank token sends no API-TOKEN header.
				if (StringUtils.isNotBlank(token))
					connection.setRequestProperty("API-TOKEN", token);
				if (body != null)
				{
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					try (OutputStream out = connection.getOutputStream())
					{
						out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
					}
				}
				status = connection.getResponseCode();
				// Bodies are read only below 400. Error answers give a null body with their
				// status.
				if (status < 400)
				{
					try (InputStream in = connection.getInputStream())
					{
						// An answer that is not a JSON object throws here, leaving body null but
						// keeping the status.
						result = JSON.parseObject(in, JSONObject.class);
					}
				}
			} catch (Exception e)
			{
				// Unreachable server or unreadable answer: the status tells which.
			}

			final int finalStatus = status;
			final JSONObject finalResult = result;
			// The callback runs exactly once, on the main thread, whatever happened.
			Application.getHandler().post(() -> callback.onResult(finalStatus, finalResult));
		});
	}
}
