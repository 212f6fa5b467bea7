/*
 * Runs a sequence of check screens inside one fragment container and then hands off to
 * ScanResultActivity. onCreate reads the "is_single", "is_mobile" and "index" extras and shows the
 * first screen. saveAndProceed is called with a finished screen's index and, for the speed screen,
 * a speed string. It stores that result in preferences, then either shows the next index or calls
 * openDetail, which starts the result screen and finishes this one. isSingle and isMobile carry
 * the launch mode through these steps.
 */
package app.result;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.ConnectAccessPoint;
import com.valbelix.sty.mgr.NetWiFiManager;
import com.valbelix.sty.R;
import com.lorvono.ui.AdManager;
import com.lorvono.ui.BaseActivity;
import com.lorvono.ui.LoadingFragment;
import com.lorvono.ui.PrefUtils3;
import com.lorvono.ui.ScanProgressFragment;
import com.lorvono.ui.SpeedTestFragment;

import app.process.ScanResultActivity;

public class ResultActivity extends BaseActivity {
    TextView boostTab, safetyTab, speedTab, titleView;
    LinearLayout tabLayout;
    boolean isSingle;
    boolean isMobile;

    /**
     * Maps index 0, 1 and 2 to the safety, boost and speed screens: it turns that tab white, sets
     * the toolbar title and replaces whatever fragment holds fragment_content. Any other index
     * changes nothing and commits no transaction. Tabs are only ever set white, never reset, so in
     * the chained flow every screen already shown stays highlighted.
     */
    public void showFragment(int index) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            safetyTab.setTextColor(Color.WHITE);
            safetyTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_white_24dp, 0, 0);
            titleView.setText(getString(R.string.top_bar_title_1));

            LoadingFragment fragment = new LoadingFragment();
            tx.replace(R.id.fragment_content, fragment);
            tx.commit();
        } else if (index == 1) {
            boostTab.setTextColor(Color.WHITE);
            boostTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_freeze_white_24dp, 0, 0);
            titleView.setText(getString(R.string.top_bar_title_2));
            ScanProgressFragment fragment = new ScanProgressFragment();
            tx.replace(R.id.fragment_content, fragment);
            tx.commit();
        } else if (index == 2) {
            titleView.setText(getString(R.string.top_bar_title_3));
            speedTab.setTextColor(Color.WHITE);
            speedTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_network_check_white_24dp, 0, 0);

            SpeedTestFragment fragment = new SpeedTestFragment();
            tx.replace(R.id.fragment_content, fragment);
            tx.commit();
        }
    }

    /**
     * In the chained flow the "index" extra is 3 whatever the argument is, and the title switches
     * to the result title. In single mode the extra repeats 0, 1 or 2, and only 2 also carries the
     * speed. Single mode with any other index sends no "index" extra at all.
     */
    public void openDetail(int index, String speed) {
        Bundle extras = new Bundle();
        if (!isSingle)
        {
            extras.putInt("index", 3);
            titleView.setText(getString(R.string.top_bar_result_title));
        }
        else
        {
            if (index == 0) {
                extras.putInt("index", 0);
            } else if (index == 1) {
                extras.putInt("index", 1);
            } else if (index == 2) {
                extras.putInt("index", 2);
                extras.putString("speed", speed);
            }
        }

        Intent intent = new Intent(ResultActivity.this, ScanResultActivity.class);
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, enterSource);
        intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.WIFI);
        intent.putExtras(extras);
        startActivity(intent);
        // Removing this activity means leaving the result screen does not return to a finished
        // check.
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Loads the normal result slot and preloads the full-screen slot each time an intent is
        // handled, after the base class has processed it.
        AdManager.getInstance().loadAdForSlot(Constant.AD_SLOT_NAME.SLOT_RESULT_ONE, R.layout.external_ad_card_normal, null);
        AdManager.getInstance().preloadAd(Constant.AD_SLOT_NAME.SLOT_RESULT_Full_SCREEN, R.layout.external_ad_card_full, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_results);

        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        safetyTab = (TextView) findViewById(R.id.btn_tab_safety);
        boostTab = (TextView) findViewById(R.id.btn_tab_anti);
        speedTab = (TextView) findViewById(R.id.btn_tab_speed);

        titleView = (TextView) findViewById(R.id.title_text);

        // The flag defaults to false, so a launch without it runs the three-screen chain with tabs
        // shown. INVISIBLE rather than GONE keeps the tab row's space in the layout.
        isSingle = getIntent().getBooleanExtra("is_single", false);
        if (isSingle) {
            tabLayout.setVisibility(View.INVISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }

        // When the extra is absent, mobile is assumed exactly when no Wi-Fi access point is
        // connected. An explicit extra wins even if Wi-Fi is up.
        isMobile = getIntent().getBooleanExtra("is_mobile", NetWiFiManager.getInstance(this).getConnectedAccessPoint() == null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Without an "index" extra the flow starts at the safety screen, 0.
        showFragment(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void saveAndProceed(int index, String speed) {
        // A late call on a finishing activity neither writes preferences nor opens another screen.
        if (isFinishing()) {
            return;
        }

        ConnectAccessPoint accessPoint = NetWiFiManager.getInstance(this).getConnectedAccessPoint();
        // Wi-Fi results are keyed by the connected BSSID, so each network keeps its own results;
        // with no Wi-Fi connected only the speed is kept. Safety is stored as int 1 but boost as
        // boolean true, so readers must use the matching type.
        if (index == 0 && accessPoint != null) {
            PrefUtils3.put(ResultActivity.this, accessPoint.getBssid() + Constant.IS_WIFI_SAFE, 1);
        } else if (index == 1 && accessPoint != null) {
            PrefUtils3.put(ResultActivity.this, accessPoint.getBssid() + Constant.IS_SIGNAL_BOOSTED, true);

        } else if (index == 2) {
            // isMobile sends the speed to the shared mobile key even while a Wi-Fi point is
            // connected.
            if (isMobile || accessPoint == null) {
                PrefUtils3.put(this, Constant.MOBILE_SPEED, speed);
            } else {
                PrefUtils3.put(this, accessPoint.getBssid() + Constant.SPEED_TEST_RESULT, speed);
            }

        }

        // Example chain: saveAndProceed(0) shows screen 1, then saveAndProceed(1) shows screen 2,
        // and saveAndProceed(2, speed) calls openDetail, which passes index 3. Indexes 0 and 1
        // still advance when nothing was saved for lack of an access point. In single mode every
        // index goes straight to openDetail.
        if (index != 2 && !isSingle) {
            showFragment(index + 1);
        } else
        {
            openDetail(index, speed);
        }

    }
}
