package com.jallafen.android.common.utils;

import android.content.Context;
import android.webkit.CookieManager;

import com.jallafen.android.common.services.Settings;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;

/**
 *	Keeps the web views' cookies and the HTTP client's cookies for the site in step.
 */
public class FuzzyCookieMonster
{
	private static java.net.CookieManager store;
	private static String domain;

	/**
	 *	Installs the cookie store that HttpURLConnection uses.
	 */
	public static void initialize( Context context )
	{
		// No store given means an in-memory one, so cookies last only while the process runs.
		// ACCEPT_ALL takes cookies from any host.
		store = new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL);
		// Process-wide: every HttpURLConnection, Api's included, uses this store from now on. It
		// must run before either copy method.
		CookieHandler.setDefault(store);
	}

	/**
	 *	The URL whose cookies are copied; a blank one means the site's base URL.
	 */
	public static void setDomain( String domain )
	{
		FuzzyCookieMonster.domain = domain;
	}

	private static String siteUrl()
	{
		// Null, empty and whitespace-only domains all fall back to the base URL.
		return StringUtils.isBlank(domain) ? Settings.webBaseUrl() : domain;
	}

	/**
	 *	Copies the web view's cookies for the site into the HTTP client's store.
	 */
	public static void webviewToAsync()
	{
		String cookies = CookieManager.getInstance().getCookie(siteUrl());
		if (cookies == null)
			return;

		for (String pair : cookies.split(";"))
		{
			// Limit 2 keeps '=' inside values, e.g. "a=b=c" gives name "a" and value "b=c".
			String[] parts = pair.trim().split("=", 2);
			if (parts.length < 2)
				continue;

			HttpCookie cookie = new HttpCookie(parts[0], parts[1]);
			// The web view's string holds only name=value pairs. Path "/" makes each cookie apply
			// across the whole site.
			cookie.setPath("/");
			cookie.setVersion(0);
			store.getCookieStore().add(URI.create(siteUrl()), cookie);
		}
	}

	/**
	 *	Copies the HTTP client's cookies for the site into the web view.
	 */
	public static void asyncToWebview()
	{
		CookieManager cookieManager = CookieManager.getInstance();
		for (HttpCookie cookie : store.getCookieStore().get(URI.create(siteUrl())))
			cookieManager.setCookie(siteUrl(), cookie.getName() + "=" + cookie.getValue());
	}
}
