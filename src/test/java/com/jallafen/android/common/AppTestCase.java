/*
 * Gives each Robolectric test a StandInServer on port 8089, loaded from stubs/server/example.json,
 * and clears everything afterwards: the launched activity, the server, Firebase instances and the
 * app's static singletons. Subclasses call launch first, which sets controller and activity.
 * restart, top, webView and topUrl read those fields, so they need a prior launch.
 */
package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.models.User;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import standin.StandInServer;

/**
 *	Each test gets the stand-in server on the example state, and a fresh set of the app's singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	protected StandInServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception
	{
		server = new StandInServer(JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/example.json")))), 8089);
	}

	@After
	public void stopAll() throws Exception
	{
		// controller stays null when a test never launched the app. The one-second idle lets
		// delayed main-thread work run out before the server stops.
		if (controller != null)
		{
			controller.pause().stop().destroy();
			Host.idleFor(Duration.ofSeconds(1));
		}
		server.stop();
		FirebaseApp.clearInstancesForTest();
		// Each entry is a class path under com.jallafen.android.common plus a static field name,
		// split at the last dot: "models.User.current" gives class models.User and field current.
		// Nulling these keeps a signed-in user or a running service from outliving the test.
		for (String name : new String[] { "services.Messenger.instance", "services.Inbox.instance", "services.Alarm.instance",
			"services.Offline.instance", "models.User.current", "receivers.NetworkReceiver.sharedReceiver" })
		{
			int dot = name.lastIndexOf('.');
			Field field = Class.forName("com.jallafen.android.common." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 *	Launches the app and waits until the signed-in user and their inbox have arrived.
	 */
	protected MainActivity launch( String data ) throws Exception
	{
		controller = Host.launch(data);
		activity = controller.get();
		// The first wait ends as soon as a user is signed in, or after 5 s. The second always
		// takes the full 300 ms, because its condition never holds.
		Host.settle(() -> User.currentUser() != null, 5000);
		Host.settle(() -> false, 300);
		return activity;
	}

	/**
	 *	Stops the app and starts it again, as a user who has signed in before.
	 */
	protected MainActivity restart( String data ) throws Exception
	{
		controller.pause().stop().destroy();
		Host.idleFor(Duration.ofSeconds(1));
		return launch(data);
	}

	protected Fragment top()
	{
		return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
	}

	protected WebView webView( Fragment fragment )
	{
		return fragment.getView().findViewById(R.id.webView);
	}

	protected String topUrl()
	{
		return shadowOf(webView(top())).getLastLoadedUrl();
	}
}
