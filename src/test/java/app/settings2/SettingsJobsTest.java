package app.settings2;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvono.ui.BatterySaverSettings;
import com.lorvono.ui.CleanReportSettings;
import com.lorvono.ui.ContextHolder;
import com.lorvono.ui.CoolerSettings;
import com.lorvono.ui.GameModeSettings;
import com.lorvono.ui.MemorySettings;
import com.lorvono.ui.NotificationCleanSettings;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.WidgetSettings;
import com.valbelix.sty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.about.AboutActivity;
import app.access.AccessChecker;
import app.permission.guide.PermissionGuideActivity;
import app.web.page.view.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, About and the permission guide, opened as the side menu opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() {
        ContextHolder.init(RuntimeEnvironment.getApplication());
    }

    private static View row(SettingsActivity activity, int titleId) {
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.rows_container);
        String title = activity.getString(titleId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.setting_title);
            if (title.contentEquals(text.getText())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static SwitchCompat switchOf(SettingsActivity activity, int titleId) {
        return (SwitchCompat) row(activity, titleId).findViewById(R.id.iv_item_icon_layout);
    }

    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void settingsListsItsRowsAndASwitchTurnedOffStaysOff() {
        SettingsActivity settings = openSettings();
        LinearLayout rows = (LinearLayout) settings.findViewById(R.id.rows_container);
        assertEquals(17, rows.getChildCount());

        SwitchCompat memory = switchOf(settings, R.string.memory_title);
        assertTrue(memory.isChecked());
        memory.setChecked(false);

        assertFalse(switchOf(openSettings(), R.string.memory_title).isChecked());
    }

    @Test
    public void eachSwitchKeepsItsStateInTheClassItNames() {
        SettingsActivity settings = openSettings();
        switchOf(settings, R.string.notification_settings).setChecked(false);
        switchOf(settings, R.string.dialog_title).setChecked(false);
        switchOf(settings, R.string.desktop_widget_setting_title).setChecked(true);
        switchOf(settings, R.string.battery_saver_title).setChecked(false);
        switchOf(settings, R.string.game_mode_title).setChecked(true);
        switchOf(settings, R.string.cpu_cooler_title).setChecked(false);
        switchOf(settings, R.string.content_activate_auto_clear).setChecked(true);

        assertFalse(NotificationCleanSettings.isEnabled());
        assertFalse(CleanReportSettings.isEnabled());
        assertTrue(WidgetSettings.isEnabled());
        assertFalse(BatterySaverSettings.isEnabled());
        assertTrue(GameModeSettings.isEnabled());
        assertFalse(CoolerSettings.getInstance().isEnabled());
        assertTrue(PrefsHelper.getInstance().isAutoClearEnabled());
        MemorySettings.setEnabled(false);

        SettingsActivity reopened = openSettings();
        assertFalse(switchOf(reopened, R.string.notification_settings).isChecked());
        assertFalse(switchOf(reopened, R.string.memory_title).isChecked());
        assertTrue(switchOf(reopened, R.string.game_mode_title).isChecked());
        assertTrue(switchOf(reopened, R.string.content_activate_auto_clear).isChecked());
    }

    @Test
    public void clickRowsOpenWhatTheyName() {
        SettingsActivity settings = openSettings();
        row(settings, R.string.about_us).findViewById(R.id.rl_setting_item).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        row(settings, 2131297178).findViewById(R.id.rl_setting_item).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(WebViewActivity.isWebUrl(privacy.getStringExtra("url")));
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version == null ? "" : version,
                ((TextView) about.findViewById(R.id.version_number)).getText().toString());

        about.findViewById(R.id.about_privacy_policy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertFalse(web.isFinishing());
    }

    private static int level(PermissionGuideActivity guide) throws Exception {
        Field field = PermissionGuideActivity.class.getDeclaredField("permissionLevel");
        field.setAccessible(true);
        return field.getInt(guide);
    }

    @Test
    public void permissionGuideShowsARowPerPermissionAndTheLevelCountsTheGranted() throws Exception {
        PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class).setup().get();
        RecyclerView list = (RecyclerView) guide.findViewById(R.id.recycler);
        assertNotNull(list.getAdapter());
        assertEquals(3, list.getAdapter().getItemCount());
        int before = level(guide);

        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AccessChecker.isGranted());
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/app.access.CleanAccessibilityService");
        assertTrue(AccessChecker.isGranted());

        PermissionGuideActivity again = Robolectric.buildActivity(PermissionGuideActivity.class).setup().get();
        assertEquals(before + 1, level(again));
    }
}
