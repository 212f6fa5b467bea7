/*
 * Single callback that takes the tapped item's UIBean.NavigateItemType.
 */
package com.valbelix.sty.Iface;

import com.valbelix.sty.entity.UIBean;

/**
 * Receives the side menu's item taps.
 */
public interface INavigation {
    void onclick(UIBean.NavigateItemType type);
}
