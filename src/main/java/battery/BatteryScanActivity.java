/*
 * Shows the battery level from BatterySettings, then starts BatteryAppLoader on the running apps,
 * giving it the found list and a main-thread handler. When the loader calls showAppIcons, found is
 * copied into batteries, the list the adapter shows, and Save is enabled. Until then Save stays
 * disabled, so save never runs on an unfinished list. A tap flips an item's selected flag; save
 * passes the whole list to BatterySaveHelper and opens the result only when at least one app was
 * ticked. onDestroy drops anything still pending on the handler.
 */
package battery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvono.ui.AppUtils;
import com.lorvono.ui.BaseActivity;
import com.lorvono.ui.BatteryActionView;
import com.lorvono.ui.BatteryAppLoader;
import com.lorvono.ui.BatteryListAdapter;
import com.lorvono.ui.BatteryResultHolder;
import com.lorvono.ui.BatterySaveHelper;
import com.lorvono.ui.BatterySettings;
import com.lorvono.ui.BatteryView;
import com.lorvono.ui.DensityUtils;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.BatteryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver screen: the battery level, then the running apps that drain it (found by
 * BatteryAppLoader), ticked. Taps untick or tick an app; Save hands the ticked ones to
 * BatteryActivity, which stops them and opens the result.
 */
public class BatteryScanActivity extends BaseActivity implements BatteryView, BatteryActionView {
    /**
     * Bound to the main looper so that anything posted here runs on the UI thread; onDestroy
     * clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Filled by the loader's worker thread; copied into the shown list once it is done. */
    private final List<BatteryBean> found = new ArrayList<>();
    /**
     * The adapter's own list; it changes only in showAppIcons and through item taps.
     */
    private final List<BatteryBean> batteries = new ArrayList<>();
    private BatteryListAdapter adapter;
    private BatterySaveHelper saveHelper;
    private LinearLayout iconRow;
    private TextView countText;
    private View loadingView;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);

        Toolbar toolbar = (Toolbar) findViewById(R.id.battery_saver_toolbar);
        toolbar.setTitle(R.string.nav_battery_saver);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // A negative level means the level is unknown: the gauge shows 0 and the text stays empty.
        // For example, level 57 fills the gauge to 0.57 and shows 57 in the text.
        int level = BatterySettings.readLevel(this);
        ((com.vallevan.battery.BatteryView) findViewById(R.id.battery_saver_level_view)).setChargePercent(Math.max(level, 0) / 100.0);
        ((TextView) findViewById(R.id.battery_saver_level_text)).setText(level < 0 ? "" : getString(R.string.battery_saver_level, level));

        iconRow = (LinearLayout) findViewById(R.id.battery_saver_icons);
        countText = (TextView) findViewById(R.id.battery_saver_count);
        loadingView = findViewById(R.id.battery_saver_loading);
        saveButton = findViewById(R.id.battery_saver_save);
        // Enabled only once showAppIcons has filled the list.
        saveButton.setEnabled(false);

        ListView listView = (ListView) findViewById(R.id.battery_saver_list);
        adapter = new BatteryListAdapter(this, batteries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BatteryBean bean = batteries.get(position);
                // The flip is stored in the bean itself, so save reads the current choice straight
                // from batteries.
                bean.setSelected(!bean.getIsSelected());
                adapter.notifyDataSetChanged();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        saveHelper = new BatterySaveHelper(this);
        saveHelper.loadAds();
        new BatteryAppLoader(this).loadAppIcons(AppUtils.getRunningApps(this), found, handler);
    }

    /** The loader is done: its icons show in a row and its apps in the list. */
    public void showAppIcons(List<Bitmap> icons) {
        // Margin on each side of every icon in the row.
        int margin = DensityUtils.dpToPx(this, 4);
        // Clearing first keeps the icons from doubling if this method is called again.
        iconRow.removeAllViews();
        for (Bitmap icon : icons) {
            ImageView view = new ImageView(this);
            view.setImageBitmap(icon);
            // Each icon keeps its bitmap's own pixel size.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(icon.getWidth(), icon.getHeight());
            params.setMargins(margin, 0, margin, 0);
            iconRow.addView(view, params);
        }
        // The content is copied rather than shared, so the adapter sees found's items only at this
        // point.
        batteries.clear();
        batteries.addAll(found);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        // For example, three apps found shows the found string with 3. No apps shows the none
        // string, and Save is still enabled.
        countText.setText(batteries.isEmpty() ? getString(R.string.battery_saver_none) : getString(R.string.battery_saver_found, batteries.size()));
        saveButton.setEnabled(true);
    }

    private void save() {
        boolean any = false;
        for (BatteryBean bean : batteries) {
            // any becomes true as soon as one app is ticked.
            any |= bean.getIsSelected();
        }
        // performSave gets the whole list, ticked or not, and runs even when nothing is ticked;
        // only opening the result page depends on any. processSource goes to both calls.
        saveHelper.performSave(batteries, processSource);
        if (any) {
            BatteryResultHolder.getInstance().setSource(processSource);
            saveHelper.openResultActivity();
        }
    }

    @Override
    public Activity getOwnContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes everything still posted to the handler, so nothing queued runs after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
