/*
 * Renders a share card from ShareCard data and shares the same message on request. bind puts
 * shareLine's text in the title, picks the summary by whether any bytes were freed, and sends
 * button taps to onActionDone. onActionDone reports the share to Analytics, wraps the shareLine
 * text and the app name in the share string, appends the store link after a space, and starts a
 * chooser for a plain-text ACTION_SEND.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.clnlib.LibConstants;
import com.valbelix.sty.R;

/**
 * Shows the share card: what was freed (or what a scan checked and found), and a button that
 * shares it with a link to the app's store page.
 */
public class ShareCardView extends BaseCard<ShareCard> {

    public ShareCardView(Context context, ShareCard data) {
        super(context, data);
    }

    @Override
    protected void onViewReady() {
    }

    /** Opens the share sheet with the card's text and the app's store link. */
    @Override
    protected void onActionDone() {
        Analytics.report(LibConstants.AnalyseDealResultEnum.SHARE);
        // The share text reuses shareLine, so the share sheet says the same as the card's title.
        String text = context.getString(R.string.b_share_text, shareLine(context, data), context.getString(R.string.app_name));
        // The package name is appended straight to storeWebUrl with no separator, so that prefix
        // must end where a package id goes.
        String link = CleanNavigator.storeWebUrl + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.b_share_button));
        // Starting an activity from a Context that is not an Activity needs NEW_TASK; an Activity
        // context keeps the chooser in its own task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    @Override
    protected void inflateView(ViewGroup parent) {
        rootView = inflater.inflate(R.layout.b_card_share, parent, false);
    }

    @Override
    public void bind() {
        ((TextView) rootView.findViewById(R.id.b_share_title)).setText(shareLine(context, data));
        ((TextView) rootView.findViewById(R.id.b_share_summary)).setText(
                data.getTotalBytes() > 0 ? R.string.b_share_summary_freed : R.string.b_share_summary_scan);
        rootView.findViewById(R.id.b_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionDone();
            }
        });
    }

    /** "52.0 MB freed", or "120 apps checked, 2 problems found" for a scan. */
    static String shareLine(Context context, ShareCard card) {
        // Only a positive byte total picks the freed wording. For example, 0 bytes with 120 apps
        // and 2 junk items falls through to the checked wording with both counts.
        if (card.getTotalBytes() > 0) {
            return context.getString(R.string.b_share_freed, SizeFormatter.formatSize(card.getTotalBytes()));
        }
        // Each count both selects the plural form and fills the number in that form, so one app
        // and many apps get their own wording.
        return context.getString(R.string.b_share_checked,
                context.getResources().getQuantityString(R.plurals.b_apps, card.getAppCount(), card.getAppCount()),
                context.getResources().getQuantityString(R.plurals.b_problems, card.getJunkCount(), card.getJunkCount()));
    }
}
