/*
 * Drives the app by hand instead of asserting. Host builds the activity, which is optionally
 * restarted. Then each pipe-separated step is parsed into a verb and an optional argument, acted
 * on against the live views, given a second of main-thread time, and dumped as text by show. find
 * and text walk the view tree depth first. The finished window is drawn to a PNG.
 */
package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.jallafen.android.common.activities.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 *	Starts the app from the manifest's launcher intent against the stand-in server that start.sh
 *	runs. With -Duri (the intent's data) or -Dworkout (a form as JSON, saved in progress) it is
 *	stopped and started again, as a signed-in user would. Then it does each step of -Dactions
 *	(see README), printing the screen after each, and saves a picture of the window to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void launch() throws Exception
	{
		String uri = System.getProperty("uri", "");
		String workout = System.getProperty("workout", "");
		ActivityController<MainActivity> controller = Host.launch(null);
		Host.settle(() -> false, 1500);
		// The first launch always carries no data. Only the second launch gets the uri, and the
		// workout form is written between the two launches, so the restarted app reads it at
		// start.
		if (!uri.isEmpty() || !workout.isEmpty())
		{
			show(controller.get(), "first start");
			if (!workout.isEmpty())
				RuntimeEnvironment.getApplication().getSharedPreferences("LogWorkoutDataSource", 0).edit()
					.putString("userWorkoutForm", workout).putBoolean("workoutInProgress", true).commit();
			controller.pause().stop().destroy();
			Host.idleFor(Duration.ofSeconds(1));
			controller = Host.launch(uri.isEmpty() ? null : uri);
			Host.settle(() -> false, 1500);
		}
		MainActivity activity = controller.get();
		show(activity, "start");

		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		ViewGroup header = activity.findViewById(R.id.drawerHeaderView);
		String actions = System.getProperty("actions", "");
		// An empty property yields no steps, whereas "".split would have produced one empty
		// action.
		for (String action : actions.isEmpty() ? new String[0] : actions.split("\\|"))
		{
			// Appending ":" and splitting at the first colon leaves step[1] either empty or ending
			// in that colon, which is then cut off. For example, "wait:5" gives ["wait", "5:"] and
			// arg "5", and "back" gives ["back", ""] and arg "".
			String[] step = (action + ":").split(":", 2);
			String arg = step[1].isEmpty() ? "" : step[1].substring(0, step[1].length() - 1);
			// Looked up afresh on every step, because an earlier step may have replaced the top
			// fragment and its web view.
			WebView webView = find(activity.findViewById(R.id.nav_host_fragment), WebView.class);
			// This is a separate if chain from the one below. "drawer:N" therefore opens the
			// drawer here and then picks menu item id N there. "tab" takes a numeric view id.
			if (step[0].equals("tab"))
				activity.findViewById(Integer.parseInt(arg)).performClick();
			else if (step[0].equals("open-drawer") || step[0].equals("drawer"))
				drawer.openDrawer(GravityCompat.START, false);
			// "header:debug" is compared on the whole action before the general "header" case, so
			// it long-clicks the header. Any other header argument clicks child 0 for "close" and
			// child 1 otherwise. For "link", the URL is loaded only when the web view client does
			// not take it over.
			if (step[0].equals("drawer"))
				((NavigationView) activity.findViewById(R.id.drawer_nav_view)).getMenu().performIdentifierAction(Integer.parseInt(arg), 0);
			else if (step[0].equals("back"))
				activity.onBackPressed();
			else if (action.equals("header:debug"))
				header.performLongClick();
			else if (step[0].equals("header"))
				header.getChildAt(arg.equals("close") ? 0 : 1).performClick();
			else if (step[0].equals("link") && !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, arg))
				webView.loadUrl(arg);
			else if (step[0].equals("intent"))
				controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
			else if (step[0].equals("timer"))
				find(activity.findViewById(R.id.nav_host_fragment), Button.class).performClick();
			else if (step[0].equals("wait"))
				Host.idleFor(Duration.ofSeconds(Long.parseLong(arg)));
			else if (step[0].equals("net"))
				Host.connect(activity, arg.equals("on"));
			else if (step[0].equals("render"))
			{
				// The modal's web view is rendered only when something has been loaded into it,
				// such as an alert.
				Host.render(webView);
				WebView modal = (WebView) ((ViewGroup) activity.findViewById(R.id.modal_view)).getChildAt(0);
				if (shadowOf(modal).getLastLoadedUrl() != null)
					Host.render(modal);
			}
			else if (step[0].equals("state"))
			{
				// Posts the argument as the body to the server's state endpoint. Reading the
				// response code is what sends the request and waits for it.
				HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/stand-in/state").openConnection();
				connection.setDoOutput(true);
				connection.getOutputStream().write(arg.getBytes("UTF-8"));
				connection.getResponseCode();
			}
			// Every step gets a full second before the dump, including a verb that matched no
			// branch and so did nothing.
			Host.settle(() -> false, 1000);
			show(activity, action);
		}

		// The bitmap takes the decor view's laid-out size. Under NATIVE graphics mode the draw
		// yields real pixels; the file defaults to target/screen.png.
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png")))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Children are searched before the view itself, so the deepest match in the first branch
	 * holding one wins. Returns null when the tree has no view of the type.
	 */
	private static <T extends View> T find( View view, Class<T> type )
	{
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return type.isInstance(view) ? type.cast(view) : null;
	}

	/**
	 * Joins the text of every TextView in the subtree in tree order, each preceded by a space,
	 * which is why callers trim it.
	 */
	private static String text( View view )
	{
		String text = view instanceof TextView ? " " + ((TextView) view).getText() : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			text += text(((ViewGroup) view).getChildAt(i));
		return text;
	}

	/**
	 * Prints one block per step. The toolbar icon is named from the drawable resource it was
	 * created from; anything other than the two menu drawables, including no icon, is reported as
	 * a back arrow. A "*" marks the checked tab. Resetting the toast and taking the next started
	 * activity means each block shows only what happened since the previous one.
	 */
	private static void show( MainActivity activity, String step )
	{
		Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
		int icon = toolbar.getNavigationIcon() == null ? 0 : shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
		String out = "\n== after " + step + "\ntoolbar: " + (icon == R.drawable.icon_menu_dot ? "menu icon with unread dot"
			: icon == R.drawable.icon_menu_normal ? "menu icon" : "back arrow");

		View tabBar = activity.findViewById(R.id.tab_nav_view);
		Menu tabs = ((com.google.android.material.bottomnavigation.BottomNavigationView) tabBar).getMenu();
		out += "\ntabs (" + (tabBar.getVisibility() == View.VISIBLE ? "shown" : "hidden") + "):";
		for (int i = 0; i < tabs.size(); i++)
			out += " " + tabs.getItem(i).getTitle() + (tabs.getItem(i).isChecked() ? "*" : "") + (tabs.getItem(i).getIcon() == null ? "" : " [icon]");

		Menu entries = ((NavigationView) activity.findViewById(R.id.drawer_nav_view)).getMenu();
		out += "\ndrawer (" + (activity.isDrawerOpen() ? "open" : "closed") + "), header:" + text(activity.findViewById(R.id.drawerHeaderView));
		for (int i = 0; i < entries.size(); i++)
		{
			View badge = entries.getItem(i).getActionView();
			// Each drawer entry is expected to have an action view, whose text is shown only while
			// it is visible.
			out += "\n  " + entries.getItem(i).getTitle() + (badge.getVisibility() == View.VISIBLE ? " (" + text(badge).trim() + ")" : "");
		}

		Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
		WebView webView = top == null ? null : find(top.getView(), WebView.class);
		// A top screen with a web view is described by its URL and extra headers, and otherwise by
		// its visible text.
		out += "\nscreen: " + (top == null ? "none" : top.getClass().getSimpleName() + (webView == null ? " showing" + text(top.getView())
			: " loading " + shadowOf(webView).getLastLoadedUrl() + " headers " + shadowOf(webView).getLastAdditionalHttpHeaders()));

		View modal = activity.findViewById(R.id.modal_view);
		out += "\nalert pop-up: " + (modal.getVisibility() == View.VISIBLE ? "shown " : "hidden ")
			+ shadowOf((WebView) ((ViewGroup) modal).getChildAt(0)).getLastLoadedUrl();
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing())
			out += "\ndialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " - "
				+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		if (ShadowToast.getLatestToast() != null)
			out += "\ntoast: " + ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println(out + (started == null ? "" : "\nstarted activity: " + started + " " + started.getExtras()));
	}
}
