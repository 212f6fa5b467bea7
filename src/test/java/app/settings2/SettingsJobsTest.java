/*
 * Drives the settings screens, About, the permission guide and the input form in Robolectric. Each
 * test taps views by their shown text and checks which activity or action the tap starts. The
 * helpers share one path: open sets up an activity and runs the main looper, and find walks the
 * view tree for a text. tap climbs from that text to the nearest clickable ancestor and returns
 * the intent recorded on the application. box and states read each row's switch under
 * rows_container, and grant writes usage, overlay and accessibility state into the emulated system
 * so the guide can be checked at each level.
 */
package app.settings2;

import android.app.*;
import android.content.*;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.common.PermissionManager;
import com.lorvono.ui.*;
import com.valbelix.sty.R;
import com.valbelix.sty.mgr.ScanManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import app.about.AboutActivity;
import app.form.InputFormActivity;
import app.permission.guide.PermissionGuideActivity;
import app.settings.SettingsFragment;
import app.ui.main.home.MainActivity;
import app.ui.settings.ScanSettingsFragment;
import app.web.page.view.WebViewActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, About and the permission guide, opened as the side menu opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SettingsJobsTest {
    /**
     * The application's shadow records activities started from any screen or dialog, so tap reads
     * started intents here rather than from one activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void dropOldScanManager() {
        // Called before every test, so no test sees ScanManager as an earlier test left it.
        ScanManager.reset();
    }

    /**
     * setup() creates, starts and resumes the activity; the 100 ms of main-looper time then lets
     * posted work run before the caller reads views.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; the loop stops
     * once a child subtree returns a match. It returns null when nothing matches, e.g. a tree
     * whose only label reads "About" gives null for "About us".
     */
    private static View find(View view, String text) {
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Taps what shows the text on the screen (null: on its dialog); answers the screen started. */
    private Intent tap(Activity screen, String text) {
        // With a null screen the search runs in the latest dialog's window, which is how Allow,
        // Keep on and Turn off are reached.
        View view = find((screen != null ? screen.getWindow() : ShadowDialog.getLatestDialog().getWindow()).getDecorView(), text);
        // Labels are often plain TextViews inside a clickable row, so parents are climbed until
        // one has a click listener; clicking the label itself would do nothing.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // Cleared first so the intent returned can only come from this click; the result is null
        // when the click starts nothing, which the rating check relies on.
        shadowOf(app).clearNextStartedActivities();
        view.performClick();
        // Runs posted work, so a start that the click posts to the main thread is recorded too.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent tap(Activity screen, int textId) {
        return tap(screen, app.getString(textId));
    }

    /** The switch or check box of a settings row; null for a row without one. */
    private static CompoundButton box(View row) {
        // The switch sits at iv_item_icon_layout when that view is a CompoundButton, otherwise at
        // set_item_checkbox; a row with neither gives null through the cast.
        View box = row.findViewById(R.id.iv_item_icon_layout);
        return (CompoundButton) (box instanceof CompoundButton ? box : row.findViewById(R.id.set_item_checkbox));
    }

    private CompoundButton box(Activity screen, int titleId) {
        View row = find(screen.getWindow().getDecorView(), app.getString(titleId));
        // Climbs from the title to the row that is a direct child of rows_container, so box(row)
        // searches only that row and never a neighbour's switch.
        while (((View) row.getParent()).getId() != R.id.rows_container) {
            row = (View) row.getParent();
        }
        return box(row);
    }

    /** Each row's switch state; null for a row without one. */
    private static List<Boolean> states(Activity screen) {
        // Index i is child i of rows_container, the same numbering box and
        // eachSwitchKeepsItsOwnStoredState use. For example, [null, true, false] means row 0 has
        // no switch, row 1 is on and row 2 is off.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.rows_container);
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            states.add(box(rows.getChildAt(i)) == null ? null : box(rows.getChildAt(i)).isChecked());
        }
        return states;
    }

    @Test
    public void sideMenuSettingsListsItsRowsKeepsASwitchOffAndOpensWhatRowsName() {
        MainActivity home = open(MainActivity.class, null);
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.recycle_recycleview);
        // The settings item sits near the end of the menu, so the list is scrolled to its last
        // item to make that row's view exist before tap looks for it.
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        Intent intent = tap(home, R.string.nav_settings);
        // The intent the menu started is reused, so the screen gets the same extras as when it is
        // opened from the menu.
        SettingsActivity settings = open(SettingsActivity.class, intent);
        // The count of 17 includes rows without a switch; the version text "1.0" must be among the
        // rows.
        assertEquals(17, states(settings).size());
        assertNotNull(find(settings.getWindow().getDecorView(), "1.0"));

        assertTrue(box(settings, R.string.memory_title).isChecked());
        box(settings, R.string.memory_title).performClick();
        // A freshly opened screen must show the memory switch off, so the flip has to be stored
        // and not only drawn.
        assertFalse(box(open(SettingsActivity.class, intent), R.string.memory_title).isChecked());

        // rows and opened are parallel arrays: tapping row i must start opened[i]. Explicit
        // intents are compared by class name and the others by action, e.g. the notification
        // access row gives ACTION_APP_NOTIFICATION_SETTINGS.
        int[] rows = {R.string.about_us, R.string.settings_feedback, R.string.settings_privacy_policy,
                R.string.settings_notification_access, R.string.recommend_at_google};
        String[] opened = {AboutActivity.class.getName(), "app.feedback.FeedbackActivity", WebViewActivity.class.getName(),
                Settings.ACTION_APP_NOTIFICATION_SETTINGS, Intent.ACTION_VIEW};
        for (int i = 0; i < rows.length; i++) {
            Intent started = tap(settings, rows[i]);
            assertEquals(opened[i], started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
        }
    }

    /** Each switch of the three settings screens alone is flipped; reopened, only it shows the new state. */
    @Test
    public void eachSwitchKeepsItsOwnStoredState() {
        for (Class<? extends Activity> type : Arrays.asList(SettingsActivity.class, ScanSettingsFragment.class, SettingsFragment.class)) {
            Activity screen = open(type, null);
            List<Boolean> states = states(screen);
            for (int i = 0; i < states.size(); i++) {
                // Auto scan (1) and the notification shortcut (9) ask first: they have their own test.
                if (states.get(i) != null && (type != SettingsActivity.class || i != 1 && i != 9)) {
                    // The row is fetched from the current screen, because screen is replaced by a
                    // new instance after every flip.
                    box(((ViewGroup) screen.findViewById(R.id.rows_container)).getChildAt(i)).performClick();
                    screen = open(type, null);
                    // states becomes the expected list, with only entry i changed. Comparing the
                    // whole list catches a switch that shares storage with another, e.g. flipping
                    // row 2 of [null, true, false] expects [null, true, true].
                    states.set(i, !states.get(i));
                    assertEquals(type.getSimpleName() + " row " + i, states, states(screen));
                }
            }
        }
    }

    /**
     * Sets the three permissions the guide counts: usage access through AppOps for this uid and
     * package, overlay through ShadowSettings, and accessibility in secure settings. The
     * enabled-services entry is written on every call, so between calls only the
     * ACCESSIBILITY_ENABLED flag changes.
     */
    private void grant(boolean usage, boolean overlay, boolean accessibility) {
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), usage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(overlay);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, accessibility ? 1 : 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/app.access.CleanAccessibilityService");
    }

    /** Auto scan waits for usage access; the two switches that ask first keep on or turn off as the user chooses. */
    @Test
    public void autoScanAsksForUsageAccessAndTheDialogsKeepOnOrTurnOff() {
        // All three permissions start refused, so turning auto scan on has to ask for usage
        // access.
        grant(false, false, false);
        // Registers an activity for the usage access action, so that intent resolves on the
        // emulated package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                ShadowResolveInfo.newResolveInfo("Usage access", "com.android.settings", "UsageAccessSettings"));

        SettingsActivity settings = open(SettingsActivity.class, null);
        box(settings, R.string.notification_auto_clear).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, tap(null, "Allow").getAction());
        // Access is granted only after the system page was started; the second of looper time
        // gives posted checks a chance to see it.
        grant(true, false, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        settings = open(SettingsActivity.class, null);
        // Both switches ask before turning off. Keep on must leave the switch checked, and Turn
        // off must clear it, read on a newly opened screen so the stored value is checked.
        for (int title : new int[]{R.string.notification_auto_clear, R.string.notifycation_setting}) {
            assertTrue(box(settings, title).isChecked());
            box(settings, title).performClick();
            tap(null, "Keep on");
            assertTrue(box(settings, title).isChecked());
            box(settings, title).performClick();
            tap(null, "Turn off");
            assertFalse(box(open(SettingsActivity.class, null), title).isChecked());
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() throws Exception {
        AboutActivity about = open(AboutActivity.class, null);
        // The shown text must equal versionName from the package manager.
        assertNotNull(find(about.getWindow().getDecorView(), app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));

        Intent page = tap(about, R.string.setting_privacy);
        WebViewActivity web = open(WebViewActivity.class, page);
        // The WebView must have loaded exactly the url extra that the About tap put in the intent.
        assertEquals(page.getStringExtra("url"), shadowOf((android.webkit.WebView) web.findViewById(R.id.g1_web_view)).getLastLoadedUrl());

        // No store on the device: rating says so.
        assertNull(tap(about, R.string.about_rate_us));
        // The tap started nothing (null), and the toast shows the no_google_play_tips text
        // instead.
        assertEquals(app.getString(R.string.no_google_play_tips), ShadowToast.getTextOfLatestToast());
    }

    /** Whether the guide's row shows its check mark. */
    private static boolean granted(PermissionGuideActivity guide, int row) {
        // Lets the adapter rebind after a permission change before the row's holder is looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View view = ((RecyclerView) guide.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(row).itemView;
        return view.findViewById(R.id.checked).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sideMenuHeaderOpensTheGuideWithEachPermissionAndTheLevel() {
        // Only usage access is granted, so the level is partial: row 0 is checked and row 2 is
        // not.
        grant(true, false, false);
        // Built from the intent the side menu header started, through a controller so the test can
        // pause and resume the guide as when leaving for the system page and coming back.
        ActivityController<PermissionGuideActivity> controller = Robolectric.buildActivity(PermissionGuideActivity.class,
                tap(open(MainActivity.class, null), R.string.nav_header_title)).setup();
        PermissionGuideActivity guide = controller.get();
        assertEquals(app.getString(R.string.permission_level_partial), ((TextView) guide.findViewById(R.id.title)).getText().toString());
        assertTrue(granted(guide, 0) && !granted(guide, 2));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, tap(guide, R.string.g1_perm_access_title).getAction());
        // Pausing stands for the system page coming forward; after a second, PermissionManager
        // must hold the guide class as the screen to return to.
        controller.pause();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PermissionGuideActivity.class, PermissionManager.getGuideActivity());

        // Turned on in the system page, back on the guide: the hint over that page is gone.
        grant(true, false, true);
        // On resume, row 2 must show its check mark, the toast shown over the system page must be
        // cancelled and the stored guide class must be cleared to null.
        controller.resume();
        assertTrue(granted(guide, 2));
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertNull(PermissionManager.getGuideActivity());
    }

    /** The level is the count of granted permissions, read again on return: the header says none, some or all. */
    @Test
    public void theLevelCountsTheGrantedPermissions() {
        // Indexed by the number granted: 0 gives none, 1 and 2 give partial, and 3 gives full.
        int[] titles = {R.string.permission_level_none, R.string.permission_level_partial, R.string.permission_level_partial, R.string.permission_level_full};
        ActivityController<PermissionGuideActivity> controller = Robolectric.buildActivity(PermissionGuideActivity.class).setup();
        PermissionGuideActivity guide = controller.get();
        for (int granted = 0; granted <= 3; granted++) {
            // Grants the first granted permissions in the order usage, overlay, accessibility;
            // e.g. granted=2 sets usage and overlay and leaves accessibility off.
            grant(granted > 0, granted > 1, granted > 2);
            // Pause then resume makes the guide read the permissions again, as on a return from
            // the system settings.
            controller.pause().resume();
            assertEquals(app.getString(titles[granted]), ((TextView) guide.findViewById(R.id.title)).getText().toString());
            assertEquals(granted == 3, guide.findViewById(R.id.footer_icon).getVisibility() == View.VISIBLE);
            for (int row = 0; row < 3; row++) {
                // Rows follow grant's argument order, so row r is checked exactly when r <
                // granted; with granted=2, rows 0 and 1 show the mark and row 2 does not.
                assertEquals("row " + row + " of " + granted, row < granted, granted(guide, row));
            }
        }
    }

    @Test
    public void inputFormOpensByNameAndATapBesideTheFormClosesIt() {
        // The class is named only by string, and the package manager must resolve it, so the
        // activity has to be declared under that name.
        Intent byName = new Intent().setClassName(app, "app.form.InputFormActivity");
        assertNotNull(app.getPackageManager().resolveActivity(byName, 0));
        Activity form = open(InputFormActivity.class, byName);
        // Submit alone leaves the form open; only the back view beside the form finishes it.
        tap(form, R.string.form_submit);
        assertFalse(form.isFinishing());
        form.findViewById(R.id.back).performClick();
        assertTrue(form.isFinishing());
    }
}
