package app.process;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.lorvono.ui.*;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rating request on leaving a result page; Rate goes through the store (a stand-in app opening market:// pages). */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void aUserSinceAnEarlierDayIsAskedOnLeavingAndRateOpensTheStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        // Registers an app that handles the details intent, so the intent resolves in
        // Robolectric's package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(storePage, ShadowResolveInfo.newResolveInfo("Store", "com.store", "Store"));
        // The first scan time is stored as text in this date format; a day well in the past makes
        // this an earlier-day user.
        PrefUtils3.putString(app, "first_scan_time", "2020-01-01 10:00:00");
        ScanResultActivity page = Robolectric.buildActivity(ScanResultActivity.class, new Intent(app, ScanResultActivity.class)
                .putExtra("process_type", AppEntity.ProcessType.CLEAN)).setup().get();

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.star4).performClick();
        rating.findViewById(R.id.button_rate).performClick();
        // filterEquals compares action, data, type, class and categories but not extras.
        assertTrue(storePage.filterEquals(shadowOf(app).getNextStartedActivity()));
        ShadowLooper.idleMainLooper();
        // The page finishes only after the looper has run the work posted by the Rate tap.
        assertTrue(page.isFinishing());
    }
}
