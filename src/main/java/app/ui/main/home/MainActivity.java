/*
 * Hosts the side menu in a DrawerLayout and relays between NavigationFragment's taps and
 * SidebarController's host callbacks. On a fresh creation it opens the drawer without animation
 * and asks the controller for its screen ad and dialogs; a restored instance skips all of that.
 * Both the starting intent and any intent delivered later are checked for the rescan type, which
 * schedules ScanProgressActivity through the shared handler. The resumed flag tells the controller
 * whether the home is in front.
 */
package app.ui.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorvono.ui.CommonBaseActivity;
import com.lorvono.ui.SidebarController;
import com.lorvono.ui.SidebarHost;
import com.valbelix.sty.Iface.INavigation;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.UIBean;
import com.valbelix.sty.view.fragment.NavigationFragment;

import scan.ui.ScanProgressActivity;

/**
 * The home screen. It hosts the side menu, which is open when the screen starts; the menu's
 * taps go to SidebarController, and the home starts the security scan when it is asked to.
 */
public class MainActivity extends CommonBaseActivity implements INavigation, SidebarHost {

    private DrawerLayout drawerLayout;
    private NavigationFragment navigationFragment;
    private SidebarController sidebar;
    private final Handler handler = new Handler();
    private boolean resumed;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start the home; CLEAR_TOP closes the screens above
        // an existing home in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // After recreation the fragment manager already holds the menu fragment, so a new one is
        // added only when none is found; the listener is set in both cases.
        navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.nav_container);
        if (navigationFragment == null) {
            navigationFragment = new NavigationFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, navigationFragment).commit();
        }
        navigationFragment.setNavigationListener(this);
        sidebar = new SidebarController(this);
        // Runs only on a first creation, not after a restore or configuration change, so the open
        // drawer and the dialogs are not repeated on rotation.
        if (savedInstanceState == null) {
            drawerLayout.openDrawer(GravityCompat.START, false);
            sidebar.checkScreenAd();
            sidebar.showPageDialog();
            // The home tip is skipped when the starting intent marks this as the first launch.
            if (!getIntent().getBooleanExtra(Constant.Pref.IS_FIRST_LAUNCH, false)) {
                sidebar.showHomeTipDialog();
            }
        }
        handleRescan(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the one the
        // home was first started with.
        setIntent(intent);
        handleRescan(intent);
    }

    /** The rescan pop card opens the home to scan again. */
    private void handleRescan(Intent intent) {
        // Only the rescan type starts the scan, and it does so at once (delay 0).
        if (intent.getIntExtra(Constant.IntentAction.INTNT_TYPE, 0) == Constant.IntentAction.INTNT_TYPE_RESCAN) {
            onDelayElapsed(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The controller refreshes its cache each time the home returns to the front.
        sidebar.refreshCache();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any scan launch still waiting in the handler, so it cannot fire from a destroyed
        // home.
        handler.removeCallbacksAndMessages(null);
        sidebar.dismissSplashDialog();
    }

    @Override
    public void onclick(UIBean.NavigateItemType type) {
        // HIDDEN only closes the drawer; every other item goes to the controller.
        if (type == UIBean.NavigateItemType.HIDDEN) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            sidebar.onNavigateItem(type);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isHostActive() {
        // True only between onResume and onPause, and false once finishing has begun, so the
        // controller can tell when the home is not in front.
        return resumed && !isFinishing();
    }

    @Override
    public int getHostIndex() {
        return 0;
    }

    /** Starts the security scan after the given delay. */
    @Override
    public void onDelayElapsed(long delay) {
        // Posting through the activity's handler lets onDestroy cancel the launch; the scan screen
        // opens on the main thread after the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanProgressActivity.launch(MainActivity.this);
            }
        }, delay);
    }

    /** The user went to the store for the latest version: the menu drops its update badge. */
    @Override
    public void onHostReady() {
        navigationFragment.refresh();
    }

    /** A menu item was handled: the menu closes. */
    @Override
    public void onFlagChanged(boolean flag) {
        if (flag) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
