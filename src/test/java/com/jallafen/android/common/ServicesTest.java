/*
 * Checks app services against the server's example state: the unread count on the messages entry
 * and the toolbar icon, a user refresh when connectivity returns, one-time push token
 * registration, and how system bar insets pad the drawer and the fragment container.
 */
package com.jallafen.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.push.PushUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class ServicesTest extends AppTestCase
{
	@Test
	public void unreadCountShowsOnTheMessagesEntryAndTheMenuIconUntilRead() throws Exception
	{
		launch(null);
		MenuItem messages = ((NavigationView) activity.findViewById(R.id.drawer_nav_view)).getMenu().getItem(0);
		Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
		assertEquals(View.VISIBLE, messages.getActionView().findViewById(R.id.countWrapperView).getVisibility());
		assertEquals(R.drawable.icon_menu_dot, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());

		// After the message is marked read on the server, toolbar child 0 opens the drawer. The
		// wait ends once the count badge hides, and by then the menu icon has lost its dot.
		server.update(JSON.parseObject("{\"messages\": [{\"id\": 1, \"read\": true}]}"));
		toolbar.getChildAt(0).performClick();
		Host.settle(() -> messages.getActionView().findViewById(R.id.countWrapperView).getVisibility() == View.GONE, 5000);
		assertTrue(activity.isDrawerOpen());
		assertEquals(R.drawable.icon_menu_normal, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
	}

	@Test
	public void regainedConnectivityRefreshesTheUser() throws Exception
	{
		launch(null);
		server.update(JSON.parseObject("{\"user\": {\"userId\": \"8\", \"name\": \"Kim\", \"authToken\": \"tok-8\"}}"));
		// Reporting online while already online leaves user 7 in place. Only a change from offline
		// to online refreshes the user.
		Host.connect(activity, true);
		Host.settle(() -> false, 300);
		assertEquals("7", User.currentUser().getUserId());

		Host.connect(activity, false);
		Host.settle(() -> false, 100);
		Host.connect(activity, true);
		assertTrue(Host.settle(() -> "8".equals(User.currentUser().getUserId()), 5000));
	}

	@Test
	public void pushTokenIsRegisteredOnceForTheSignedInUser() throws Exception
	{
		launch(null);
		// A second registration of the same token sends nothing more, so the server holds a single
		// "userId:token" entry.
		PushUtils.registerToken("device-1");
		Host.settle(() -> activity.getSharedPreferences("PushUtils", 0).contains("registered"), 5000);
		PushUtils.registerToken("device-1");
		Host.settle(() -> false, 300);
		assertEquals(JSON.parseArray("[\"7:device-1\"]"), server.getState().getJSONArray("pushTokens"));
	}

	@Test
	public void systemBarInsetsPadTheDrawerAndTheContainerAboveAHiddenTabBar() throws Exception
	{
		launch(null);
		View drawer = activity.findViewById(R.id.drawer_nav_view);
		View container = activity.findViewById(R.id.nav_host_fragment);
		// With insets left 1, top 24, right 3 and bottom 48, the drawer takes the top inset. The
		// container takes no bottom padding while the tab bar shows. Once a full-screen screen
		// hides the tab bar, the container takes bottom 48 and right 3.
		ViewCompat.dispatchApplyWindowInsets(drawer, new WindowInsetsCompat.Builder()
			.setSystemWindowInsets(Insets.of(1, 24, 3, 48)).build());
		assertEquals(24, drawer.getPaddingTop());
		assertEquals(0, container.getPaddingBottom());

		activity.findViewById(R.id.drawerHeaderView).performLongClick();
		activity.pushFragment(com.jallafen.android.common.utils.NavigationMediator.fragmentForUrl("wtcom://plans", true), true);
		assertEquals(48, container.getPaddingBottom());
		assertEquals(3, container.getPaddingRight());
	}
}
