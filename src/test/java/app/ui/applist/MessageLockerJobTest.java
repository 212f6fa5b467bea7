/*
 * Exercises the message locker in Robolectric. Notifications posted through a shadowed
 * MessageLockerService are held in the AppListManager singleton and shown in AppListActivity's
 * list. Before every test, setUp resets the singleton's fields by reflection and builds a fresh
 * listener, since held notifications would otherwise carry over. grantAccess enables the listener
 * in secure settings. post adds an active notification, delivers it to onNotificationPosted and
 * returns how many stay active, so a count that does not grow means the notification was taken off
 * and held.
 */
package app.ui.applist;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.lorvono.ui.AppEntry;
import com.lorvono.ui.AppListManager;
import com.lorvono.ui.MessageLockerService;
import com.lorvono.ui.ReminderItem;
import com.msg.lck.utils.PreferenceSettingUtils;
import com.valbelix.sty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.main.home.MainActivity;
import privacy.PrivacyPolicyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message locker: notifications posted on the device are held in its list; Clean clears them. */
@RunWith(RobolectricTestRunner.class)
public class MessageLockerJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MessageLockerService listener;

    @Before
    public void setUp() {
        // The held list is a singleton: start as a new process.
        AppListManager manager = AppListManager.getInstance();
        // A null context and loaded=false make the manager load again as if new, and clearing held
        // drops earlier tests' notifications. The names must match the manager's fields, or
        // ReflectionHelpers throws.
        ReflectionHelpers.setField(manager, "context", null);
        ReflectionHelpers.setField(manager, "loaded", false);
        ((List<?>) ReflectionHelpers.getField(manager, "held")).clear();
        listener = Robolectric.buildService(MessageLockerService.class).create().get();
    }

    private void grantAccess() {
        // Enabled notification listeners are stored as flattened component names; writing the
        // service's component name there is what makes access read as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MessageLockerService.class).flattenToString());
    }

    /** Chat posts a notification, handed to the listener; returns how many the status bar keeps. */
    private int post(String title, boolean ongoing) {
        return post("com.chat.app", title, ongoing);
    }

    private int post(String pkg, String title, boolean ongoing) {
        Notification n = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText("See you at 8").setOngoing(ongoing).build();
        // The id is the title's hash code; the key returned is used to fetch the posted
        // StatusBarNotification back and deliver it as the system would.
        String key = shadowOf(listener).addActiveNotification(pkg, title.hashCode(), n);
        listener.onNotificationPosted(listener.getActiveNotifications(new String[] {key})[0]);
        return listener.getActiveNotifications().length;
    }

    private AppListActivity open(Intent intent) {
        // visible() attaches the window, so clicks and list scrolling act on laid-out views.
        return Robolectric.buildActivity(AppListActivity.class, intent).setup().visible().get();
    }

    @Test
    public void notificationsPostedOnTheDeviceAreListedAndCleanClearsThem() {
        AppListActivity first = open(new Intent(app, AppListActivity.class));
        // Privacy is not yet accepted, so the first list start opens the privacy notice, which is
        // built from that recorded intent.
        PrivacyPolicyActivity notice = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        notice.findViewById(R.id.msglocker_privacy_accept).performClick();
        grantAccess();
        // 0 active after one post: the locker took Anna's notification off the status bar and held
        // it.
        assertEquals(0, post("Anna", false));

        AppListActivity list = open(shadowOf(notice).getNextStartedActivity());
        // Groups come from held notifications grouped by package, with child 0 of Chat carrying
        // Anna's title and text.
        assertEquals(2, list.adapter.getGroupCount()); // the app's own hint, then Chat
        assertEquals("com.chat.app", list.adapter.getGroup(1).getPackageName());
        assertEquals("Anna", list.adapter.getChild(1, 0).getTitle());
        assertEquals("See you at 8", list.adapter.getChild(1, 0).getContent());

        list.findViewById(R.id.scan_button).performClick();
        // Clean finishes within five simulated seconds and starts MainActivity; a newly opened
        // list then has no groups, and the hint is gone too.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, open(new Intent(app, AppListActivity.class)).adapter.getGroupCount());
    }

    @Test
    public void theLockerAsksForAccessAndHoldsOnlyClearableNotificationsWhileSwitchedOn() {
        // Privacy is accepted up front, so the list goes straight to asking for listener access.
        PreferenceSettingUtils.getInstance().setPrivacyAccepted(true);
        AppListActivity list = open(new Intent(app, AppListActivity.class));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(list).getNextStartedActivity().getAction());
        grantAccess();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once access is granted, the list is started again on the application within a second,
        // which shows it keeps checking for the grant.
        assertEquals(AppListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Trace of the counts: with header_switch off, Anna stays active (1). Switched on again,
        // the ongoing Music stays (2) and Ben is held (still 2), so the manager holds one.
        list.headerView.findViewById(R.id.header_switch).performClick();
        assertEquals(1, post("Anna", false));
        list.headerView.findViewById(R.id.header_switch).performClick();
        assertEquals(2, post("Music", true));
        assertEquals(2, post("Ben", false));
        assertEquals(1, AppListManager.getInstance().getCount());
    }

    @Test
    public void leavingTheListBeforeAccessIsGrantedStopsWaitingForIt() {
        PreferenceSettingUtils.getInstance().setPrivacyAccepted(true);
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class,
                new Intent(app, AppListActivity.class)).setup().visible();
        AppListActivity list = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back shows a dialog whose cancel finishes the list while access is still missing.
        ShadowDialog.getLatestDialog().findViewById(R.id.msglocker_dialog_cancel).performClick();
        assertTrue(list.isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After full teardown and a second of looper time, no pollTask may remain queued on the
        // list's handler.
        assertFalse(list.handler.hasCallbacks(list.pollTask));
    }

    @Test
    public void notificationsOfMoreAppsArrivingWhileTheListIsScrolledShowInIt() {
        PreferenceSettingUtils.getInstance().setPrivacyAccepted(true);
        grantAccess();
        // Anna and Ben are held before the list opens, so Chat is already a group with two
        // messages.
        post("Anna", false);
        post("Ben", false);
        AppListActivity list = open(new Intent(app, AppListActivity.class));
        for (String pkg : new String[] {"com.mail.app", "com.chat.app", "com.bank.app"}) {
            // The title is the middle word of the package, e.g. com.mail.app posts "mail".
            post(pkg, pkg.substring(4, 8), false);
            list.listView.scrollListBy(300); // before the list's refresh has run
            // The second of looper time lets the list's refresh run while the list is scrolled
            // down.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            list.listView.scrollListBy(-300);
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 3; i < list.listView.getCount(); i++) { // under the header and the app's own hint
            Object row = list.listView.getItemAtPosition(i);
            // Rows are either app groups (AppEntry, shown by package) or held messages
            // (ReminderItem, shown by title).
            rows.append(row instanceof AppEntry ? ((AppEntry) row).getPackageName() : ((ReminderItem) row).getTitle()).append(' ');
        }
        // The app posted to last comes first and each app's messages come newest first: Chat shows
        // chat, Ben, Anna, and mail, posted first, ends the list.
        assertEquals("com.bank.app bank com.chat.app chat Ben Anna com.mail.app mail", rows.toString().trim());
    }
}
