/*
 * Backs the start page's agreement. It builds the agreement text with linked parts, stores the
 * optional choice and the first launch date in preferences through PrefUtils3, and proceed opens
 * the home screen, marked as a first launch, then closes the start page.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.valbelix.sty.constant.Constant;

import app.ui.main.home.MainActivity;

/**
 * The start page's agreement: its text with links, the optional choice, the first launch date,
 * and going on to the home screen.
 */
public class AgreementManager {
    /** Where the agreement's linked parts lead. */
    public static final String AGREEMENT_URL = "https://docs.example/privacy-policy";
    /**
     * The preference key under which the optional choice is stored.
     */
    private static final String KEY_OPTION = "agreement_option_checked";

    private final StartPageView view;
    private final Context context;

    public AgreementManager(StartPageView view) {
        this.view = view;
        // The view is also used as the Context, so the StartPageView given here must be a Context.
        this.context = (Context) view;
    }

    public void init() {
        // Nothing to load: the optional choice is kept in the preferences only.
    }

    public void saveFirstLaunchDate(Context ctx, String date) {
        // The date is stored exactly as the caller formatted it.
        PrefUtils3.putString(ctx, Constant.Pref.FIRST_LAUNCH_TIME, date);
    }

    public void setOptionChecked(boolean checked) {
        PrefUtils3.putBoolean(context, KEY_OPTION, checked);
    }

    /**
     * The text with each part written in [brackets] turned into a link in the given colour; the
     * brackets are dropped.
     */
    public CharSequence buildAgreementText(String text, int colorRes, Context ctx) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int color = ContextCompat.getColor(ctx, colorRes);
        int pos = 0;
        // For example, "Read [terms] now" gives "Read terms now", with "terms" linked and
        // coloured. Text after an unmatched '[' is appended unchanged, bracket included, and empty
        // text gives an empty result.
        while (pos < text.length()) {
            int open = text.indexOf('[', pos);
            int close = open < 0 ? -1 : text.indexOf(']', open);
            if (close < 0) {
                builder.append(text.substring(pos));
                break;
            }
            builder.append(text.substring(pos, open));
            // The start is taken after the plain text is appended, so the spans cover only the
            // text between the brackets.
            int start = builder.length();
            builder.append(text.substring(open + 1, close));
            builder.setSpan(new URLSpan(AGREEMENT_URL), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos = close + 1;
        }
        return builder;
    }

    /** Leaves the start page for the home screen. */
    public void proceed() {
        Intent intent = new Intent(context, MainActivity.class);
        // Tells the home screen that this is a first launch.
        intent.putExtra(Constant.Pref.IS_FIRST_LAUNCH, true);
        view.startActivity(intent);
        // The start page is finished after the home screen is started, so going back does not
        // return to it.
        view.finish();
    }
}
