/*
 * Keeps one tile's resource ids and feature id in final fields set once by the constructor,
 * exposes them only through getters, and names the first three ids as constants.
 */
package com.valbelix.sty.entity;

/**
 * One feature tile of the result page's function card: its title and icon resources and the
 * feature's id (1 battery saver, 2 game boost, 3 notification cleaner, 4 antivirus scan).
 */
public class FunctionCardBean {
    public static final int ID_BATTERY = 1;
    public static final int ID_GAME_BOOST = 2;
    public static final int ID_NOTIFICATION_CLEANER = 3;

    /**
     * Resource ids are stored as given; nothing checks that they exist.
     */
    private final int titleRes;
    private final int iconRes;
    private final int id;

    public FunctionCardBean(int titleRes, int iconRes, int id) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.id = id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }
}
