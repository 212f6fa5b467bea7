package com.lorvono.ui;

/**
 * Resource ids written as fixed ints. They do not follow regenerated R values, so they must be
 * updated whenever the generated ids change, or lookups hit the wrong resource.
 */
public final class AppRes {
    public static final class IdRes {
        public static final int idRoot = 2131689897;
        public static final int idLabel = 2131689899;
        public static final int idIcon = 2131689647;
        public static final int idCancel = 2131689932;
        public static final int idContainer = 2131689508;
        public static final int idTitle = 2131689706;
        public static final int idButton = 2131690508;
    }
    public static final class LayoutRes {
        public static final int layoutMain = 2130968857;
        public static final int layoutItem = 2130968858;
    }
    public static final class ColorRes {
        public static final int colorPrimary = 2131558664;
        public static final int colorSecondary = 2131558665;
    }
    public static final class DimenRes {
        public static final int dimenPadding = 2131231315;
    }
    public static final class DrawableRes {
        public static final int drawableIcon = 2130838175;
    }
}
