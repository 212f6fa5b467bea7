/*
 * Opens ScanResultActivity with hand-built intents for each process type and checks the header,
 * the transition dialog and the card list. create() stops after onCreate, to read the header and
 * cards as first built; open() runs the full setup, so the transition and its timers run.
 * AdLoader.fillEnabled, ScanManager and ScanSession are static and shared, so they are reset after
 * every test to keep one test's ads or scanned apps out of the next.
 */
package app.process;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvono.ui.AdLoader;
import com.lorvono.ui.AppInfo;
import com.lorvono.ui.GridCardData;
import com.lorvono.ui.ScanSession;
import com.msg.lck.utils.PreferenceSettingUtils;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.constant.Constant.ProcessKey;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.valbelix.sty.view.card.model.BaseCardData;
import com.valbelix.sty.view.card.model.GeneralCardData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.boost.BoostCleanActivity;
import app.boost.BoostJobsTest;
import app.scan.DeepScannerActivity;
import app.ui.main.home.MainActivity;
import scan.ui.ScanProgressActivity;

import static com.valbelix.sty.entity.AppEntity.ProcessType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The result page every feature ends on: its transition, header and cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp", shadows = BoostJobsTest.KillShadow.class)
public class ScanResultTest {
    /**
     * 1024 × 1024 = 1048576 bytes.
     */
    private static final long MB = 1024L * 1024;

    @After
    public void forgetTheRun() {
        AdLoader.fillEnabled = true;
        ScanManager.reset();
        ScanSession.getInstance().set(new ArrayList<AppEntity>(), new ArrayList<AppInfo>());
    }

    private static Intent result(AppEntity.ProcessType type) {
        return new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class)
                .putExtra(ProcessKey.ProcessType, type);
    }

    private static ScanResultActivity open(Intent intent) {
        return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
    }

    /** The page as onCreate leaves it: header, transition and cards are set there. */
    private static ScanResultActivity create(Intent intent) {
        return Robolectric.buildActivity(ScanResultActivity.class, intent).create().get();
    }

    private static String header(ScanResultActivity page) {
        TextView summary = page.findViewById(R.id.summary_text);
        // The header joins the primary text with the summary only when the summary is visible, as
        // in "Memory freed 30% / 300.0 MB freed".
        return ((TextView) page.findViewById(R.id.primary_text)).getText()
                + (summary.getVisibility() == View.VISIBLE ? " / " + summary.getText() : "");
    }

    /** The page's cards by type (a feature card by the feature it advertises), once the ad is in. */
    private static String cards(ScanResultActivity page) {
        // Draining the main looper lets a posted ad card arrive before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder types = new StringBuilder();
        for (BaseCardData card : page.cards) {
            // A GeneralCardData is named by the feature it advertises, such as PHONEBOOSTER; every
            // other card is named by its card type, such as AdCard.
            types.append(' ').append(card instanceof GeneralCardData ? ((GeneralCardData) card).getType() : card.getCardType());
        }
        return types.toString().trim();
    }

    /** The visible view showing the text, or null. */
    private static View shown(View view, String text) {
        // Searches depth first and stops at the first match.
        View found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && found == null; i++) {
            found = shown(((ViewGroup) view).getChildAt(i), text);
        }
        // A match below a hidden (INVISIBLE or GONE) view is dropped at that level, so only text
        // whose every ancestor from the start view down is visible is found.
        return view.getVisibility() == View.VISIBLE ? found : null;
    }

    private static String tap(ScanResultActivity page, String text) {
        // Text that is not shown makes shown return null, so the tap fails the test.
        shown(page.findViewById(R.id.card_list), text).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // Intents without a component, such as the share chooser, are named by their action
        // instead.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void cleanShowsItsFigureAfterTheTransitionAndTheCardsOpenWhatTheyName() throws Exception {
        // With Robolectric's 4096-byte blocks, 1024 blocks make 4.0 MB, and 256 free blocks leave
        // 3.0 MB used, as the storage card shows.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 256, 256);
        ScanResultActivity page = open(result(CLEAN)
                .putExtra(ProcessKey.ProcessTypeSource, ProcessKey.ProcessTypeFromSource.fromsidebar)
                .putExtra(ProcessKey.Booster.CleanSpace, 52 * MB));

        // 52 × MB appears as 52.0MB, with no space in the header.
        assertEquals("52.0MB cleaned", header(page));
        Dialog transition = ShadowDialog.getLatestDialog();
        assertTrue(transition.isShowing());
        assertEquals("52.0MB cleaned", ((TextView) transition.findViewById(R.id.cardType)).getText().toString());
        // The card list stays hidden while the transition dialog is showing.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.slide_layout).getVisibility());

        // Back closes the transition, and the list becomes visible once a second of looper time
        // has passed.
        transition.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, page.findViewById(R.id.slide_layout).getVisibility());
        View list = page.findViewById(R.id.card_list);
        assertNotNull(shown(list, "3.0 MB used of 4.0 MB"));
        assertNotNull(shown(list, "Ad"));
        // The clean card writes the same 52 MB with a space before the unit.
        assertNotNull(shown(list, "52.0 MB freed"));
        assertEquals(app.lock.ui.ResultActivity.class.getName(), tap(page, "Lock apps"));
        assertEquals(Intent.ACTION_CHOOSER, tap(page, "Share"));

        // Boost stops the running apps and ends on the phone boost's result.
        BoostJobsTest.runApps("com.game.racer", "android.sys.phone");
        shown(list, "Boost").performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(BoostCleanActivity.class.getName(), open.getComponent().getClassName());
        BoostCleanActivity boost = Robolectric.buildActivity(BoostCleanActivity.class, open).setup().get();
        // The boost screen is waited on until it is done, then its result intent is opened with
        // create to read its header.
        BoostJobsTest.await(boost);
        assertEquals(Arrays.asList("com.game.racer"), BoostJobsTest.KillShadow.killed);
        assertEquals("Memory freed 3% / 100.0 MB freed", header(create(shadowOf(boost).getNextStartedActivity())));
    }

    private static void assertHeader(String expected, Intent intent) {
        assertEquals(expected, header(create(intent)));
    }

    @Test
    public void eachTypeShowsItsOwnHeader() {
        // CLEAN without a cleaned size falls back to Done, and PHONE_BOOST without figures to
        // Memory is optimized.
        assertHeader("Done", result(CLEAN));
        assertHeader("Memory freed 30% / 300.0 MB freed", result(PHONE_BOOST)
                .putExtra(ProcessKey.PhoneBoost.CleanSpace, 300 * MB).putExtra(ProcessKey.PhoneBoost.UseMemory, 30));
        assertHeader("Memory is optimized", result(PHONE_BOOST));
        assertHeader("CPU cooled down", result(CPU_COOLER).putExtra(ProcessKey.DoneWithType, Constant.DoneWithType.EMPTY));
        assertHeader("CPU cooled by 3°C", result(CPU_COOLER).putExtra(ProcessKey.DoneWithType, Constant.DoneWithType.COOLED)
                .putExtra(ProcessKey.CpuClean.CPUDropedTempRature, "3°C"));
        assertHeader("Battery is healthy", result(BATTERY));
        // A sticky battery broadcast (level 40 of 100) is in place before the timed battery header
        // is built; that header joins hours 2 and minutes 5 as 2h 5mins.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
        assertHeader("2h 5mins of battery life added", result(BATTERY).putExtra(ProcessKey.Battery.BatteryScanType, 1)
                .putExtra(ProcessKey.Battery.SaveTimeHour, 2).putExtra(ProcessKey.Battery.SaveTimeMinute, 5));
        assertHeader("Wi-Fi is safe", result(WIFI));
        assertHeader("Done / 4 privacy traces cleaned", result(PRIVACY_CLEAN).putExtra(ProcessKey.PrivacyClean.CleanCount, 4));
        assertHeader("12 notifications cleaned", result(NOTIFICATION_CLEANER).putExtra("listSize", 12));
        // An intent with no process type gets the notification cleaner's empty header.
        assertHeader("No notifications to clean", new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class));

        ScanResultActivity scan = create(result(SECURITY_SCAN));
        assertEquals("Scan complete / No problems found", header(scan));
        Dialog transition = ShadowDialog.getLatestDialog();
        assertEquals("Scanning…", ((TextView) transition.findViewById(R.id.cardType)).getText().toString());
        // Closed with Back before its animation starts: nothing of it runs later, no ad goes into it.
        transition.onBackPressed();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The ad container is still empty after five seconds, and the rescan row is visible.
        assertEquals(0, ((ViewGroup) transition.findViewById(R.id.adContainer)).getChildCount());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.rescan_layout).getVisibility());
        // The problem count lives in the shared ScanManager, so the next page built reads it;
        // @After resets it.
        ScanManager.getInstance().getScanResult().fondProblemNum = 2;
        assertHeader("Scan complete / 2 problems found", result(SECURITY_SCAN));
    }

    @Test
    public void eachTypeGetsItsCardsAndTheFeatureCardsTakeTurns() {
        // The order runs: the result card, the ad, two feature cards, the function card, share,
        // another feature card, then the common card.
        assertEquals("CleanCard AdCard PHONEBOOSTER CPUCOOLING FuncitonCard ShareCard NOTIFICATION_CLEANER CommonCard",
                cards(create(result(CLEAN).putExtra(ProcessKey.Booster.CleanSpace, 52 * MB))));
        assertEquals("Battery AdCard PHONEBOOSTER CPUCOOLING FuncitonCard FastCharger NOTIFICATION_CLEANER CommonCard",
                cards(create(result(BATTERY))));
        // No result card; the third entry brings the rating card; the scan's figures come last.
        assertEquals("CPUCOOLING AdCard BATTERY FuncitonCard RatingCard NOTIFICATION_CLEANER ShareCard CommonCard",
                cards(create(result(SECURITY_SCAN))));
        AdLoader.fillEnabled = false;
        // With ads turned off no AdCard is added, and WIFI gets a shorter list.
        assertEquals("LevelCard BATTERY SCAN FuncitonCard CommonCard", cards(create(result(WIFI))));

        // With the app lock set up, the five newest scanned apps replace the app-lock guide.
        PreferenceSettingUtils.getInstance().setLockType(0);
        PreferenceSettingUtils.getInstance().setPassword("1234");
        List<AppEntity> apps = new ArrayList<>();
        // Six apps are scanned; the grid keeps five, starting with App 6, the one built with the
        // largest last argument.
        for (int i = 1; i <= 6; i++) apps.add(new AppEntity("app" + i, "App " + i, i));
        ScanSession.getInstance().set(apps, new ArrayList<AppInfo>());
        ScanResultActivity page = create(result(NOTIFICATION_CLEANER));
        assertEquals("CleanCard SCAN SDSCAN FuncitonCard AppLock", cards(page));
        // Index 4 is the fifth card, the AppLock grid.
        List<AppInfo> shown = ((GridCardData) page.cards.get(4)).getApps();
        assertEquals("5 App 6", shown.size() + " " + shown.get(0).getAppName());
    }

    @Test
    public void theFastChargeTipGoesOnceTurnedOverAndTakesNoOtherCardWithIt() {
        // open() runs the full setup so that the tip's click handling and flip run.
        ScanResultActivity page = open(result(BATTERY));
        String withTip = cards(page);
        assertEquals("Battery AdCard CLEAN PHONEBOOSTER FuncitonCard FastCharger NOTIFICATION_CLEANER CommonCard", withTip);
        View tip = shown(page.findViewById(R.id.card_list), "Charge faster with Fast Charging");
        while (!tip.hasOnClickListeners()) tip = (View) tip.getParent();
        tip.performClick();
        // Two seconds let the flip finish and the tip be removed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String left = withTip.replace(" FastCharger", "");
        // Only FastCharger is gone; every other card keeps its place.
        assertEquals(left, cards(page));
        // A flip reported again once the tip is gone takes no other card.
        page.cardChangeListener.onFlipped();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(left, cards(page));
    }

    @Test
    public void withoutAnAdTheTransitionClosesByItselfAndRescanAndBackLeadOn() {
        // With no ad to show, the transition closes itself within three seconds.
        AdLoader.fillEnabled = false;
        ScanResultActivity deep = open(result(DEEP_SCAN));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, deep.findViewById(R.id.slide_layout).getVisibility());
        // A DEEP_SCAN rescan starts DeepScannerActivity and finishes the page.
        deep.findViewById(R.id.rescan_layout).performClick();
        assertEquals(DeepScannerActivity.class.getName(), shadowOf(deep).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deep.isFinishing());

        ScanResultActivity security = create(result(SECURITY_SCAN));
        // A SECURITY_SCAN rescan starts ScanProgressActivity and leaves the page open.
        security.findViewById(R.id.rescan_layout).performClick();
        assertEquals(ScanProgressActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
        assertFalse(security.isFinishing());

        // Back leads to MainActivity and finishes the page.
        security.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
        assertTrue(security.isFinishing());
    }
}
