package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.jallafen.android.common.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 *	The host's part that Android does and Robolectric leaves out: the manifest's lifecycle provider,
 *	the system's MIME types, the launcher intent, frames, connectivity, and web views' page loads.
 */
public class Host
{
	private static MainActivity activity;
	/**
	 * The application the one-time setup was done for. Robolectric makes a new application for
	 * each test, so a mismatch means set up again.
	 */
	private static Object providedApplication;

	/**
	 *	Starts the manifest's launcher activity, with the given data URI when there is one.
	 */
	@SuppressWarnings("unchecked")
	public static ActivityController<MainActivity> launch( String data ) throws Exception
	{
		if (providedApplication != RuntimeEnvironment.getApplication())
		{
			// Registers the lifecycle provider under this authority, as a device would from the
			// manifest.
			Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.vshred.train.own.lifecycle-process");
			// Downloads of .pdf and .txt look up their types here.
			shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
			shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
			providedApplication = RuntimeEnvironment.getApplication();
		}
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// With null data the app starts as from the launcher icon; otherwise as a VIEW of the
		// given URI.
		if (data != null)
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
		// Starts the class the launcher intent names, which may be a subclass of MainActivity.
		Class<? extends MainActivity> type = (Class<? extends MainActivity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<MainActivity> controller = (ActivityController<MainActivity>) Robolectric.buildActivity(type, intent).setup();
		activity = controller.get();
		settle(() -> false, 300);
		return controller;
	}

	/**
	 *	Runs the main thread, drawing frames so that animations end, until done holds, or for at
	 *	most the given milliseconds.
	 */
	public static boolean settle( BooleanSupplier done, long millis ) throws InterruptedException
	{
		// The deadline is in wall-clock time because server and network threads run in real time,
		// while the looper's clock moves only through idleFor. Each round moves the looper 10 ms
		// and sleeps 10 ms.
		long end = System.currentTimeMillis() + millis;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (activity != null)
				activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
			if (done.getAsBoolean())
				return true;
			// The deadline is checked after done, so a condition that holds in the last round
			// still returns true. () -> false always runs the full time and returns false.
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(10);
		}
	}

	/**
	 *	Sets the device online or offline and broadcasts the change.
	 */
	public static void connect( Context context, boolean connected )
	{
		// Offline is a null active network.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 *	Lets time pass on the main thread, for timers and delayed work.
	 */
	public static void idleFor( Duration duration )
	{
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 *	Does a renderer's part for the web view's last loaded URL: fetches it with the same headers,
	 *	then tells the web view's client that the page finished, after an error if it can't be had.
	 */
	public static void render( WebView webView )
	{
		ShadowWebView shadow = shadowOf(webView);
		String url = shadow.getLastLoadedUrl();
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Headers the app passed to loadUrl, such as its API token, go with the fetch.
			if (shadow.getLastAdditionalHttpHeaders() != null)
				shadow.getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
			// Any status code, 404 included, counts as loaded; only a failure to connect or read
			// reports an error.
			connection.getResponseCode();
		} catch (Exception e)
		{
			shadow.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, e.getMessage(), url);
		}
		// onPageFinished follows even after an error, as on a device, so the client must ignore it
		// itself (see WebModalView.failed).
		shadow.getWebViewClient().doUpdateVisitedHistory(webView, url, false);
		shadow.getWebViewClient().onPageFinished(webView, url);
	}

	/**
	 *	The WebView provider's part of FileChooserParams: the picked file of a successful result.
	 */
	@Implements(WebChromeClient.FileChooserParams.class)
	public static class FileChooserResults
	{
		@Implementation
		public static Uri[] parseResult( int resultCode, Intent data )
		{
			// A cancelled pick, a missing intent or an intent without data gives null, meaning no
			// file.
			return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] { data.getData() } : null;
		}
	}
}
