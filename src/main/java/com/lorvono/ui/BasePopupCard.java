/*
 * Base for pop-up cards that build their own view, bind a shared set of buttons and an ad
 * container, and hand themselves to PopManager for display. buildView calls inflateLayout,
 * prepareData and bindViews in that order. A subclass therefore sets rootView in inflateLayout and
 * showInfo in prepareData, before bindViews reads them. show queues the card itself, while
 * showAsNotify queues it wrapped in WrapperPopCard or DetailWrapperPopCard.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.cm.clnlib.push.model.notify.BaseShow;

public abstract class BasePopupCard extends BaseShow {

    public abstract String getPopKey();

    /**
     * Stays null unless a subclass's inflateLayout sets it, and bindViews dereferences it without
     * a check.
     */
    View rootView;
    LayoutInflater inflater;
    Context context;

    /**
     * Filled by bindViews; null before it runs, or when the layout has no view with that id.
     */
    Button secondaryButton,primaryButton;
    View actionView,closeView;
    ViewGroup adContainer;

    public BasePopupCard(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void onClick() {

    }

    /**
     * Returns true once the card is queued, whatever PopManager does with it later.
     */
    @Override
    public boolean show(Context context) {
        PopManager.getInstance(context).enqueue(this);
        return true;
    }

    public View getPrimaryButton() {
        return primaryButton;
    }

    public View getActionView() {
        return actionView;

    }

    public View getSecondaryButton() {
        return secondaryButton;
    }

    public View getCloseView() {
        return closeView;
    }

    void bindViews() {
        // The casts require these ids to be Buttons and the container id a ViewGroup, or a
        // ClassCastException is thrown.
        secondaryButton = (Button) rootView.findViewById(R.id.btn_secondary);
        primaryButton = (Button) rootView.findViewById(R.id.btn_primary);
        actionView = rootView.findViewById(R.id.pop_action);
        closeView = rootView.findViewById(R.id.pop_close);
        adContainer = (ViewGroup) rootView.findViewById(R.id.ad_container);
    }

    public void prepareData() {
    }

    protected void showPopAd() {
        // Keeps a 320:250 ratio. A screen width of 1080 gives w = 1040 and h = 1040 * 250 / 320 =
        // 812 after integer division.
        int w = DensityUtils.getScreenWidth(DensityUtils.getAppContext()) - 40;
        int h = w * 250 / 320;

        AdManager.getInstance().showAd(Constant.AD_SLOT_NAME.SLOT_POP_AD, adContainer, R.layout.ad_card_pop, w, h, new AdListener<AdResult>() {
            @Override
            public void onAdImpression(AdResult ad) {
                super.onAdImpression(ad);
            }

            @Override
            public void onAdError(AdResult ad, int resultCode, String message, Object object) {
                super.onAdError(ad, resultCode, message, object);

                //显示失败
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(AdResult ad) {
                super.onAdClicked(ad);
            }

            @Override
            public void onAdLoaded(AdResult ad) {
                super.onAdLoaded(ad);
                // The container becomes visible only after an ad has loaded.
                adContainer.setVisibility(View.VISIBLE);
            }
        }, true);
    }

    public void onDismiss() {

    }

    /**
     * Fills showInfo first if it is still null, then the one of showInfo and showData the card
     * did not fill. NOTIFY style goes into WrapperPopCard and every other style into
     * DetailWrapperPopCard. Always returns true.
     */
    @Override
    public boolean showAsNotify(Context context) {
        if (showInfo == null) {
            prepareData();
        }
        joinShowData();
        // showInfo must be non-null here, so prepareData has to set it whenever it was null on
        // entry.
        if (showInfo.style == BaseShow.FakeStyle.NOTIFY) {
            WrapperPopCard wrapper = new WrapperPopCard(context, this);
            PopManager.getInstance(context).enqueue(wrapper);
        } else {
            DetailWrapperPopCard detailWrapperPopCard = new DetailWrapperPopCard(context, this);
            PopManager.getInstance(context).enqueue(detailWrapperPopCard);
        }
        return true;
    }

    void inflateLayout() {

    }

    public View buildView() {
        inflateLayout();
        prepareData();
        bindViews();
        return rootView;
    }
}
