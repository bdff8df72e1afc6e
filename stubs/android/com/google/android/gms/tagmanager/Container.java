// Stand-in for Google Tag Manager's Container (play-services-tagmanager is not served): the values
// of one container.
package com.google.android.gms.tagmanager;

import com.alibaba.fastjson.JSONObject;

public class Container
{
	private final String containerId;
	private final JSONObject values;

	Container( String containerId, JSONObject values )
	{
		this.containerId = containerId;
		this.values = values;
	}

	public String getContainerId()
	{
		return containerId;
	}

	/**
	 *	The value under key, or "" when the container has none.
	 */
	public String getString( String key )
	{
		return values.containsKey(key) ? values.getString(key) : "";
	}
}
