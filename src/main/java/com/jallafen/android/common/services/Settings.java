/*
 * Parses settings.json on the first successful getInstance call and keeps the parsed object for
 * later lookups. The constructor keeps "main_menu" as raw JSON objects and turns each "tabs" entry
 * into a MenuItem with its name, icon and url. webBaseUrl reads "web_base_url" through the same
 * instance. An unreadable or malformed file, or a missing "main_menu" or "tabs" array, makes
 * getInstance throw IllegalStateException; because instance stays null, each later call reads the
 * file again.
 */
package com.jallafen.android.common.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.app.Application;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *	Settings read from the settings.json file shipped in the app's assets.
 */
public class Settings
{
	private static Settings instance;

	private final JSONObject settings;
	private final List<JSONObject> mainMenu;
	private final List<MenuItem> tabs = new ArrayList<>();

	public static class MenuItem
	{
		private final String name;
		private final String icon;
		private final String url;

		MenuItem( String name, String icon, String url )
		{
			this.name = name;
			this.icon = icon;
			this.url = url;
		}

		public String getName()
		{
			return name;
		}

		public String getIcon()
		{
			return icon;
		}

		public String getUrl()
		{
			return url;
		}
	}

	private Settings( JSONObject settings )
	{
		this.settings = settings;
		mainMenu = settings.getJSONArray("main_menu").toJavaList(JSONObject.class);
		for (JSONObject tab : settings.getJSONArray("tabs").toJavaList(JSONObject.class))
			tabs.add(new MenuItem(tab.getString("name"), tab.getString("icon"), tab.getString("url")));
	}

	public static Settings getInstance()
	{
		if (instance == null)
		{
			try (InputStream in = Application.getInstance().getAssets().open("settings.json"))
			{
				instance = new Settings(JSON.<JSONObject>parseObject(in, JSONObject.class));
			} catch (Exception e)
			{
				throw new IllegalStateException("settings.json can't be read", e);
			}
		}

		return instance;
	}

	public List<JSONObject> getMainMenu()
	{
		return mainMenu;
	}

	public List<MenuItem> getTabs()
	{
		return tabs;
	}

	/**
	 *	The site's base URL, ending in a slash.
	 */
	public static String webBaseUrl()
	{
		// A missing key yields null.
		return getInstance().settings.getString("web_base_url");
	}
}
