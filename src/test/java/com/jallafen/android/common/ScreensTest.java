/*
 * Checks individual screens: link routing, cookie exchange with the server, file chooser answers,
 * resource downloads, the drawer header, deep links, the alert modal and the saved workout. Most
 * tests call the top WebFragment's WebViewClient or WebChromeClient directly through Robolectric
 * shadows, then read started intents, toasts, dialogs or the server's state. FileChooserResults is
 * installed for the class so that parseResult works.
 */
package com.jallafen.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.DebugFragmentLegacy;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.views.WebModalView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@Config(shadows = Host.FileChooserResults.class)
public class ScreensTest extends AppTestCase
{
	/**
	 * true means the app's client handled the URL itself; false means the web view is left to load
	 * it.
	 */
	private boolean follow( String url )
	{
		WebView webView = webView(top());
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private Intent started()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void webLinksOpenTheBrowserPushAMappedScreenOrStayInTheWebView() throws Exception
	{
		launch(null);
		// An outside host opens in another activity through ACTION_VIEW. A path on the server's
		// own host stays in the web view. A wtcom URL pushes its mapped screen with chrome=false
		// and the token appended.
		assertTrue(follow("https://example.org/page"));
		assertEquals(Uri.parse("https://example.org/page"), started().getData());

		assertFalse(follow("http://localhost:8089/dashboard/week"));
		assertTrue(follow("wtcom://plans"));
		Host.settle(() -> false, 100);
		assertEquals("http://localhost:8089/plans?chrome=false&auth_token=tok-7", topUrl());

		// With canGoBack set and the page rendered, back navigates inside the web view instead of
		// popping, so the plans screen stays on top.
		shadowOf(webView(top())).setCanGoBack(true);
		Host.render(webView(top()));
		activity.onBackPressed();
		assertTrue(topUrl().startsWith("http://localhost:8089/plans?"));
	}

	@Test
	public void cookiesPassBetweenTheWebViewAndTheAppsClient() throws Exception
	{
		launch(null);
		// After one pause and resume the server's session cookie is visible in CookieManager.
		// After the second, a cookie set in the web view reaches the server with the next user
		// refresh.
		controller.pause().resume();
		assertTrue(CookieManager.getInstance().getCookie("http://localhost:8089/").contains("site_session=7"));

		CookieManager.getInstance().setCookie("http://localhost:8089/", "theme=dark");
		controller.pause().resume();
		com.jallafen.android.common.models.User.refreshCurrent();
		Host.settle(() -> server.getState().getString("cookies").contains("theme=dark"), 5000);
		assertTrue(server.getState().getString("cookies").contains("theme=dark"));
	}

	@Test
	public void fileInputGetsOneAnswerOrNullWhenCancelled() throws Exception
	{
		launch(null);
		WebView webView = webView(top());
		List<Uri[]> answers = new ArrayList<>();
		// The chooser starts the intent from createIntent. Here that is ACTION_GET_CONTENT for
		// images.
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams()
		{
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
			public String[] getAcceptTypes() { return new String[] { "image/*" }; }
			public int getMode() { return MODE_OPEN; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
		};
		assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, params));
		assertEquals(Intent.ACTION_GET_CONTENT, started().getAction());
		// The second result comes after the first chooser was already answered and adds nothing.
		// The cancelled result answers the second chooser with null, so exactly two answers are
		// recorded.
		top().onActivityResult(WebFragment.REQUEST_SELECT_FILE, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
		top().onActivityResult(WebFragment.REQUEST_SELECT_FILE, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/2")));
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, params);
		top().onActivityResult(WebFragment.REQUEST_SELECT_FILE, Activity.RESULT_CANCELED, null);

		assertEquals(2, answers.size());
		assertEquals(Uri.parse("content://files/1"), answers.get(0)[0]);
		assertNull(answers.get(1));
	}

	@Test
	public void resourceLinksDownloadIntoAChooserOrShowTheFailure() throws Exception
	{
		launch(null);
		// The .txt file is downloaded and offered through a chooser whose EXTRA_INTENT views a
		// content URI typed text/plain. That type comes from the MIME mapping that Host.launch
		// adds. A missing file shows a toast with the HTTP status instead.
		assertTrue(follow("http://localhost:8089/resources/meal-plan.txt"));
		Host.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
		Intent view = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", view.getType());
		assertEquals("content", view.getData().getScheme());

		follow("http://localhost:8089/resources/missing.pdf");
		Host.settle(() -> ShadowToast.getLatestToast() != null, 5000);
		assertEquals("Download of missing.pdf failed: HTTP 404", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawerHeaderClosesOpensTheProfileAndTheDebugScreen() throws Exception
	{
		launch(null);
		ViewGroup header = activity.findViewById(R.id.drawerHeaderView);
		// Child 1 of the header holds the user's name. Clicking it opens their profile with the
		// tab bar hidden, and a long press opens DebugFragmentLegacy.
		assertEquals("Sam Lee", ((TextView) header.getChildAt(1)).getText().toString());
		header.getChildAt(1).performClick();
		Host.settle(() -> false, 100);
		assertEquals("http://localhost:8089/users/7?chrome=false&auth_token=tok-7", topUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.tab_nav_view).getVisibility());

		header.performLongClick();
		Host.settle(() -> false, 100);
		assertTrue(top() instanceof DebugFragmentLegacy);
	}

	@Test
	public void deepLinksAtLaunchAndLaterPushTheirScreens() throws Exception
	{
		launch(null);
		// The deep link is given at the second start, and the app opens a ProfileFragment for user
		// 9.
		restart("wtcom://users/9");
		assertTrue(top() instanceof ProfileFragment);
		assertTrue(topUrl().startsWith("http://localhost:8089/users/9?"));

		// The wtcom link keeps its percent-encoded path and query and gets the app's parameters
		// appended. The later https intent leaves the messages screen on top. popFragment then
		// returns to the profile.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wtcom://messages/a%2Fb?q=a%26b")));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/x")));
		Host.settle(() -> false, 100);
		assertTrue(top() instanceof WebFragment);
		assertEquals("http://localhost:8089/messages/a%2Fb?q=a%26b&chrome=false&auth_token=tok-7", topUrl());

		activity.popFragment("refresh", null);
		Host.settle(() -> false, 100);
		assertTrue(top() instanceof ProfileFragment);
	}

	@Test
	public void alertShowsOnceLoadedAndItsLinksNavigateOrClose() throws Exception
	{
		launch(null);
		WebModalView modal = activity.findViewById(R.id.modal_view);
		WebView modalWebView = (WebView) modal.getChildAt(0);
		// The alert from the example state is loaded at launch, but the modal stays hidden until
		// its page finishes, which render brings about.
		assertEquals("http://localhost:8089/alerts/welcome", shadowOf(modalWebView).getLastLoadedUrl());
		assertEquals(View.GONE, modal.getVisibility());
		Host.render(modalWebView);
		assertEquals(View.VISIBLE, modal.getVisibility());

		WebViewClient client = shadowOf(modalWebView).getWebViewClient();
		// A wtcom link closes the modal and pushes its screen. An outside link starts another
		// activity. CLOSE_URL hides the modal.
		client.shouldOverrideUrlLoading(modalWebView, "wtcom://plans");
		Host.settle(() -> false, 100);
		assertEquals(View.GONE, modal.getVisibility());
		assertTrue(topUrl().startsWith("http://localhost:8089/plans?"));
		client.shouldOverrideUrlLoading(modalWebView, "https://example.org/offer");
		assertEquals("https://example.org/offer", started().getDataString());
		modal.setVisibility(View.VISIBLE);
		client.shouldOverrideUrlLoading(modalWebView, WebModalView.CLOSE_URL);
		assertEquals(View.GONE, modal.getVisibility());
	}

	@Test
	public void alertThatFailsToLoadStaysHidden() throws Exception
	{
		// The server's state is changed before launch, so the app requests the altered alert URL
		// from the start.
		server.getState().getJSONArray("messages").getJSONObject(0).put("alert", "http://localhost:1/alert");
		launch(null);
		WebModalView modal = activity.findViewById(R.id.modal_view);
		Host.render((WebView) modal.getChildAt(0));
		assertEquals(View.GONE, modal.getVisibility());
	}

	/**
	 * The same preference file and keys that Launcher writes for -Dworkout.
	 */
	private void saveWorkout( String form )
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("LogWorkoutDataSource", 0).edit()
			.putString("userWorkoutForm", form).putBoolean("workoutInProgress", true).commit();
	}

	@Test
	public void savedWorkoutReopensFullScreenAndItsRestTimerEnds() throws Exception
	{
		launch(null);
		// After the timer button (form child 3) is clicked, a restPeriod of 45 means no dialog at
		// 44 s and the finished dialog at 45 s. Children 0 to 2 hold the name and the two
		// exercises.
		saveWorkout("{\"name\": \"Leg day\", \"exercises\": [\"Squat\", \"Lunge\"], \"restPeriod\": 45}");
		restart(null);

		assertTrue(top() instanceof LogWorkoutFragment);
		assertEquals(View.GONE, activity.findViewById(R.id.tab_nav_view).getVisibility());
		ViewGroup form = (ViewGroup) top().getView();
		assertEquals("Leg day", ((TextView) form.getChildAt(0)).getText().toString());
		assertEquals("Lunge", ((TextView) form.getChildAt(2)).getText().toString());

		form.getChildAt(3).performClick();
		Host.idleFor(Duration.ofSeconds(44));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.idleFor(Duration.ofSeconds(1));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rest timer finished", shadowOf(dialog).getTitle().toString());
		assertEquals("Your rest timer is done!", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void unreadableSavedWorkoutShowsTheFirstTab() throws Exception
	{
		// A form that cannot be parsed leads to the first tab's dashboard instead of the workout
		// screen.
		saveWorkout("{not json");
		launch(null);
		assertTrue(topUrl().startsWith("http://localhost:8089/dashboard?"));
	}
}
