/*
 * Wraps a text in a SpannableStringBuilder and adds a colour span over the range from start to
 * end, plus a bold span for titles. Both methods check the range with isValid against the built
 * text. A null text becomes empty, so any range then leaves it unstyled.
 */
package com.lorvono.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Colours a part of a text. A range outside the text, or an empty one, leaves the text plain.
 */
public class SpannableHelper {

    public static SpannableStringBuilder highlight(Context context, String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (isValid(builder, start, end)) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the colour.
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** As highlight, and the coloured part is also bold. */
    public static SpannableStringBuilder highlightTitle(Context context, String text, int start, int end, int color) {
        SpannableStringBuilder builder = highlight(context, text, start, end, color);
        if (isValid(builder, start, end)) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static boolean isValid(CharSequence text, int start, int end) {
        // end is exclusive. For "Hello", 0..5 is valid, 2..2 is empty, and 3..6 runs past the end.
        return start >= 0 && end > start && end <= text.length();
    }
}
