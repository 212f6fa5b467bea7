/*
 * Drives the reminder paths end to end under Robolectric. A push type given to MessageDispatcher
 * runs its checks on a background queue and may start PopHostActivity with a card; tapping the
 * card's button opens a feature screen, identified by class name and two extras. Tests first build
 * the device state with junkLeft and everyConditionHolds, then step time with later, which moves
 * every stored time preference back instead of changing the clock. shownAfter is the common wait:
 * it drains the named queue, then runs the delayed show on the main looper. The update test
 * answers the app's version check from a local HTTP server.
 */
package popup.host.dialog;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.TextView;

import com.google.android.gms.cl.manager.SensorManager;
import com.lorvono.ui.*;
import com.notice.intercept.mvp.model.data.HistoryBean;
import com.sun.net.httpserver.HttpServer;
import com.valbelix.sty.R;
import com.valbelix.sty.mgr.ScanManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reminders: the pushes CleanerApp's push router gets, the pop cards and their rules, the update check. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    /**
     * Milliseconds, the unit later shifts stored times by; DAY is 86,400,000.
     */
    private static final long MINUTE = 60 * 1000L, DAY = 24 * 60 * MINUTE;
    /**
     * What tapCard answers when the junk clean screen opens: the simple class name, then the
     * process_type and intent_type extras, here absent (null) and 0.
     */
    private static final String JUNK_CLEAN = "CleanScanActivity null 0";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The original thermal folder, put back after each test because newProcess points the static
     * field at a temporary one.
     */
    private final File thermal = SensorManager.thermalDir;

    @Before
    public void newProcess() throws Exception {
        // Singletons outlive a test: the pop counters' and battery reader's app, the held notifications.
        ReflectionHelpers.setStaticField(PopManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BatteryInfo.class, "instance", null);
        AppListManager.getInstance().clearAll();
        // A fresh temporary folder per test, so a thermal zone written by everyConditionHolds
        // never carries over.
        SensorManager.thermalDir = Files.createTempDirectory("thermal").toFile();
        MessageDispatcher.getStartTime(app);
    }

    @After
    public void restore() {
        SensorManager.thermalDir = thermal;
    }

    /** Time passes: every time the app has stored lies that much further back. */
    private void later(long ms) {
        // Only entries whose key contains "time" and that hold a Long are shifted, so counters
        // keep their values. Moving a time back by ms looks to the app as if ms had passed: a card
        // shown at T reads as shown at T − 31 min after later(31 * MINUTE).
        SharedPreferences prefs = app.getSharedPreferences("app_prefs", 0);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().contains("time") && e.getValue() instanceof Long) {
                // commit, not apply, so the write is finished before the next check reads it.
                prefs.edit().putLong(e.getKey(), (Long) e.getValue() - ms).commit();
            }
        }
    }

    /** The junk scan found a 30 MB APK, left there. */
    private void junkLeft() throws Exception {
        try (RandomAccessFile apk = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "a.apk"), "rw")) {
            // setLength makes a 30 << 20 = 31,457,280-byte file without writing data, which the
            // cards show as 30.0 MB.
            apk.setLength(30 << 20);
        }
        // Granted before the scan screen is built, so the junk scan can read storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(app.clean.result.CleanScanActivity.class).setup();
        // Polls up to 500 × 20 ms while idling the main looper. On timeout it returns quietly and
        // the card checks fail.
        for (int i = 0; i < 500 && !JunkScanner.getInstance().hasResult(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** 20 % battery, 75 % memory used, 52 °C, a held notification, Wi-Fi, and com.chess: new, running, launchable. */
    private void everyConditionHolds() throws Exception {
        PackageInfo chess = new PackageInfo();
        chess.packageName = "com.chess";
        chess.applicationInfo = new android.content.pm.ApplicationInfo();
        chess.applicationInfo.packageName = "com.chess";
        // An update time of now makes com.chess a new install.
        chess.lastUpdateTime = System.currentTimeMillis();
        shadowOf(app.getPackageManager()).installPackage(chess);
        // A launcher entry for the package, so it counts as launchable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.chess"), ShadowResolveInfo.newResolveInfo("Chess", "com.chess", "Main"));
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // Reported as a running process with pid 43.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.chess", 43, new String[]{"com.chess"})));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Used memory is (4 − 1) / 4 = 75 %, the figure the boost card shows as 75.0%.
        memory.totalMem = 4;
        memory.availMem = 1;
        shadowOf(am).setMemoryInfo(memory);
        new File(SensorManager.thermalDir, "thermal_zone0").mkdirs();
        // Thermal zone files hold millidegrees Celsius, so 52000 reads as the 52 °C on the cpu
        // card.
        Files.write(new File(SensorManager.thermalDir, "thermal_zone0/temp").toPath(), "52000".getBytes());
        // Sticky, so a later receiver registered for battery changes gets level 20 at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20));
        // Listing MessageLockerService gives the app notification access. The HistoryBean added
        // after it is the held notification from com.chess.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MessageLockerService.class).flattenToString());
        AppListManager.getInstance().add(app, new HistoryBean("com.chess", 0, "", ""));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the checks (on their queue) and the card's delayed show: the screen started, or null. */
    private Intent shownAfter(String queue) throws Exception {
        CountDownLatch checked = new CountDownLatch(1);
        // Relies on the queue running tasks in order: the latch counts down only after the checks
        // queued before it, waiting 20 s at most.
        TaskRunner.getExecutor(queue).execute(checked::countDown);
        checked.await(20, TimeUnit.SECONDS);
        // Advances the main looper's clock by 11 s, so a card the checks scheduled with a delay
        // actually starts.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // null when no card was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent push(String type) throws Exception {
        MessageDispatcher.getInstance(app).push(type);
        // Pushes use the check_special_pop queue; the user-present draw in
        // popRulesPickTheCardAndKeepCardsApart uses check_pop.
        return shownAfter("check_special_pop");
    }

    private static String texts(View view) {
        // Walks the tree depth first, appending each TextView's text followed by "|". A card
        // titled "A" with a button "B" gives "A|B|", which is why expected texts such as
        // "com.chess|" carry the bar.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Shows the pop host's card, checks its text, taps its button: the screen opened. */
    private String tapCard(Intent host, String text) {
        // The card is built from the intent the push started, as if the system had launched it.
        PopHostActivity card = Robolectric.buildActivity(PopHostActivity.class, host).setup().visible().get();
        String shown = texts(card.findViewById(R.id.g2_pop_container));
        assertTrue(shown, shown.contains(text));
        // Depending on its layout, a card has either btn_primary or pop_button; whichever exists
        // is tapped.
        View plain = card.findViewById(R.id.btn_primary);
        (plain != null ? plain : card.findViewById(R.id.pop_button)).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The greedy pattern drops everything up to the last dot, so the answer reads like
        // "CpuCoolerActivity null 1"; a missing process_type prints null.
        return opened.getComponent().getClassName().replaceAll(".*\\.", "") + " " + opened.getSerializableExtra("process_type") + " " + opened.getIntExtra("intent_type", 0);
    }

    /** The screen notification id opens, once posted (its task may wait on the main thread). */
    private String opens(int id) throws Exception {
        Notification posted = null;
        // Polls up to 10 s for the notification with that id. If it never comes, posted stays null
        // and reading its intent throws.
        for (int i = 0; i < 500 && posted == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        }
        // The content intent is a PendingIntent; its saved intent names the screen that tapping
        // the notification opens.
        return shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void eachPushShowsItsCardOrNotificationThatOpensItsFeature() throws Exception {
        // Every row below needs its condition to hold: junk on storage plus the full device state.
        junkLeft();
        everyConditionHolds();
        String[][] pushes = {
                {"battery", "1 apps are draining", "BatterySaverActivity null 0"},
                {"boost", "75.0% of your memory", "BoostCleanActivity null 1"},
                {"cpu", "CPU: com.chess (52°C)|com.chess|", "CpuCoolerActivity null 1"},
                {"junk", "30.0 MB of junk", JUNK_CLEAN},
                {"notification", "status bar|com.chess", "ScanResultActivity NOTIFICATION_CLEANER 0"},
                {"virus", "A new app was installed|com.chess", "MainActivity null 2"}}; // 2: rescan
        for (String[] push : pushes) {
            // A day between pushes keeps them clear of the gap and daily limits, so each row tests
            // only its own card.
            later(DAY);
            // The push type is the assertion message, so a failure names the push.
            assertEquals(push[0], push[2], tapCard(push(push[0]), push[1]));
        }
        MessageDispatcher.getInstance(app).push("wifi");
        // wifi and app_manager post notifications 110 and 113 instead of a card, and are sent
        // without a day between them.
        assertEquals("app.result.ResultActivity", opens(110));
        MessageDispatcher.getInstance(app).push("app_manager"); // each type keeps its own daily limit
        assertEquals("app.lock.ui.ResultActivity", opens(113));
    }

    /** The switches in Settings that name a reminder (and the scan settings' new installs) keep its card quiet while off. */
    @Test
    public void aReminderSwitchOffKeepsItsCardQuietAndOnLetsItShow() throws Exception {
        everyConditionHolds();
        ScanManager.reset();
        MemorySettings.setEnabled(false);
        CoolerSettings.getInstance().setEnabled(false);
        BatterySaverSettings.setEnabled(false);
        ScanManager.getInstance().setScanNewInstallEnabled(false);
        for (String type : new String[]{"boost", "cpu", "battery", "virus"}) {
            later(DAY);
            // With its switch off, each push starts no card, so push answers null.
            assertNull(type, push(type));
        }
        MemorySettings.setEnabled(true);
        later(DAY);
        // Each switch turned back on, a day apart, lets its card show again; tapCard fails if the
        // expected text is missing.
        tapCard(push("boost"), "memory");
        CoolerSettings.getInstance().setEnabled(true);
        later(DAY);
        tapCard(push("cpu"), "CPU");
        BatterySaverSettings.setEnabled(true);
        later(DAY);
        tapCard(push("battery"), "battery");
        ScanManager.getInstance().setScanNewInstallEnabled(true);
        later(DAY);
        tapCard(push("virus"), "installed");
    }

    @Test
    public void popRulesPickTheCardAndKeepCardsApart() throws Exception {
        junkLeft();
        for (boolean on : new boolean[]{false, true}) { // reminders off, then on
            // With reminders off, the user-present broadcast shows nothing. With them on, the junk
            // card for the APK left by junkLeft wins the draw.
            MessageDispatcher.setEnabled(app, on);
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            ShadowLooper.idleMainLooper();
            Intent shown = shownAfter("check_pop"); // the draw may try other cards first: they fail and hand over
            // True only when reminders are on, a card was started, and tapping it opened the junk
            // clean screen.
            assertEquals(on, shown != null && JUNK_CLEAN.equals(tapCard(shown, "30.0 MB")));
        }
        everyConditionHolds();
        assertNull(push("battery")); // 30 minutes between any two cards
        later(31 * MINUTE);
        // 31 minutes clears the 30-minute gap, so the battery card shows, the second card of the
        // first day.
        tapCard(push("battery"), "battery");
        later(31 * MINUTE);
        assertNull(push("boost")); // two cards on the first day
        later(DAY);
        // A day on, the junk card may show again.
        assertEquals(JUNK_CLEAN, tapCard(push("junk"), "storage|Junk Clean|Clean|")); // a second show looks like a notification
        later(31 * MINUTE);
        assertNull(push("junk")); // one card of a kind a day, 4 hours apart
        // Boost was refused earlier only by the first-day limit; 31 minutes after the junk card it
        // shows.
        tapCard(push("boost"), "memory");
    }

    @Test
    public void updateCheckAnnouncesANewerVersionOnceADayAtMostThreeTimes() throws Exception {
        // A one-element array, so the handler lambda can read a value the loop changes. The first
        // answer matches the installed version; every later one offers version 2.
        String[] offer = {"{\"versionCode\": 1}"}; // the installed version, then a newer one
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", e -> {
            // A response length of 0 makes the server send the body chunked, of any length.
            e.sendResponseHeaders(200, 0);
            e.getResponseBody().write(offer[0].getBytes());
            e.close();
        });
        server.start();
        UpdateConfig.getInstance().setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        String shown = "";
        // Six checks in turn: the first sees nothing newer, and the second shows the offer. The
        // third, an hour later, is held back by the daily limit, the next two a day apart show it,
        // and the sixth is refused after three announcements, giving -v-vv-.
        for (long gap : new long[]{0, 0, 60 * MINUTE, DAY, DAY, DAY}) {
            later(gap);
            app.sendBroadcast(new Intent(Actions.CHECK_UPDATE).setPackage(app.getPackageName()));
            ShadowLooper.idleMainLooper();
            // Waits while any live thread's name contains update-loader; the map's text includes
            // every thread's name.
            while (Thread.getAllStackTraces().toString().contains("update-loader")) {
                Thread.sleep(10);
            }
            ShadowLooper.idleMainLooper();
            Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(UpdateNotifier.NOTIFICATION_ID);
            shown += n == null ? "-" : n.extras.getString(Notification.EXTRA_TITLE);
            // Cleared so the next round sees only a notification it posts itself.
            app.getSystemService(NotificationManager.class).cancelAll();
            offer[0] = "{\"versionCode\": 2, \"versionName\": \"1.1\"}";
        }
        server.stop(0);
        String v = "Version 1.1 is available";
        assertEquals("-" + v + "-" + v + v + "-", shown);
    }
}
