/*
 * An AlertDialog with an update title and message, an Update button that passes the app's package
 * name to CleanNavigator.openMarket, and a Later button.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valbelix.sty.R;

/**
 * Tells of a newer version; Update opens the store page. Each showing is recorded, so the
 * prompt waits before it comes again.
 */
public class PageDialog extends AlertDialog {

    public PageDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.page_dialog_title);
        setMessage(activity.getString(R.string.page_dialog_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.nav_update), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CleanNavigator.openMarket(activity, activity.getPackageName());
            }
        });
        // The cast selects the listener overload of setButton; the null listener means Later only
        // dismisses the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.page_dialog_later), (OnClickListener) null);
    }

    @Override
    public void show() {
        super.show();
        // The showing is recorded only after super.show returns, so a show that throws is not
        // counted.
        UpdateChecker.getInstance(getContext()).onPromptShown();
    }
}
