package com.jallafen.android.common.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.jallafen.android.common.BuildConfig;
import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.resources.HttpResourceDownloader;
import com.jallafen.android.common.services.Messenger;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.jallafen.android.common.utils.NavigationMediator;
import com.fuzz.android.powerinflater.bundle.PIArg;
import com.fuzz.android.powerinflater.view.PIMethod;
import com.fuzz.android.powerinflater.view.PIView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *	WebFragment contains a WebView and allows setting all standard properties of a webview
 */
public class WebFragment extends AppFragment
{
	private static final String TAG = "WebFragment";
    public static final int REQUEST_SELECT_FILE = 100;

	/*
	 *  Arguments and views
	 */
	@PIArg(argName="Url")
	private String url;
	@PIView
	private WebView webView;

	public static final String UI_SCREENS_WEBVIEW_EVENTS_NAVIGATION = "ui::screens::webview::events::navigation";


	/*
	 *  Private Members
	 */
	private ValueCallback<Uri[]> filePathCallback;


	/*
	 *  ACTIVITY LIFECYCLE
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// This is set before super.onCreate so that the argument loading done there applies the
		// PIArg fields such as url.
		this.setLoadArgs(true);

		super.onCreate( savedInstanceState );
		this.mLayout = R.layout.fragment_web;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch ( requestCode )
		{
			// Each chooser callback may be answered only once. It is cleared after use, and a
			// result arriving with no pending callback is ignored.
			case REQUEST_SELECT_FILE:
				if (filePathCallback == null)
					return;

				// This is null when the user cancels. Passing null still completes the request, so
				// the page can open the chooser again.
				Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
		}
	}

	@PIMethod
	private void setupWebView(WebView _webView)
	{
		WebSettings settings = _webView.getSettings();

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		// Setup cross-platform cookie monster for webviews
		CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(_webView.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(_webView, true);
		}
		else {
			cookieManager.setAcceptCookie(true);
		}

		cookieSyncMgr.sync();

		_webView.setWebViewClient(new AppWebViewClient());
		_webView.setWebChromeClient(new AppWebChromeClient());

		setShowLoad(true);

		// Loading starts here, after the WebView has been injected and configured, because loadUrl
		// dereferences webView.
		loadUrl(url);
	}

	/**
	 *  Checks to see if the site should have api_token added to the request query and header, then loads it.
	 */
	public void loadUrl( String url )
	{
		// The token is null when no user is signed in. Only the chrome=false marker is added in
		// that case.
		String api_token = User.currentUser() == null ? null : User.currentUser().getAuthToken();
		Map<String, String> headers = new HashMap<>();
		String site = Settings.webBaseUrl();

		// Only URLs on the app's own site get the marker, the token and forced dark mode. All
		// other URLs load unchanged with empty headers.
		if (isSiteUrl(url, site))
		{
			String auth_query = "chrome=false";
			/*
			 *  Add query parameter marking the request as coming from the app
			 */
			Uri uri = Uri.parse(url);

			String queryParam = uri.getEncodedQuery();

			/*
			 *  Check if we should be forcing dark mode
			 */
			if (isDarkMode())
			{
				if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))
				{
					WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
				}
			}
			else
			{
				if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))
				{
					WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
				}
			}

			if ( StringUtils.isNotBlank( api_token ) )
				auth_query = auth_query + "&auth_token=" + api_token;

		/*
		 *  If a query parameter already exists, then we add to it.  Otherwise, create it.
		 */
			if (!StringUtils.isBlank(queryParam))
			{
				queryParam += "&" + auth_query;
			}

			else
			{
				queryParam = auth_query;
			}

			try
			{
				/*
				 *  Now modify the URL query parameters.
				 */
				uri = uri.buildUpon().encodedQuery(queryParam).build();
			} catch (Exception e)
			{
				/*
				 *  Use the uri that was given
				 */
			}

			url = uri.toString();

			/*
			 *  And even provide it as an headers as well.
			 */
			if ( StringUtils.isNotBlank( api_token ) )
				headers.put("API-TOKEN", api_token);
		}

		webView.loadUrl(url, headers);
	}

	/*
	 *  We have views now, begin bootstrapping
	 */
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		webView.onPause();
		// Cookies are copied from the WebView store after the view is paused, so changes made by
		// the page are kept.
		FuzzyCookieMonster.webviewToAsync();
	}

	@Override
	public void onResume()
	{
		// The WebView and its cookies are restored before super.onResume runs.
		webView.onResume();
		getMainActivity().hideBottomBar();
		FuzzyCookieMonster.asyncToWebview();
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// The field is nulled after destroy, so canGoBack and goBack become no-ops.
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed()
	{
		if (webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return false;
	}

	/**
	 *  Checks to see if it is appropriately and possible to step back in history.
	 *  @return Value whether the webfragment can navigate backwards
	 */
	public Boolean canGoBack()
	{
		if (webView == null)
			return false;

		return webView.canGoBack();
	}

	/**
	 *  Forces webview back
	 */
	public void goBack()
	{
		if (webView == null)
			return;

		webView.goBack();
	}

	/**
	 *  Checks that the given url starts with the site url and points to the same scheme, host and port.
	 */
	private static boolean isSiteUrl( String url, String site )
	{
		if (url == null || site == null || !url.startsWith(site))
			return false;

		Uri target = Uri.parse(url);
		Uri base = Uri.parse(site);

		return StringUtils.equalsIgnoreCase(target.getScheme(), base.getScheme())
			&& StringUtils.equalsIgnoreCase(target.getHost(), base.getHost())
			&& target.getPort() == base.getPort();
	}

	private Boolean isDarkMode()
	{
		// Only the night bits of uiMode are compared. This follows the current configuration, not
		// a stored setting.
		return (getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	private class AppWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			/*
			 *  Open all local links to the app in fragments, making for a much better UX
			 */
			String localBaseUrl = Settings.webBaseUrl();
			MainActivity activity = getMainActivity();

			if ( activity == null )
				return false;

			// Resource URLs are downloaded and handed to an external viewer. Returning true stops
			// the WebView from loading them itself.
			if ( url.startsWith(activity.getString( R.string.url_resource_base ) ) )
			{
				Uri uri = Uri.parse( url );
				String fileName = uri.getLastPathSegment();

				new HttpResourceDownloader().download( activity, url, fileName, new HttpResourceDownloader.Listener() {
					@Override
					public void onStartDownloading() {
						WebFragment.this.setShowLoad(true);
					}

					@Override
					public void onReceived(String path) {
						WebFragment.this.setShowLoad(false);

						// Show the content to the user
						Uri contentUri = FileProvider.getUriForFile(activity,
							BuildConfig.APPLICATION_ID + ".provider", new File( path ) );

						// The extension is lowercased before lookup. An unknown extension falls
						// back to PDF, so the chooser is not given text/html.
						String extension = MimeTypeMap.getFileExtensionFromUrl(url);
						extension = extension.toLowerCase();

						String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

						// Assign
						if (mimeType == null)
							mimeType = "application/pdf";
						/*
						 *  Set intent to use.  Must set the types manually or text/html will be assigned as a fallback
						 */
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(contentUri, mimeType);
						// The read grant lets the chosen app open the file through the provider.
						// NO_HISTORY keeps that viewer off the back stack.
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);

						// The download finishes asynchronously, so the fragment may already be
						// detached. In that case the result is dropped.
						if ( WebFragment.this.getActivity() != null && WebFragment.this.isAdded() )
							WebFragment.this.startActivity(Intent.createChooser(intent, activity.getString(R.string.pick_resource_application)));
					}

					@Override
					public void onErrorReceived(Throwable throwable) {
						WebFragment.this.setShowLoad(false);

						/*
						 *  Show any errors generated.
						 */

						if ( WebFragment.this.getActivity() != null && WebFragment.this.isAdded() && throwable != null)
							Toast.makeText( activity, throwable.getMessage(), Toast.LENGTH_SHORT ).show();
					}
				});

				return true;
			}

			// Any http or https link outside the site opens in the default browser. Non-http
			// schemes fall through to fragment mapping.
			if (url.startsWith("http") && !isSiteUrl(url, localBaseUrl))
			{
				// User is navigating away from the site, treat links in the webview like
				// other external links and open them in the default Android browser

				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
				startActivity( intent );

				return true;
			}
			else
			{
				// Site links that map to a native screen are pushed as fragments. Unmapped ones
				// load inside the WebView by returning false.
				Fragment destinationFragment = NavigationMediator.fragmentForUrl(url, false);

				// Open links that map to a fragment as that fragment
				if (destinationFragment != null) {
					activity.pushFragment(destinationFragment);
					return true;
				}
			}

			return false;
		}

		@Override
		public void onPageFinished( WebView view, String url )
		{
			/*
			 *  Only stop loading indicator when finished
			 */
			WebFragment.this
				.setShowLoad( false );

			view.invalidate();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			// Broadcast navigation events through the app
			Messenger.getInstance().trigger(UI_SCREENS_WEBVIEW_EVENTS_NAVIGATION);
		}
	}

	private class AppWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			WebFragment.this.filePathCallback = filePathCallback;

			Intent intent = fileChooserParams.createIntent();

			String[] types = fileChooserParams.getAcceptTypes();

			if (types.length > 1)
			{
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
			}

			try {
				startActivityForResult(intent, REQUEST_SELECT_FILE);
			} catch (ActivityNotFoundException e) {
				// The callback is cleared before returning false. Returning false tells the
				// WebView no chooser was shown, so the callback must not be answered later.
				WebFragment.this.filePathCallback = null;
				return false;
			}

			return true;
		}
	}
}
