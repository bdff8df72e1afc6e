/*
 * Hosts the app's screens in one activity: a side drawer and a bottom tab bar, both filled from
 * Settings, open fragments that NavigationMediator builds from URL targets. Each tab index keys
 * its own stack of StackItem entries in stacks, and currentTabId picks the stack that
 * pushFragment, popFragment, onBackPressed and updateNavigationUi work on, with showFragment
 * placing the chosen fragment in the container. Messenger topics and delegate messages from the
 * drawer header and the web modal drive tab rebuilds, badge updates, alert dialogs and modal
 * visibility. Window insets captured by the drawer's listener pad the drawer and container and
 * gate the alert modal. Stacks exist only after updateTabControllers runs with a current user, so
 * pushFragment and onBackPressed return early when the current tab has no stack.
 */
package com.jallafen.android.common.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.activeandroid.manager.DBManagerRuntime;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.DebugFragmentLegacy;
import com.jallafen.android.common.fragments.account.ProfileFragment;
import com.jallafen.android.common.fragments.workouts.LogWorkoutDataSource;
import com.jallafen.android.common.fragments.workouts.LogWorkoutFragment;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.push.PushUtils;
import com.jallafen.android.common.receivers.NetworkReceiver;
import com.jallafen.android.common.services.Inbox;
import com.jallafen.android.common.services.Messenger;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.NavigationMediator;
import com.jallafen.android.common.views.DrawerHeaderView;
import com.jallafen.android.common.views.WebModalView;
import com.fuzz.android.activities.BackstackHandler;
import com.fuzz.android.dialogs.DialogModule;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.IconDrawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Receives delegate messages from the drawer header and web modal, plus Messenger notifications
 * for the topics registered in onCreate, through the two handleMessage overloads.
 */
public class MainActivity extends AppCompatActivity implements MessageDelegate, Messenger.Observer {

    private static final String TAG = "MainActivity";

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView drawerView;
    private BottomNavigationView tabView;
    private FragmentContainerView containerView;
    private AppBarConfiguration appBarConfiguration;

    /**
     * Keyed by tab index as built in updateTabControllers; the last element of each stack is the
     * fragment on top for that tab. Whenever the tabs are rebuilt for a current user, this map is
     * replaced with fresh empty stacks, dropping all history.
     */
    private Map<Integer, Stack<StackItem>> stacks = new HashMap();
    /**
     * Index of the tab whose stack receives pushes and pops; it is 0 until a tab is selected.
     */
    private int currentTabId;
    /**
     * Set by showModal and not cleared anywhere here, so showModal loads at most one alert for the
     * life of the activity.
     */
    private WebModalView modalView;

    /**
     * Last insets passed to the drawer's listener; while null, updateSafeAreaInsets and showModal
     * do nothing.
     */
    private WindowInsetsCompat insets;

    /**
     * Pairs a fragment with its fullscreen request. Tab roots come from the one-argument
     * constructor, leaving wantsFullscreen null, which hasFullscreenAncestor treats as false
     * through BooleanUtils.isTrue.
     */
    private class StackItem {

        Fragment fragment;
        Boolean wantsFullscreen;

        public StackItem(Fragment fragment) {
            this.fragment = fragment;
        }

        public StackItem(Fragment fragment, Boolean wantsFullscreen) {
            this.fragment = fragment;
            this.wantsFullscreen = wantsFullscreen;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar topToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(topToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerView = findViewById(R.id.drawer_nav_view);
        tabView = findViewById(R.id.tab_nav_view);
        containerView = findViewById(R.id.nav_host_fragment);

        // Both init steps use drawerView and tabView, so they must follow the lookups above;
        // initTabs may already push a resumed workout, which depends on the stacks that
        // updateTabControllers creates inside it.
        initDrawerMenu();
        initTabs();

        // Each topic registered here has a matching branch in the Map-based handleMessage.
        Messenger.getInstance().register("services::user::identity::changed", this);
        Messenger.getInstance().register("services::alarm::timer::expired", this);
        Messenger.getInstance().register("ui::screens::webview::events::navigation", this);
        Messenger.getInstance().register("services::inbox::unread::count::changed", this);
        Messenger.getInstance().register("services::inbox::alerts::changed", this);

        DBManagerRuntime.restartManagers();

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(NetworkReceiver.getSharedReceiver(), new
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        PushUtils.checkPushRegistration();

        TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(true);
        // The container load falls back to the bundled default resource; the callback waits at
        // most two seconds and only reads the container.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault("GTM-N3632G",
                R.raw.gtm_default);
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                Container container = containerHolder.getContainer();
            }
        }, 2, TimeUnit.SECONDS);

        // With edge-to-edge drawing the app pads its own views: the listener stores the insets,
        // applies padding, then tries the alert modal, which waits for insets to be known.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(drawerView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                MainActivity.this.insets = insets;
                updateSafeAreaInsets();
                showModal();
                return insets;
            }
        });

        // Handled last so a deep link lands on top of whatever initTabs set up, including a
        // resumed workout.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(NetworkReceiver.getSharedReceiver());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }

    /**
     * Back is consumed in this order: an open drawer closes; a WebFragment with history goes back
     * one page; above the tab root, a BackstackHandler fragment may keep the event; otherwise the
     * stack pops. Only at a tab root does the system default run.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // No stack means the tabs were never built, as with no current user; the state is reported
        // to Crashlytics and back is swallowed.
        Stack<StackItem> stack = stacks.get(currentTabId);
        if (stack == null) {
            Error e = new Error("MainActivity onBackPressed "+stacks.size()+" "+currentTabId);
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        Fragment fragment = stack.elementAt(stack.size() - 1).fragment;

        if (fragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) fragment;
            if (webFragment.canGoBack()) {
                webFragment.goBack();
                return;
            }
        }

        // BackstackHandler is consulted only above the root, so a root fragment cannot keep the
        // activity from handling back.
        if (stack.size() > 1) {
            if (fragment instanceof BackstackHandler) {
                BackstackHandler backHandler = (BackstackHandler) fragment;
                if (backHandler.onBackPressed()) {
                    return;
                }
            }
            popFragment();
        } else {
            super.onBackPressed();
        }
    }

    public DialogModule getDialogModule() {
        return null;
    }

    /**
     * Messages are matched by enum constant name. The modal becomes visible only after its page
     * reports didFinishLoading, and is hidden again on failure, close or navigate.
     */
    @Override
    public void handleMessage(String message, Object values) {
        if (message.equals(DrawerHeaderView.Messages.closeButtonPressed.name())) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (message.equals(DrawerHeaderView.Messages.profileViewPressed.name())) {
            drawerLayout.closeDrawer(GravityCompat.START);
            Bundle args = new Bundle();
            args.putSerializable("userId", User.currentUser().getUserId());
            Fragment dest = new ProfileFragment();
            dest.setArguments(args);
            this.pushFragment(dest, true);
        } else if (message.equals(DrawerHeaderView.Messages.showDebug.name())) {
            this.pushFragment(new DebugFragmentLegacy());
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (message.equals(WebModalView.Messages.didFinishLoading.name())) {
            modalView.setVisibility(View.VISIBLE);
        }  else if (message.equals(WebModalView.Messages.didFailLoading.name())) {
            modalView.setVisibility(View.GONE);
        } else if (message.equals(WebModalView.Messages.close.name())) {
            modalView.setVisibility(View.GONE);
        } else if (message.equals(WebModalView.Messages.navigate.name())) {
            modalView.setVisibility(View.GONE);
            // A URL that NavigationMediator cannot map to a fragment is handed to the system as a
            // VIEW intent; if starting it throws, the exception is ignored and nothing opens.
            String url = (String) values;
            Fragment fragment = NavigationMediator.fragmentForUrl(url, false);
            if (fragment != null) {
                this.pushFragment(fragment);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
            }
        } else {
            Log.i(TAG, message+":"+ values);
        }
    }

    /**
     * Dispatches the Messenger topics registered in onCreate; values is read only for the timer
     * topic.
     */
    @Override
    public void handleMessage(String type, Map<String, ?> values) {
        if (type.equals("services::user::identity::changed")) {
            // A changed identity rebuilds the tab bar and, with a current user, resets every
            // stack.
            updateTabControllers();
        }  else if (type.equals("services::alarm::timer::expired")) {

            // The timer may expire while the activity is closing; no dialog is built then.
            if (this.isFinishing()) {
                return;
            }
            String alarmType = (String) values.get("alarmType");

            Context context = Application.getInstance().getApplicationContext();
            String title = context.getString(R.string.rest_timer_finished_title);
            // alarmType is inserted as-is, e.g. "rest" gives "Your rest timer is done!".
            String localizedMessage = "Your "+ alarmType+" timer is done!";
            new AlertDialog.Builder(this)
                    .setCancelable(true).setTitle(title)
                    .setMessage(localizedMessage).setNeutralButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else if (type.equals("ui::screens::webview::events::navigation")) {
            this.updateNavigationUi();
        } else if (type.equals("services::inbox::unread::count::changed")) {
            updateNavigationUi();
            Integer unreadCount = Inbox.getInstance().getUnreadCount();

            List<JSONObject> items = Settings.getInstance().getMainMenu();
            for (int i=0;i < items.size() && i < drawerView.getMenu().size(); i++) {
                JSONObject item = items.get(i);
                MenuItem menuItem = drawerView.getMenu().getItem(i);
                View wrapperView = menuItem.getActionView().findViewById(R.id.countWrapperView);
                TextView countTextView = menuItem.getActionView().findViewById(R.id.countTextView);
                String target = item.getString("target");
                wrapperView.setVisibility(View.GONE);
                if (target.equals("wtcom://messages") && unreadCount > 0) {
                    wrapperView.setVisibility(View.VISIBLE);
                    countTextView.setText(""+unreadCount);
                }
            }
        } else if (type.equals("services::inbox::alerts::changed")) {
            this.showModal();
        }
    }

    /**
     * Each main-menu entry becomes a drawer item whose id is its list index, which the selection
     * listener uses to find the entry's target again; each item gets the badge action view that
     * the unread-count branch fills.
     */
    private void initDrawerMenu() {

        List<JSONObject> drawerMenu = Settings.getInstance().getMainMenu();

        for (int i=0;i<drawerMenu.size();i++) {

            JSONObject itemSpec = drawerMenu.get(i);
            String name = itemSpec.getString("name");
            MenuItem menuItem = drawerView.getMenu().add(Menu.NONE, i, Menu.NONE, name);
            menuItem.setActionView(R.layout.view_menu_item_badge);
        }

        drawerView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                JSONObject item = drawerMenu.get(menuItem.getItemId());
                String target = item.getString("target");
                Fragment fragment = NavigationMediator.fragmentForUrl(target, true);
                MainActivity.this.pushFragment(fragment);
                drawerLayout.closeDrawer(GravityCompat.START);
                // Returning false keeps the drawer from marking the tapped item as selected.
                return false;
            }
        });

    }

    /**
     * Sets up the drawer toggle and the tab listener, then builds the tabs and their stacks, and
     * only then checks for a saved workout, so pushFragment has a stack to push onto.
     */
    private void initTabs() {

        // setup top bar
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);

        appBarConfiguration = new AppBarConfiguration.Builder(tabView.getMenu()).setOpenableLayout(drawerLayout).build();

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_toggle_open, R.string.drawer_toggle_close) {

            @Override
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // Opening the drawer asks Inbox to refresh the unread count before the menu is
                // redrawn.
                Inbox.getInstance().updateUnread();
                supportInvalidateOptionsMenu();
            }
        };

        // The toggle's own indicator is off; updateNavigationUi sets the toolbar button's icon and
        // click behaviour instead.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);
        DrawerHeaderView headerView = drawerView.getHeaderView(0).findViewById(R.id.drawerHeaderView);
        headerView.setMessageDelegate(this);

        tabView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The item is checked by hand and false is returned; switchToTab decides what is
                // shown, including returning to the root when the current tab is tapped again.
                item.setChecked(true);
                MainActivity.this.switchToTab(item.getItemId());
                return false;
            }
        });

        updateTabControllers();

        // check if there's a workout in progress, continue if so
        UserWorkoutFormObject userWorkoutFormObject = LogWorkoutDataSource.loadSavedUserWorkoutForm();
        // The workout resumes as a fullscreen push on the tab that updateTabControllers just
        // selected; with no current user there are no stacks and the push is dropped.
        if (LogWorkoutDataSource.loadWorkoutInProgressFlag()
                && userWorkoutFormObject != null) {
            Bundle args = new Bundle();
            args.putSerializable("workoutForm", userWorkoutFormObject);
            Fragment dest = new LogWorkoutFragment();
            dest.setArguments(args);
            this.pushFragment(dest, true);
        }
    }

    /**
     * Reads the top of the current stack, so it must run only after the tabs and their stacks
     * exist.
     */
    private void updateNavigationUi() {
        Stack<StackItem> stack = stacks.get(currentTabId);
        Fragment fragment = stack.elementAt(stack.size() - 1).fragment;

        Boolean webBackButton = false;
        if (fragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) fragment;
            if (webFragment.canGoBack()) {
                webBackButton = true;
            }
        }
        // The toolbar button acts as back when the tab has more than one fragment or the top
        // WebFragment has history; e.g. a root WebFragment after following one link still gets the
        // arrow, and its tap reaches WebFragment.goBack through onBackPressed.
        if (webBackButton || stack.size() > 1) {
            // use back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            drawerToggle.syncState();
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.onBackPressed();
                }
            });
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.syncState();

            // At the tab root the button toggles the drawer, showing the dotted menu icon while
            // any messages are unread.
            if (Inbox.getInstance().getUnreadCount() == 0) {
                Drawable drawable = this.getResources().getDrawable(R.drawable.icon_menu_normal);
                drawerToggle.setHomeAsUpIndicator(drawable);

            } else {
                Drawable drawable = this.getResources().getDrawable(R.drawable.icon_menu_dot);
                drawerToggle.setHomeAsUpIndicator(drawable);
            }

            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });
        }
    }

    /**
     * Tabs come from Settings, capped at the bar's maximum item count, each with its list index as
     * id. With no current user the bar is left empty and the existing stacks are kept.
     */
    private void updateTabControllers() {

        tabView.getMenu().clear();

        if (User.currentUser() == null) {
            return;
        }

        List<Settings.MenuItem> items = Settings.getInstance().getTabs();
        for (int i=0;i < items.size() && i < tabView.getMaxItemCount(); i++) {
            Settings.MenuItem item = items.get(i);
            tabView.getMenu().add(Menu.NONE, i, Menu.NONE, item.getName());

            try {
                // The icon-font name gets a "fal-" prefix and is drawn grey into a 256x256 bitmap;
                // if rendering throws, the item keeps no icon.
                IconDrawable drawable = new IconDrawable(this, "fal-"+item.getIcon()).color(Color.GRAY);
                Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
                drawable.draw(canvas);
                tabView.getMenu().getItem(i).setIcon(new BitmapDrawable(bitmap));
            } catch (Exception e) {

            }
        }

        stacks = new HashMap();
        // A stack is made for every settings tab, even past the bar's cap, but only tabs with a
        // bar item can be selected.
        for (int i = 0; i < items.size(); i++) {
            stacks.put(i,new Stack());
        }

        // Selecting item 0 fires the tab listener, which makes tab 0 current and shows its root.
        tabView.setSelectedItemId(0);
    }

    /**
     * The drawer takes all four insets. The container never gets a top inset, and it takes the
     * bottom inset only while the tab bar is hidden.
     */
    private void updateSafeAreaInsets() {

        if (insets == null) {
            return;
        }
        drawerView.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        if (tabView.getVisibility() == View.GONE) {
            containerView.setPadding(insets.getSystemWindowInsetLeft(), 0,
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        } else {
            containerView.setPadding(insets.getSystemWindowInsetLeft(), 0,
                    insets.getSystemWindowInsetRight(), 0);
        }
    }

    /**
     * Tapping the current tab again while it has history pops back to its root. Otherwise the tab
     * becomes current and shows its top fragment, building the root from the tab's URL on first
     * visit, e.g. the first tap on tab 2 pushes a root StackItem with wantsFullscreen null.
     */
    private void switchToTab(Integer index) {
        Fragment fragment;
        if (currentTabId == index && stacks.get(index).size() > 1) {
            clearStack();
            return;
        }
        currentTabId = index;
        if (stacks.get(index).size() > 0) {
            fragment = stacks.get(index).lastElement().fragment;
        } else {
            fragment = NavigationMediator.fragmentForUrl(Settings.getInstance().getTabs().get(index).getUrl(), true);
            stacks.get(index).push(new StackItem(fragment));
        }
        showFragment(fragment);
    }


    /**
     * A pushed fragment inherits fullscreen when the current top, or anything below it, asked for
     * fullscreen. Without a stack for the current tab (no user yet), nothing is pushed.
     */
    public void pushFragment(Fragment fragment) {
        // The check scans the stack from its root up to and including the current top.
        Stack<StackItem> stack = stacks.get(currentTabId);
        pushFragment(fragment, stack != null && hasFullscreenAncestor(stack, stack.elementAt(stack.size() - 1)));
    }

    /**
     * Only AppFragment and CollectionFragment pushes change tab bar visibility; other fragments
     * leave it as it is. The stored flag lets later pushes and pops inherit fullscreen.
     */
    public void pushFragment(Fragment fragment, Boolean wantsFullscreen) {
        Stack<StackItem> stack = stacks.get(currentTabId);
        if (stack == null) {
            return;
        }

        if (fragment instanceof AppFragment) {
            tabView.setVisibility(wantsFullscreen ? View.GONE : View.VISIBLE);
        } else if (fragment instanceof CollectionFragment) {
            tabView.setVisibility(wantsFullscreen ? View.GONE : View.VISIBLE);
        }

        stack.push(new StackItem(fragment, wantsFullscreen));
        showFragment(fragment);
    }

    public void hideBottomBar() {
    }

    /**
     * Pops one fragment at a time so each pop updates tab visibility and shows the fragment below,
     * stopping at the tab root.
     */
    public void clearStack() {
        Stack<StackItem> stack = stacks.get(currentTabId);
        while (stack.size() > 1) {
            popFragment();
        }
    }

    /**
     * After the pop, delivery is posted with zero delay, so it runs on a later pass of the main
     * looper; the receiver is whatever is on top of the current stack then, if it is a
     * MessageDelegate.
     */
    public void popFragment(final String message, final Object values) {
        this.popFragment();

        // deliver the message to the now visible fragment
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Stack<StackItem> stack = stacks.get(currentTabId);
                Fragment fragment = stack.elementAt(stack.size() - 1).fragment;
                if (fragment instanceof MessageDelegate) {
                    MessageDelegate delegate = (MessageDelegate) fragment;
                    delegate.handleMessage(message, values);
                }
            }
        }, 0);


    }

    /**
     * Needs at least two items; the new top is the second from the top. Example: for [root,
     * A(fullscreen), B], popping B finds A's flag and, with size 3 > 2, keeps the bar hidden;
     * popping back to a root-only stack always shows the bar.
     */
    public void popFragment() {
        Stack<StackItem> stack = stacks.get(currentTabId);
        StackItem item = stack.elementAt(stack.size() - 2);
        Fragment fragment = item.fragment;
        Boolean stackIsBigEnough = stack.size() > 2;

        // Tab visibility is decided before the pop, while item is still found inside the stack by
        // hasFullscreenAncestor.
        Boolean hideTabBar = hasFullscreenAncestor(stack, item) && stackIsBigEnough;
        tabView.setVisibility(hideTabBar ? View.GONE : View.VISIBLE);

        stack.pop();
        showFragment(fragment);
    }

    /**
     * Does nothing once the fragment manager is destroyed. Replaces the container's fragment,
     * tagged with its class's simple name, then refreshes the toolbar button and padding, which
     * depend on the new top and the tab bar's visibility.
     */
    private void showFragment(Fragment fragment) {

        if (this.getSupportFragmentManager().isDestroyed()) {
            return;
        }
        customiseBackButton(this.getBackButtonIconCode(fragment));
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, fragment, fragment.getClass().getSimpleName());
        transaction.commit();

        updateNavigationUi();
        updateSafeAreaInsets();
    }

    /**
     * Loads the first alert URL into the modal only once insets are known and no modal was loaded
     * before; the view is shown only when it reports didFinishLoading.
     */
    private void showModal() {

        if (modalView != null) {
            return;
        }

        if (insets == null) {
            return;
        }

        List<String> alerts = Inbox.getInstance().getAlerts();
        if (alerts.size() < 1) {
            return;
        }

        String url = Inbox.getInstance().getAlerts().get(0);

        modalView = findViewById(R.id.modal_view);
        modalView.setMessageDelegate(this);
        modalView.loadUrl(url, insets);
    }

    /**
     * A blank code sets a transparent indicator, hiding the arrow. Otherwise the icon is drawn in
     * the navigation bar button colour into a square bitmap of 64 scaled pixels per side, e.g.
     * 192x192 at a scaledDensity of 3.0.
     */
    public void customiseBackButton(String backButtonIconCode) {
        if (StringUtils.isBlank(backButtonIconCode)) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            getSupportActionBar().setHomeAsUpIndicator(colorDrawable);
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = (int) (displayMetrics.scaledDensity * 64);
        int height = (int) (displayMetrics.scaledDensity * 64);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int color = this.getResources().getColor(R.color.navigation_bar_button);
        IconDrawable fontIcon = new IconDrawable(this, backButtonIconCode).color(color);
        fontIcon.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
        fontIcon.draw(canvas);
        getSupportActionBar().setHomeAsUpIndicator(new BitmapDrawable(bitmap));
    }

    public Boolean isModal() {
       return tabView.getVisibility() == View.VISIBLE;
    }

    /**
     * An AppFragment chooses its own icon code, which may be blank to hide the arrow; any other
     * fragment gets the default left-arrow code.
     */
    private String getBackButtonIconCode(Fragment fragment) {
        if (fragment instanceof AppFragment) {
            AppFragment appFragment = (AppFragment) fragment;
            return appFragment.getBackButtonIconCode();
        }
        return "fas-fa-arrow-left";
    }

    /**
     * A data URI in the intent is mapped to a fragment and pushed onto the current tab, both at
     * launch and for later intents. One that maps to no fragment is ignored.
     */
    protected void handleIntent(Intent intent) {
        // Intents without data, such as a plain launcher start, change nothing.
        if (intent == null) {
            return;
        }

        if (intent.getData() != null) {
            String url = intent.getData().toString();
            Fragment fragment = NavigationMediator.fragmentForUrl(url, false);
            if (fragment != null) {
                this.pushFragment(fragment);
            }
        }
    }

    public boolean isDrawerOpen() {

        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Scans from the bottom of the stack: a fullscreen flag at or below item returns true, and
     * reaching item first returns false. The flag is tested before identity, so item's own flag
     * counts. If item is not in the stack, any fullscreen entry returns true.
     */
    private Boolean hasFullscreenAncestor(Stack<StackItem> stack, StackItem item) {
        for (int i = 0; i < stack.size(); i++) {
            if (BooleanUtils.isTrue(stack.get(i).wantsFullscreen)) {
                return true;
            }
            if (stack.get(i) == item) {
                return false;
            }
        }
        return false;
    }

}
