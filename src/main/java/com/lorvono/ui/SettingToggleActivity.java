/*
 * Settings screen that supplies its base class with a title and a single toggle row. getSetItem
 * returns a one-item list of type TOGGLE with gap type NONE and the settings_about string.
 * setItemAction then receives that row after SettingsBaseActivity has inflated it, and looks up
 * its switch by the setting_toggle_button id.
 */
package com.lorvono.ui;

import android.support.v7.widget.SwitchCompat;
import android.widget.LinearLayout;

import com.valbelix.sty.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

public class SettingToggleActivity extends SettingsBaseActivity {

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.settings_about);
    }

    @Override
    public List<AppEntity.AppSetItem> getSetItem() {
        List<AppEntity.AppSetItem> list = new ArrayList<>();
        list.add(AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLE, AppEntity.GapType.NONE, R.string.settings_about, -1, "", false));
        return list;
    }

    @Override
    public void initContentView() {

    }

    @Override
    public void setItemAction(LinearLayout rowView, AppEntity.AppSetItem item) {
        SwitchCompat toggleSwitch = (SwitchCompat) rowView.findViewById(R.id.setting_toggle_button);

        switch (item.mTitleId) {
            case R.string.settings_about:
                break;
        }

    }

}
