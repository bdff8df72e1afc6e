package com.jallafen.android.common.app;

import android.content.Context;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.activeandroid.app.AAApplication;
import com.activeandroid.manager.SingleDBManager;
import com.activeandroid.util.AALog;
import com.jallafen.android.common.fonts.FontAwesomeLightModule;
import com.jallafen.android.common.fonts.FontAwesomeRegularModule;
import com.jallafen.android.common.fonts.FontAwesomeSolidModule;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Alarm;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Cache;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Inbox;
import com.jallafen.android.common.services.Offline;
import com.jallafen.android.common.services.Resource;
import com.jallafen.android.common.utils.FuzzyCookieMonster;
import com.fuzz.android.common.GlobalContext;
import com.fuzz.android.dialogs.AlertThemeOptions;
import com.fuzz.android.dialogs.DialogModule;
import com.fuzz.android.powercookiemonster.FuzzyConfig;
import com.fuzz.android.powerinflater.bundle.Bundler;
import com.fuzz.android.util.FZConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.Iconify;

/**
 * Application holds the process-wide context in a static field. Every static accessor below
 * depends on onCreate having run. Until then mContext is null, and getInstance, getHandler,
 * getDimension and getColorForResource will return null or throw.
 */
public class Application extends AAApplication {
	/*
	 *  The current application context instance.
	 */
	private static Context mContext;


	public static boolean sendData = true;
	public static boolean useModifiedSince = true;

	/*
	 *  Global handler can be used at any point to post a runnable
	 *  to the UI thread.
	 */
	private Handler mainThreadHandler = new Handler();

	/**
	 * The cast works only once onCreate has stored this instance in mContext. The handler is built
	 * with the no-arg Handler constructor while the Application is being constructed on the main
	 * thread, so it posts to the main looper.
	 */
	public static Handler getHandler() {
		return ((Application) Application.getInstance())
			.mainThreadHandler;
	}

	/*
	 *  Called first when the application is created.
	 *  Perform any initial
	 *  boot strapping. This will happen on every
	 *  new application launch.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// This must run before anything that calls the static accessors, because they read
		// mContext.
		mContext = this;

		// No provider starts Firebase here, so the app does it before Crashlytics asks for it.
		FirebaseApp.initializeApp(this);
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.setCrashlyticsCollectionEnabled(true);

		DialogModule.setGlobalThemeOptions(new AlertThemeOptions());

		// Setup cross-platform cookie monster for webviews
		CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieSyncMgr.sync();

		FuzzyCookieMonster.initialize(this);
		// The cookie helper is initialized before the domain is set on it.
		FuzzyCookieMonster.setDomain("");

		/*
		 *  Disable all PowerInflater debug output
		 */
		FuzzyConfig.DEBUG_ON = false;
		FZConfig.setDebugMode(false);
		Bundler.setsUseConstraints(true);

		/*
		 * Active Android Settings
		 */
		AALog.setEnabled(false);

		/*
		 *  Initialize the Fuzz Global Context.  This will make the application context available to instances throughout
		 *  use the GlobalContext.getApplicationContext() from any code or library and not have to pass around reference to
		 *  the application context.
		 */
		GlobalContext.initialize(this);

		// Initialize the database
		SingleDBManager.getSharedInstance();

		/*
		 *  Initiate all singletons
		 */
		Cache.getInstance(this);
		Debug.getInstance();
		Api.getInstance();
		Inbox.getInstance();
		Resource.getInstance();
		Alarm.getInstance(this);
		Offline.getInstance();

		Iconify
			.with(new FontAwesomeLightModule()).with(new FontAwesomeRegularModule()).with(new FontAwesomeSolidModule());

		// Add lifecycle callbacks for app
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
	}

	public class AppLifecycleListener implements LifecycleObserver {
		@OnLifecycleEvent(Lifecycle.Event.ON_START)
		public void onMoveToForeground() {
			// The current user is refreshed every time the whole process comes to the foreground,
			// not once per activity.
			User.refreshCurrent();
		}

		@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
		public void onMoveToBackground() {

		}
	}

	public static Context getInstance() {
		return mContext;
	}

	public Context getContext() {
		return this;
	}

	public static float getDimension(int dimenId) {
		return mContext.getResources().getDimension(dimenId);
	}

	public static int getColorForResource( int colorRes )
	{
		return mContext.getResources().getColor(colorRes);
	}

	/**
	 * Get a resource string from its given ID, or an empty string if it can't be resolved.
	 */
	public static String getResourceString( int resourceID )
	{
		// Any failure returns "" instead of throwing, including an unknown ID or a null mContext.
		String result = "";
		try
		{
			result = mContext.getString( resourceID );
		}

		catch (Throwable e)
		{
		}

		return result;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Secondary dex files are installed here, before onCreate, so classes they contain can be
		// loaded during application startup.
		MultiDex.install(this);
	}
}
