/*
 * Groups int aliases of R ids, layouts, colors, dimens and drawables into nested classes so code
 * can use these names; each alias holds the same value as its R field.
 */
package com.lorvono.ui;

/**
 * Short names for some of the app's resource ids, taken from the generated R.
 */
public final class AppRes {
    /**
     * Alias names differ from the resource names behind them: idRoot is R.id.pop_button and
     * idLabel is R.id.card_summary, so check the R field before relying on what an alias name
     * says.
     */
    public static final class IdRes {
        public static final int idRoot = R.id.pop_button;
        public static final int idLabel = R.id.card_summary;
        public static final int idIcon = R.id.res_icon;
        public static final int idCancel = R.id.res_cancel;
        public static final int idContainer = R.id.res_container;
        public static final int idTitle = R.id.card_title;
        public static final int idButton = R.id.res_button;
    }
    public static final class LayoutRes {
        public static final int layoutMain = R.layout.layout_main;
        public static final int layoutItem = R.layout.layout_item;
    }
    public static final class ColorRes {
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int colorSecondary = R.color.colorSecondary;
    }
    public static final class DimenRes {
        public static final int dimenPadding = R.dimen.padding_default;
    }
    public static final class DrawableRes {
        public static final int drawableIcon = R.drawable.drawable_icon;
    }
}
