// Stand-in for Google Tag Manager's TagManager (play-services-tagmanager is not served). A fresh
// container would come from Google's servers, which can't be reached here, so every load falls back
// to the default container in the given raw resource, a JSON object of values.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;

import java.io.InputStream;

public class TagManager
{
	private static TagManager instance;

	private final Context context;
	private boolean verboseLogging;

	private TagManager( Context context )
	{
		this.context = context.getApplicationContext();
	}

	public static TagManager getInstance( Context context )
	{
		if (instance == null)
			instance = new TagManager(context);

		return instance;
	}

	public void setVerboseLoggingEnabled( boolean enable )
	{
		verboseLogging = enable;
	}

	/**
	 * Resolves at once, where the real pending result completes asynchronously.
	 */
	public PendingResult<ContainerHolder> loadContainerPreferNonDefault( String containerId, int defaultContainerResourceId )
	{
		JSONObject values;
		try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId))
		{
			values = JSON.parseObject(in, JSONObject.class);
		} catch (Exception e)
		{
			values = new JSONObject();
		}
		return PendingResults.immediatePendingResult(new ContainerHolder(new Container(containerId, values)));
	}
}
