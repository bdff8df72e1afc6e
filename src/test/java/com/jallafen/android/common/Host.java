package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.jallafen.android.common.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 *	The host's part that Android does and Robolectric leaves out: the manifest's lifecycle provider,
 *	the system's MIME types, the launcher intent, time passing on the main thread, and a web view's page loads.
 */
public class Host
{
	private static MainActivity activity;
	private static Object providedApplication;

	/**
	 *	Starts the manifest's launcher activity, with the given data URI when there is one.
	 */
	@SuppressWarnings("unchecked")
	public static ActivityController<MainActivity> launch( String data ) throws Exception
	{
		if (providedApplication != RuntimeEnvironment.getApplication())
		{
			Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.vshred.train.own.lifecycle-process");
			shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
			shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
			providedApplication = RuntimeEnvironment.getApplication();
		}
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (data != null)
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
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
		long end = System.currentTimeMillis() + millis;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (activity != null)
				activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(10);
		}
	}

	/**
	 *	Lets time pass on the main thread, for timers and delayed work.
	 */
	public static void idleFor( Duration duration )
	{
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/**
	 *	Does a renderer's part for the web view's last loaded URL: fetches it with the same headers
	 *	and tells the web view's client that the page finished, or that it failed with its status.
	 */
	public static int render( WebView webView ) throws Exception
	{
		ShadowWebView shadow = shadowOf(webView);
		String url = shadow.getLastLoadedUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (shadow.getLastAdditionalHttpHeaders() != null)
			shadow.getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
		int status = connection.getResponseCode();
		connection.disconnect();

		if (status >= 400)
			shadow.getWebViewClient().onReceivedHttpError(webView, request(url),
				new WebResourceResponse("text/html", "utf-8", status, "Error", Collections.emptyMap(), null));
		shadow.getWebViewClient().doUpdateVisitedHistory(webView, url, false);
		shadow.getWebViewClient().onPageFinished(webView, url);
		return status;
	}

	private static WebResourceRequest request( String url )
	{
		return new WebResourceRequest()
		{
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}
}
