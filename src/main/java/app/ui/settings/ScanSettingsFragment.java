/*
 * Builds a settings screen of five scan toggles and ties each to a ScanManager setting. getSetItem
 * returns the rows to display, and setItemAction is then called per row to bind its switch by
 * matching the row's title string id to a getter and setter pair.
 */
package app.ui.settings;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.lorvono.ui.SettingsBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ScanSettingsFragment extends SettingsBaseActivity {

    /**
     * One ScanManager instance serves both the initial switch states and the writes made when a
     * switch changes.
     */
    private ScanManager scanManager = ScanManager.getInstance();

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.app_settings_set_scan_title);
    }


    @Override
    public List<AppEntity.AppSetItem> getSetItem() {
        // Row order here is the on-screen order; all five rows are toggles without gaps, and the
        // final argument is true for every row except the system-apps one.
        List<AppEntity.AppSetItem> setItems = new ArrayList<>();
        setItems.add(AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLE, AppEntity.GapType.NONE, R.string.app_settings_set_scan_new_install, R.string.app_settings_set_scan_new_install_summary, "", true));
        setItems.add(AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLE, AppEntity.GapType.NONE, R.string.app_settings_set_scan_running_apps, R.string.app_settings_set_scan_running_apps_summary, "", true));
        setItems.add(AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLE, AppEntity.GapType.NONE, R.string.app_settings_set_scan_abnormal_apps, R.string.app_settings_set_scan_abnormal_apps_summary, "", true));
        setItems.add(AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLE, AppEntity.GapType.NONE, R.string.app_settings_set_scan_add_app_blacklist, R.string.app_settings_set_scan_add_app_blacklist_summary, "", true));
        setItems.add(AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLE, AppEntity.GapType.NONE, R.string.app_settings_set_scan_system_apps, R.string.app_settings_set_scan_system_apps_summary, "", false));
        return setItems;
    }

    @Override
    public void initContentView() {

    }

    @Override
    public void setItemAction(LinearLayout linearLayout, AppEntity.AppSetItem setItem) {
        // Every row's switch is found under the same view id, so the row layout must contain it.
        SwitchCompat switchCompat = (SwitchCompat) linearLayout.findViewById(R.id.iv_item_icon_layout);
        // Matches on the title id passed in getSetItem; a row whose title is not listed here keeps
        // its switch unbound.
        switch (setItem.mTitleId) {
            case R.string.app_settings_set_scan_new_install:
                // The stored state is applied before this listener is attached, so loading the
                // value does not write it back through this listener.
                switchCompat.setChecked(scanManager.isScanNewInstallEnabled());
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each change is written to ScanManager as soon as the switch flips, with
                        // no separate save step; the other four cases follow the same pattern.
                        scanManager.setScanNewInstallEnabled(isChecked);
                    }
                });
                break;
            case R.string.app_settings_set_scan_running_apps:
                switchCompat.setChecked(scanManager.isScanRunningAppsEnabled());
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        scanManager.setScanRunningAppsEnabled(isChecked);
                    }
                });
                break;
            case R.string.app_settings_set_scan_abnormal_apps:
                switchCompat.setChecked(scanManager.isScanAbnormalAppsEnabled());
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        scanManager.setScanAbnormalAppsEnabled(isChecked);
                    }
                });
                break;
            case R.string.app_settings_set_scan_add_app_blacklist:
                switchCompat.setChecked(scanManager.isAddToBlacklistEnabled());
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        scanManager.setAddToBlacklistEnabled(isChecked);
                    }
                });
                break;
            case R.string.app_settings_set_scan_system_apps:
                switchCompat.setChecked(scanManager.isScanSystemAppsEnabled());
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        scanManager.setScanSystemAppsEnabled(isChecked);
                    }
                });
                break;
        }
    }
}
