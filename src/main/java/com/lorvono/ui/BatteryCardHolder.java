/*
 * Battery card view: inflates its layout and, on bind, makes the whole card clickable, so a tap
 * asks AdManager to install the promoted battery app package.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cm.clnlib.LibConstants;

public class BatteryCardHolder extends BaseCard<BatteryCard> {
    public BatteryCardHolder(Context context, BatteryCard data) {
        super(context, data);
    }

    @Override
    protected void onViewReady() {
    }

    @Override
    protected void onActionDone() {

    }

    @Override
    protected void inflateView(ViewGroup parent) {
        rootView = inflater.inflate(R.layout.cherry_card_batterymgr, parent, false);
    }

    @Override
    public void bind() {
        super.bind();
        // The listener sits on rootView, so a tap anywhere on the card triggers the install;
        // rootView must already be set by inflateView when bind runs.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().installPromotedApp(context, LibConstants.AppPackages.BATTERY);
            }
        });
    }
}
