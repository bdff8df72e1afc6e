/*
 * Checks the main screen against the server's example state: the drawer and tab menus built for
 * the signed-in user, per-tab back stacks, drawer pushes, back-button order with the tab bar
 * hidden under full-screen screens, and rebuilding when the server's user changes or disappears.
 * The helpers read menus and toolbar icons straight from the views.
 */
package com.jallafen.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.models.User;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

public class MainScreenTest extends AppTestCase
{
	private Menu tabs()
	{
		return ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(R.id.tab_nav_view)).getMenu();
	}

	/**
	 * The value is passed to performIdentifierAction as a menu item id.
	 */
	private void pickDrawerEntry( int index )
	{
		((NavigationView) activity.findViewById(R.id.drawer_nav_view)).getMenu().performIdentifierAction(index, 0);
	}

	/**
	 * The 100 ms settle lets the resulting fragment transaction commit before top() is read.
	 */
	private void tap( int tab ) throws InterruptedException
	{
		activity.findViewById(tab).performClick();
		Host.settle(() -> false, 100);
	}

	private int toolbarIcon()
	{
		return shadowOf(((Toolbar) activity.findViewById(R.id.main_toolbar)).getNavigationIcon()).getCreatedFromResId();
	}

	@Test
	public void startShowsSettingsDrawerAndTabsForTheSignedInUser() throws Exception
	{
		launch(null);

		Menu drawer = ((NavigationView) activity.findViewById(R.id.drawer_nav_view)).getMenu();
		assertEquals(4, drawer.size());
		assertEquals("Messages", drawer.getItem(0).getTitle());
		assertEquals("Account", drawer.getItem(3).getTitle());
		assertEquals(4, tabs().size());
		assertEquals("Calendar", tabs().getItem(1).getTitle());
		assertTrue(tabs().getItem(0).getIcon() != null);
		// The example user's token goes into the auth_token query parameter and also into the
		// API-TOKEN header.
		assertEquals("http://localhost:8089/dashboard?chrome=false&auth_token=tok-7", topUrl());
		assertEquals("tok-7", shadowOf(webView(top())).getLastAdditionalHttpHeaders().get("API-TOKEN"));
	}

	@Test
	public void tabsKeepTheirStacksAndReselectingUnwindsToTheRoot() throws Exception
	{
		launch(null);
		Fragment home = top();

		// The drawer entry pushes plans onto the calendar tab's own stack. Switching back to tab 1
		// therefore shows plans again, and tapping the already selected tab unwinds to the very
		// same root fragment.
		tap(1);
		Fragment calendarRoot = top();
		assertTrue(topUrl().startsWith("http://localhost:8089/calendar?"));
		pickDrawerEntry(1);
		Host.settle(() -> false, 100);
		assertTrue(topUrl().startsWith("http://localhost:8089/plans?"));

		tap(0);
		assertSame(home, top());
		tap(1);
		assertTrue(topUrl().startsWith("http://localhost:8089/plans?"));
		tap(1);
		assertSame(calendarRoot, top());
	}

	@Test
	public void drawerEntryPushesItsScreenAndClosesTheDrawer() throws Exception
	{
		launch(null);
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);

		pickDrawerEntry(0);
		assertTrue(Host.settle(() -> !activity.isDrawerOpen(), 3000));

		assertEquals("http://localhost:8089/messages?chrome=false&auth_token=tok-7", topUrl());
		// A pushed screen's navigation icon was not created from a drawable resource, which the
		// shadow reports as -1.
		assertEquals(-1, toolbarIcon());
	}

	@Test
	public void backClosesTheDrawerThenPopsWithTheFullscreenRule() throws Exception
	{
		launch(null);
		View tabBar = activity.findViewById(R.id.tab_nav_view);
		// The first back press only closes the drawer. The next two presses pop resources and then
		// plans, and the tab bar comes back only when the dashboard root is on top again.
		activity.pushFragment(com.jallafen.android.common.utils.NavigationMediator.fragmentForUrl("wtcom://plans", true), true);
		pickDrawerEntry(2);
		Host.settle(() -> false, 100);
		assertEquals(View.GONE, tabBar.getVisibility());

		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		activity.onBackPressed();
		assertTrue(Host.settle(() -> !activity.isDrawerOpen(), 3000));
		assertTrue(topUrl().startsWith("http://localhost:8089/resources?"));

		activity.onBackPressed();
		Host.settle(() -> false, 100);
		assertTrue(topUrl().startsWith("http://localhost:8089/plans?"));
		assertEquals(View.GONE, tabBar.getVisibility());

		activity.onBackPressed();
		Host.settle(() -> false, 100);
		assertTrue(topUrl().startsWith("http://localhost:8089/dashboard?"));
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		assertEquals(R.drawable.icon_menu_dot, toolbarIcon());
	}

	@Test
	public void aChangedUserRebuildsTheTabsAndSigningOutEmptiesThem() throws Exception
	{
		launch(null);
		// Replacing the server's user and calling refreshCurrent makes the app fetch the user
		// again. The wait ends when id 8 arrives, and the rebuilt tabs carry tok-8.
		server.update(JSON.parseObject("{\"user\": {\"userId\": \"8\", \"name\": \"Kim\", \"authToken\": \"tok-8\"}}"));
		User.refreshCurrent();
		Host.settle(() -> "8".equals(User.currentUser().getUserId()), 5000);
		Host.settle(() -> false, 100);
		assertEquals(4, tabs().size());
		assertEquals("http://localhost:8089/dashboard?chrome=false&auth_token=tok-8", topUrl());

		// A null user signs out and empties the tab menu. A fresh launch with a deep link,
		// followed by back and a header click, still leaves it empty.
		server.update(JSON.parseObject("{\"user\": null}"));
		User.refreshCurrent();
		Host.settle(() -> User.currentUser() == null, 5000);
		assertEquals(0, tabs().size());

		controller.pause().stop().destroy();
		controller = Host.launch("wtcom://messages");
		activity = controller.get();
		activity.onBackPressed();
		((android.view.ViewGroup) activity.findViewById(R.id.drawerHeaderView)).getChildAt(1).performClick();
		assertEquals(0, tabs().size());
	}
}
