package com.lorvono.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorCompat {
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
