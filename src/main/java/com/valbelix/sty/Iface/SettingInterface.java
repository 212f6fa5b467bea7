/*
 * Hooks that a settings screen implements. setItemAction receives each built row together with its
 * AppSetItem, so controls can be wired per item.
 */
package com.valbelix.sty.Iface;

import android.widget.LinearLayout;

import com.valbelix.sty.entity.AppEntity;

import java.util.List;

/**
 * What a settings screen supplies to SettingsBaseActivity: its header, its extra content, its
 * rows, and the binding of each row's controls once the row is built.
 */
public interface SettingInterface {

    void initHeadView();

    void initContentView();

    List<AppEntity.AppSetItem> getSetItem();

    void setItemAction(LinearLayout rowView, AppEntity.AppSetItem item);
}
