/*
 * Card view for an AdCard: inflates the ad layout and, on bind, clears the ad container and asks
 * AdLoader to fill it, using a request that AdManager builds for the card's slot.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdCardHolder extends BaseCard<AdCard> {

    /**
     * Set true on the first bind that has an ad object; nothing here resets it.
     */
    boolean hasContent = false;

    public AdCardHolder(Context context, AdCard data) {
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
        rootView = inflater.inflate(R.layout.card_ad, parent, false);
    }

    @Override
    public void bind() {
        super.bind();

        ViewGroup adContainer = (ViewGroup) rootView.findViewById(R.id.ad_container);

        // Without an ad object nothing is loaded, hasContent stays false and the container keeps
        // its old children.
        if (data.getAd() != null) {
            this.hasContent = true;
            adContainer.removeAllViews();
            AdLoader.load(context, data.getAd(),
                    AdManager.getInstance().buildAdRequest(adContainer, data.getSlot(), R.layout.card_ad_facebook_content, true));
            lightView = adContainer.findViewById(R.id.light);
        }
    }

    /**
     * Looked up in the container right after the load call, so it stays null until a bind that has
     * an ad object.
     */
    View lightView;
}
