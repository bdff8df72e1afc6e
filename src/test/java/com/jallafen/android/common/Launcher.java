package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MenuItem;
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
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.views.WebModalView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 *	Starts the app as Android would, from the manifest's launcher intent, against the stand-in server
 *	that start.sh runs; with -Duri (the intent's data) or -Dworkout (a form as JSON, saved in progress)
 *	it is stopped and started again, as a signed-in user would. Then does each step of -Dactions, separated by
 *	"|", printing what the screen shows after each, and saves a picture of the window to -Dpng.
 *	Steps: tab:N, drawer:N, open-drawer, back, header:close|profile|debug, link:URL, intent:URI,
 *	render (the web views' pages load), timer, wait:SECONDS, state:JSON, net:off|on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void launch() throws Exception
	{
		String uri = System.getProperty("uri", "");
		// A user who has signed in before: a deep link or a saved workout comes with a second start.
		ActivityController<MainActivity> controller = Host.launch(null);
		Host.settle(() -> false, 1500);
		String workout = System.getProperty("workout", "");
		boolean again = !uri.isEmpty() || !workout.isEmpty();
		if (again)
		{
			show(controller.get(), "launch");
			if (!workout.isEmpty())
				RuntimeEnvironment.getApplication().getSharedPreferences("LogWorkoutDataSource", 0).edit()
					.putString("userWorkoutForm", workout).putBoolean("workoutInProgress", true).commit();
			controller.pause().stop().destroy();
			Host.idleFor(Duration.ofSeconds(1));
			controller = Host.launch(uri.isEmpty() ? null : uri);
			Host.settle(() -> false, 1500);
		}
		MainActivity activity = controller.get();
		show(activity, again ? "second start" : "launch");

		String actions = System.getProperty("actions", "");
		for (String action : actions.isEmpty() ? new String[0] : actions.split("\\|"))
		{
			String[] parts = action.split(":", 2);
			String arg = parts.length > 1 ? parts[1] : "";
			DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
			NavigationView drawerView = activity.findViewById(R.id.drawer_nav_view);
			switch (parts[0])
			{
				case "tab":
					activity.findViewById(Integer.parseInt(arg)).performClick();
					break;
				case "drawer":
					drawer.openDrawer(GravityCompat.START, false);
					drawerView.getMenu().performIdentifierAction(Integer.parseInt(arg), 0);
					break;
				case "open-drawer":
					drawer.openDrawer(GravityCompat.START, false);
					break;
				case "back":
					activity.onBackPressed();
					break;
				case "header":
					ViewGroup header = activity.findViewById(R.id.drawerHeaderView);
					if (arg.equals("debug"))
						header.performLongClick();
					else
						header.getChildAt(arg.equals("close") ? 0 : 1).performClick();
					break;
				case "link":
					WebView webView = topWebView(activity);
					if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, arg))
						webView.loadUrl(arg);
					break;
				case "intent":
					controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
					break;
				case "render":
					Host.render(topWebView(activity));
					WebView modalWebView = (WebView) ((ViewGroup) activity.findViewById(R.id.modal_view)).getChildAt(0);
					if (shadowOf(modalWebView).getLastLoadedUrl() != null)
						Host.render(modalWebView);
					break;
				case "timer":
					Button timer = find(activity.findViewById(R.id.nav_host_fragment), Button.class);
					timer.performClick();
					break;
				case "wait":
					Host.idleFor(Duration.ofSeconds(Long.parseLong(arg)));
					break;
				case "state":
					HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/stand-in/state").openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.getOutputStream().write(arg.getBytes(StandardCharsets.UTF_8));
					connection.getResponseCode();
					break;
				case "net":
					ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
					shadowOf(connectivity).setActiveNetworkInfo(arg.equals("on") ? ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
					activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
					break;
				default:
					throw new IllegalArgumentException("Unknown step " + action);
			}
			Host.settle(() -> false, 1000);
			show(activity, action);
		}

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png")))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static WebView topWebView( MainActivity activity )
	{
		return find(activity.findViewById(R.id.nav_host_fragment), WebView.class);
	}

	private static <T extends View> T find( View view, Class<T> type )
	{
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void show( MainActivity activity, String step )
	{
		StringBuilder out = new StringBuilder("\n== after " + step + "\n");
		Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
		Integer icon = toolbar.getNavigationIcon() == null ? null : shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId();
		out.append("toolbar: ").append(icon != null && icon == R.drawable.icon_menu_dot ? "menu icon with unread dot"
			: icon != null && icon == R.drawable.icon_menu_normal ? "menu icon" : "back arrow").append('\n');

		BottomNavigationView tabs = activity.findViewById(R.id.tab_nav_view);
		out.append("tabs (").append(tabs.getVisibility() == View.VISIBLE ? "shown" : "hidden").append("):");
		for (int i = 0; i < tabs.getMenu().size(); i++)
		{
			MenuItem item = tabs.getMenu().getItem(i);
			out.append(' ').append(item.getTitle()).append(item.isChecked() ? "*" : "").append(item.getIcon() == null ? "" : " [icon]");
		}

		NavigationView drawerView = activity.findViewById(R.id.drawer_nav_view);
		out.append("\ndrawer (").append(activity.isDrawerOpen() ? "open" : "closed").append("), header: ")
			.append(((TextView) ((ViewGroup) activity.findViewById(R.id.drawerHeaderView)).getChildAt(1)).getText()).append('\n');
		for (int i = 0; i < drawerView.getMenu().size(); i++)
		{
			MenuItem item = drawerView.getMenu().getItem(i);
			View badge = item.getActionView().findViewById(R.id.countWrapperView);
			TextView count = item.getActionView().findViewById(R.id.countTextView);
			out.append("  ").append(item.getTitle()).append(badge.getVisibility() == View.VISIBLE ? " (" + count.getText() + ")" : "").append('\n');
		}

		Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
		out.append("screen: ").append(top == null ? "none" : top.getClass().getSimpleName());
		WebView webView = topWebView(activity);
		if (top instanceof WebFragment && webView != null)
			out.append(" loading ").append(shadowOf(webView).getLastLoadedUrl()).append(" headers ").append(shadowOf(webView).getLastAdditionalHttpHeaders());
		else if (top != null && top.getView() != null)
			out.append(" showing ").append(text(top.getView()).trim());

		WebModalView modal = activity.findViewById(R.id.modal_view);
		WebView modalWeb = (WebView) modal.getChildAt(0);
		out.append("\nalert pop-up: ").append(modal.getVisibility() == View.VISIBLE ? "shown" : "hidden")
			.append(shadowOf(modalWeb).getLastLoadedUrl() == null ? "" : ", loaded " + shadowOf(modalWeb).getLastLoadedUrl());

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			out.append("\ndialog: ").append(shadowOf(dialog).getTitle()).append(" - ").append(shadowOf(dialog).getMessage());
		if (ShadowToast.getLatestToast() != null)
			out.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null)
			out.append("\nstarted activity: ").append(started);
		System.out.println(out);
	}

	private static String text( View view )
	{
		if (view instanceof TextView)
			return ((TextView) view).getText() + " / ";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
