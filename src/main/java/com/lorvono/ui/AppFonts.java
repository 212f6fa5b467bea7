/*
 * Hands out typefaces to the screens. The number face is loaded from the app's assets on first use
 * and cached in a static field. The bold, value and regular faces are made from it, or from the
 * system face, on each call.
 */
package com.lorvono.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the photo screens: a thin face from the app's assets for size numbers, the
 * system face for texts. Loaded once and kept.
 */
public class AppFonts {
    /** The thin number face, shipped in src/main/assets. */
    static final String NUMBER_FONT = "font/HelveticaNeueThn.ttf";

    private static Typeface numberTypeface;

    /** The thin face for numbers; the system face when the asset cannot be read. */
    public static synchronized Typeface getNumberTypeface() {
        // synchronized keeps two threads from loading the asset twice. On failure nothing is
        // cached, so the next call tries the asset again, and DEFAULT is returned meanwhile.
        if (numberTypeface == null) {
            Context context = ContextHolder.get();
            try {
                numberTypeface = Typeface.createFromAsset(context.getAssets(), NUMBER_FONT);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return numberTypeface;
    }

    /** The face for a size value at the top of a scan screen. */
    public static Typeface getValueTypeface() {
        return getNumberTypeface();
    }

    /** The number face in bold, for a large total size. */
    public static Typeface getBoldTypeface() {
        return Typeface.create(getNumberTypeface(), Typeface.BOLD);
    }

    /** The system face for labels and texts. */
    public static Typeface getTextTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getRegularTypeface() {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
}
