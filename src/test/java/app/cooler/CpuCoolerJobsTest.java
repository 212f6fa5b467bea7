/*
 * Checks the CPU cooler against files written into a JUnit temporary folder. Before each test,
 * SensorManager and CPUManager are pointed at its thermal and proc subfolders, so the zone and
 * stat files written there are what the cooler reads. coolDown drives the screen from the side
 * menu through the scan and the Cool down tap. The tests then read the package list that
 * BoostJobsTest.KillShadow records and the result intent.
 */
package app.cooler;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.cl.manager.CPUManager;
import com.google.android.gms.cl.manager.SensorManager;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.UIBean.NavigateItemType;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.boost.BoostJobsTest;
import app.process.ScanResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** CPU cooler: the temperature from the thermal zone files, the apps using CPU, Cool down. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostJobsTest.KillShadow.class, qualifiers = "w360dp-h720dp")
public class CpuCoolerJobsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // These are static fields, set afresh for every test; the rule gives each test new empty
        // folders, so no zone from an earlier test is read.
        SensorManager.thermalDir = dir.newFolder("thermal");
        CPUManager.procDir = dir.newFolder("proc");
    }

    private void write(String path, String text) throws Exception {
        File file = new File(dir.getRoot(), path);
        file.getParentFile().mkdirs();
        // A trailing newline is added, as in the files the kernel exposes, so the readers must
        // cope with it.
        Files.write(file.toPath(), (text + "\n").getBytes());
    }

    /**
     * Each zone is a thermal_zoneN folder holding a type file and a temp file.
     */
    private void zone(int n, String type, String temp) throws Exception {
        write("thermal/thermal_zone" + n + "/type", type);
        write("thermal/thermal_zone" + n + "/temp", temp);
    }

    /**
     * Opens the cooler from the side menu, unticks the rows after the scan, taps Cool down (and
     * again 2.1 s later, while the apps are still being stopped, when asked); one result page opens.
     */
    private static Intent coolDown(boolean tapAgain, int... untick) throws InterruptedException {
        CpuCoolerActivity cooler = Robolectric.buildActivity(CpuCoolerActivity.class, BoostJobsTest.sideMenu(NavigateItemType.CPUCOOL)).setup().visible().get();
        // Four seconds of looper time let the scan finish before the list and figures are read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        RecyclerView list = (RecyclerView) cooler.findViewById(R.id.process_list);
        // Zone 0's 68000 is read as 68.
        assertEquals("68", ((TextView) cooler.findViewById(R.id.count_number)).getText().toString());
        // Row 0 is the app the screen lists first after the scan.
        assertEquals("com.maps.go", ((TextView) list.getChildAt(0).findViewById(R.id.cooler_process_name)).getText().toString());
        for (int row : untick) {
            list.getChildAt(row).performClick();
        }
        cooler.findViewById(R.id.scanButton).performClick();
        if (tapAgain) {
            Thread.sleep(2100); // the screen times taps on the wall clock
            // Looper time moves on by the same 2.1 s, so the screen's posted work and its
            // wall-clock timing agree.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            cooler.findViewById(R.id.scanButton).performClick();
        }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent result = shadowOf(cooler).getNextStartedActivity();
        // A second started activity would be null-checked here, so double taps must still open
        // only one result page.
        assertNull(shadowOf(cooler).getNextStartedActivity());
        return result;
    }

    @Test
    public void theCoolerShowsTheTemperatureAndTheAppsUsingCpuThenCoolsTheTickedOnes() throws Exception {
        zone(0, "cpu-0", "68000");
        BoostJobsTest.runApps("com.game.racer", "com.maps.go", "android.sys.phone");
        // In these stat lines the numbers after the eleven zeros and ones are 40 and 2 for pid 100
        // and 900 and 30 for pid 101. The name "(go maps)" holds a space, so fields have to be
        // counted from the closing parenthesis.
        write("proc/100/stat", "100 (racer) S 1 0 0 0 0 0 0 0 0 0 40 2");
        write("proc/101/stat", "101 (go maps) S 1 0 0 0 0 0 0 0 0 0 900 30");

        // Row 0 (com.maps.go) is unticked, so only com.game.racer is stopped and android.sys.phone
        // never appears in the list.
        Intent result = coolDown(false, 0);
        assertEquals(Arrays.asList("com.game.racer"), BoostJobsTest.KillShadow.killed);
        assertEquals(68, result.getIntExtra(Constant.ProcessKey.CpuClean.CPUTempRature, 0));
        ScanResultActivity page = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        assertEquals("CPU cooled down", ((TextView) page.findViewById(R.id.primary_text)).getText().toString());

        // After cooling, the side-menu entry leads straight to the result page.
        assertEquals(ScanResultActivity.class.getName(), BoostJobsTest.sideMenu(NavigateItemType.CPUCOOL).getComponent().getClassName());
    }

    @Test
    public void theTemperatureIsTheHottestReadableCpuZoneElseTheHottestZone() throws Exception {
        // With no zone files at all the temperature is 0.
        assertEquals(0, SensorManager.getCpuTemp());
        zone(0, "battery", "45000");
        zone(1, "gpu", "52");
        // With no CPU zone the hottest zone wins: battery's 45000 reads as 45 and gpu's 52 is
        // taken as is, so the result is 52.
        assertEquals(52, SensorManager.getCpuTemp());
        zone(2, "cpu-1", "48000");
        zone(3, "cpu-2", "-1");
        zone(4, "tsens_tz_sensor0", "999999");
        zone(5, "cpu-3", "n/a");
        // Once a CPU zone is readable it wins over hotter zones. cpu-2's -1 and cpu-3's n/a are
        // skipped, and tsens_tz_sensor0's 999999 is not a CPU zone, which leaves cpu-1's 48.
        assertEquals(48, SensorManager.getCpuTemp());
    }

    @Test
    public void coolingManyAppsKillsEveryTickedOneOnceAndNoOther() throws Exception {
        zone(0, "cpu", "68000");
        BoostJobsTest.runApps("com.maps.go", "a.n1", "a.n2", "a.n3", "a.n4", "a.n5", "a.n6", "a.n7", "a.n8");
        // Rows 1 and 3 are unticked, and the button is tapped again while apps are being stopped.
        coolDown(true, 1, 3);
        // Kills follow list order, each ticked app exactly once despite the second tap; a.n1 and
        // a.n3 are absent.
        assertEquals(Arrays.asList("com.maps.go", "a.n2", "a.n4", "a.n5", "a.n6", "a.n7", "a.n8"), BoostJobsTest.KillShadow.killed);
    }
}
