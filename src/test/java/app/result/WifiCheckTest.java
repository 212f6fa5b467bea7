/*
 * Runs ResultActivity's Wi-Fi check under Robolectric against a JDK HttpServer on a free local
 * port. Its /file endpoint streams bytes and adds them to served, and its /held endpoint blocks
 * until release is counted down in stopServer. connect fakes the Wi-Fi connection info before the
 * activity starts. runUntilNextScreen then advances the main looper and real time, records which
 * fragment classes appeared, and stops when an activity launches. Tests compare the shown speed
 * with what the server sent and check the values kept under each network's BSSID.
 */
package app.result;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorvono.ui.LoadingFragment;
import com.lorvono.ui.PrefUtils3;
import com.lorvono.ui.ScanProgressFragment;
import com.lorvono.ui.SpeedTestFragment;
import com.lorvono.ui.SpeedTester;
import com.sun.net.httpserver.HttpServer;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.TestSpeedResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.process.ScanResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi check: safety, boost and a real download speed test against a server on 127.0.0.1,
 * then the result page with WIFI.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiCheckTest {
    /**
     * BSSIDs used as prefixes of the per-network preference keys that the tests read back.
     */
    private static final String HOME = "aa:bb:cc:dd:ee:01", OFFICE = "aa:bb:cc:dd:ee:02";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written on server threads and read on the test thread, hence atomic. It is the upper bound
     * for any honest speed reading.
     */
    private final AtomicLong served = new AtomicLong();
    /**
     * Opened only in stopServer, so a /held request stays unanswered for the whole test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // A buffer of 64 KB of zeros, written 16 times per response: 16 × 65,536 = 1,048,576
        // bytes.
        final byte[] file = new byte[64 * 1024];
        // Port 0 lets the system pick a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> { // 1 MB a response, at most 64 MB a second
            // The length is declared before the body, so the client expects exactly 16 chunks.
            exchange.sendResponseHeaders(200, 16L * file.length);
            for (int i = 0; i < 16; i++) {
                exchange.getResponseBody().write(file);
                // Counted after each write, so served never runs ahead of the bytes actually
                // written.
                served.addAndGet(file.length);
                try {
                    // The pause after every chunk is what caps the rate given in the comment
                    // above.
                    Thread.sleep(1);
                } catch (InterruptedException ignored) {
                }
            }
            exchange.close();
        });
        server.createContext("/held", exchange -> { // answers only when the test ends
            try {
                // No response headers are sent before this returns, so the client gets neither a
                // status nor data.
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        // A cached pool gives each request its own thread, so a blocked /held handler does not
        // hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // SpeedTester stores its target and duration for the app. The 1000 is the "at least a
        // second of download" the first test relies on.
        SpeedTester.setUrl(app, base + "/file");
        SpeedTester.setDuration(app, 1000);
    }

    @After
    public void stopServer() {
        // Counted down before stop, so handlers waiting in /held return instead of keeping threads
        // blocked.
        release.countDown();
        server.stop(0);
    }

    /** Connects Wi-Fi to the named network; with a null name Wi-Fi is off (mobile data). */
    private void connect(String ssid, String bssid) {
        // With a null SSID, Wi-Fi is switched off and the WifiInfo keeps its defaults, which the
        // check must treat as mobile data.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(ssid != null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
            shadowOf(info).setNetworkId(1);
        }
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Lets the screen run (its timers and the download) until it opens the next one; the tabs it showed go in tabs. */
    private static Intent runUntilNextScreen(ResultActivity check, List<Class<?>> tabs) throws InterruptedException {
        // Each round advances looper time by 100 ms and sleeps 20 ms of real time. 1000 rounds
        // give the background download about 20 s of wall time before the check is declared stuck.
        for (int i = 0; i < 1000; i++) {
            Fragment tab = check.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            // A class is added only when it differs from the last one recorded. A fragment seen
            // over many rounds counts once, but A, B, A would give three entries.
            if (tab != null && (tabs.isEmpty() || tabs.get(tabs.size() - 1) != tab.getClass())) {
                tabs.add(tab.getClass());
            }
            // Checked after the tab is recorded, so the fragment shown on the round the next
            // activity starts is still captured.
            Intent next = shadowOf(check).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Runs timers due within the next 100 ms of the scheduler's clock. The real sleep then
            // lets the download and server threads make progress.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("the check did not end");
    }

    /** Starts the check with what the side menu's Wi-Fi Security item, the quick notification and the result card send. */
    private ActivityController<ResultActivity> open() {
        // The intent carries no extras, matching what the three entry points send.
        return Robolectric.buildActivity(ResultActivity.class, new Intent(app, ResultActivity.class)).setup();
    }

    private static String shown(ResultActivity check, int id) {
        // Assumes a fragment is in fragment_content; the tests call this only after the check has
        // shown one.
        View tab = check.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void sideMenuWifiCheckRunsSafetyBoostAndSpeedThenOpensTheWifiResult() throws Exception {
        connect("HomeNet", HOME);
        ResultActivity check = open().get();
        List<Class<?>> tabs = new ArrayList<>();
        Intent result = runUntilNextScreen(check, tabs);

        // The exact order is checked: loading, then the safety scan, then the speed test.
        assertEquals(Arrays.asList(LoadingFragment.class, ScanProgressFragment.class, SpeedTestFragment.class), tabs);
        assertEquals("HomeNet", shown(check, R.id.wifi_ssid_text));
        String speed = shown(check, R.id.speed_result_text);
        // At least a second of download: the speed shown is at most what the server sent (MB/s has one decimal).
        double kbPerSecond = speed.endsWith("MB/s") ? Double.parseDouble(speed.replace("MB/s", "")) * 1024
                : Double.parseDouble(speed.replace("KB/s", ""));
        // Speeds in MB/s are rounded to one decimal, so a shown value can exceed the true rate by
        // up to 0.05 MB, which is 51.2 KB. For example, with 1024 KB served the limit is 1075.2,
        // so "1.0MB/s" passes and "1.1MB/s" (1126.4) fails.
        assertTrue(speed, kbPerSecond > 0 && kbPerSecond <= served.get() / 1024.0 + 51.2);

        // Results are kept under keys that begin with the BSSID, so another network's entries stay
        // apart.
        assertEquals(1, PrefUtils3.getInt(app, HOME + Constant.IS_WIFI_SAFE, 0));
        assertTrue(PrefUtils3.getBoolean(app, HOME + Constant.IS_SIGNAL_BOOSTED, false));
        assertEquals(speed, PrefUtils3.getString(app, HOME + Constant.SPEED_TEST_RESULT, null));
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(AppEntity.ProcessType.WIFI, result.getSerializableExtra(Constant.ProcessKey.ProcessType));
        // Building the result activity from this intent checks that it starts with what the check
        // sends.
        Robolectric.buildActivity(ScanResultActivity.class, result).setup();
    }

    @Test
    public void speedIsInKbBelow900AndInMbFromThereAndEachNetworkKeepsItsOwnResults() throws Exception {
        // Seeded so the test can show that a run on another network leaves it untouched.
        PrefUtils3.put(app, HOME + Constant.SPEED_TEST_RESULT, "2.5MB/s"); // an earlier check at home
        connect("Office", OFFICE);
        // /held never answers, so the real download yields nothing and the test supplies results
        // by hand.
        SpeedTester.setUrl(app, base + "/held");
        ActivityController<ResultActivity> controller = open();
        ResultActivity check = controller.get();
        Fragment tab;
        // There is no bound here: the loop runs until the check reaches its speed-test fragment.
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            tab = check.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        } while (!(tab instanceof SpeedTestFragment));

        // 2999 ms count as 2 whole seconds: 1798 KB in them is 899 KB/s.
        ((SpeedTestFragment) tab).showFinalResult(new TestSpeedResult(0, 2999, 899 * 1024 * 2));
        // Lets the posted display updates and the launch of the result page run.
        ShadowLooper.idleMainLooper();
        assertEquals("899KB/s", shown(check, R.id.speed_result_text));
        // The unit goes in its own view, beside the number.
        assertEquals("KB/s", shown(check, R.id.title_speed));
        Intent result = shadowOf(check).getNextStartedActivity();
        assertEquals(AppEntity.ProcessType.WIFI, result.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertEquals("899KB/s", PrefUtils3.getString(app, OFFICE + Constant.SPEED_TEST_RESULT, null));
        assertEquals(1, PrefUtils3.getInt(app, OFFICE + Constant.IS_WIFI_SAFE, 0));
        assertEquals("2.5MB/s", PrefUtils3.getString(app, HOME + Constant.SPEED_TEST_RESULT, null));
        // Home was never checked in this test, so its safety entry keeps the default 0.
        assertEquals(0, PrefUtils3.getInt(app, HOME + Constant.IS_WIFI_SAFE, 0));

        // 900 KB/s is shown in MB/s; a result coming after the page opened starts nothing more.
        ((SpeedTestFragment) tab).showFinalResult(new TestSpeedResult(0, 1000, 900 * 1024));
        // 900 KB in 1000 ms is 900 KB/s; 900 / 1024 = 0.879 MB, which shows as 0.9 at one decimal.
        ShadowLooper.idleMainLooper();
        assertEquals("0.9MB/s", shown(check, R.id.speed_result_text));
        assertEquals("0.9", shown(check, R.id.wireless_speed));
        // The display updates, but no second page is started and the stored result stays the first
        // one.
        assertEquals(null, shadowOf(check).getNextStartedActivity());
        assertEquals("899KB/s", PrefUtils3.getString(app, OFFICE + Constant.SPEED_TEST_RESULT, null));
        // Drives the activity to destroy before teardown releases the /held request.
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutWifiTheCheckRunsOnMobileDataAndKeepsOnlyTheMobileSpeed() throws Exception {
        // No Wi-Fi connection, so the check has to run on mobile data.
        connect(null, null);
        ResultActivity check = open().get();
        List<Class<?>> tabs = new ArrayList<>();
        Intent result = runUntilNextScreen(check, tabs);

        // Only the count is checked here; the classes were fixed by the first test.
        assertEquals(3, tabs.size());
        assertEquals(app.getString(R.string.d_wifi_mobile_network), shown(check, R.id.wifi_ssid_text));
        String speed = shown(check, R.id.speed_result_text);
        // A positive served count shows that a real download took place.
        assertTrue(speed, served.get() > 0 && !speed.startsWith("0KB"));
        // Reads the "app_prefs" file directly, so every key written during the run can be listed.
        Map<String, ?> store = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getAll();
        assertEquals(speed, store.get(Constant.MOBILE_SPEED));
        // The mobile run must write no key with a per-network suffix; only MOBILE_SPEED is kept.
        for (String key : store.keySet()) {
            assertFalse(key, key.endsWith(Constant.IS_WIFI_SAFE) || key.endsWith(Constant.SPEED_TEST_RESULT));
        }
        assertEquals(AppEntity.ProcessType.WIFI, result.getSerializableExtra(Constant.ProcessKey.ProcessType));
        Robolectric.buildActivity(ScanResultActivity.class, result).setup();
    }

    @Test
    public void aFailedDownloadStillEndsTheCheckWithNoSpeed() throws Exception {
        connect("HomeNet", HOME);
        // Stopping the server before the activity starts makes every download attempt fail.
        server.stop(0);
        ResultActivity check = open().get();
        Intent result = runUntilNextScreen(check, new ArrayList<>());

        // The failure is shown and stored as zero, and the check still moves on to the result
        // page.
        assertEquals("0KB/s", shown(check, R.id.speed_result_text));
        assertEquals("0KB/s", PrefUtils3.getString(app, HOME + Constant.SPEED_TEST_RESULT, null));
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
    }
}
