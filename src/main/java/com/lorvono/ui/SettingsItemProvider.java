/*
 * A settings screen hands over its rows through getSetItem, and setItemAction then attaches
 * behaviour to the layout built for each of those rows.
 */
package com.lorvono.ui;

import android.widget.LinearLayout;

import com.valbelix.sty.entity.AppEntity;

import java.util.List;

/**
 * A screen that supplies settings rows and binds each built row by its title string id.
 */
public interface SettingsItemProvider {

    List<AppEntity.AppSetItem> getSetItem();

    void setItemAction(LinearLayout itemLayout, AppEntity.AppSetItem item);
}
