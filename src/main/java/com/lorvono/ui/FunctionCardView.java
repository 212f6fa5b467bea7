/*
 * Builds the function card from the FunctionCard data supplied through BaseCard. inflateView
 * creates the root from its layout, and bind fills the tile row with one tile per
 * FunctionCardBean. A tap on a tile reports FUNCTION_CARD to Analytics, then asks CleanNavigator
 * to open the feature that featureOf picks for the tile's id.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.valbelix.sty.entity.FunctionCardBean;
import com.valbelix.sty.view.card.model.GeneralCardData;

/**
 * Shows the function card: a row of feature tiles, each opening its feature.
 */
public class FunctionCardView extends BaseCard<FunctionCard> {

    public FunctionCardView(Context context, FunctionCard data) {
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
        // attachToRoot is false; the parent only supplies the layout parameters.
        rootView = inflater.inflate(R.layout.b_card_function, parent, false);
    }

    @Override
    public void bind() {
        LinearLayout tiles = (LinearLayout) rootView.findViewById(R.id.b_function_tiles);
        // Clearing the row first lets bind run again without doubling the tiles.
        tiles.removeAllViews();
        for (final FunctionCardBean bean : data.getCards()) {
            // Each tile is inflated against the row for its layout parameters and added by hand
            // further down.
            View tile = inflater.inflate(R.layout.b_card_function_item, tiles, false);
            ((ImageView) tile.findViewById(R.id.b_function_icon)).setImageResource(bean.getIconRes());
            ((TextView) tile.findViewById(R.id.b_function_title)).setText(bean.getTitleRes());
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report goes out before the feature opens.
                    Analytics.report(com.cm.clnlib.LibConstants.AnalyseDealResultEnum.FUNCTION_CARD);
                    CleanNavigator.openFeature(context, featureOf(bean.getId()));
                }
            });
            tiles.addView(tile);
        }
    }

    /** The feature a tile's id stands for. */
    static GeneralCardData.GeneralCardType featureOf(int id) {
        switch (id) {
            case FunctionCardBean.ID_BATTERY:
                return GeneralCardData.GeneralCardType.BATTERY;
            case FunctionCardBean.ID_GAME_BOOST:
                return GeneralCardData.GeneralCardType.PHONEBOOSTER;
            case FunctionCardBean.ID_NOTIFICATION_CLEANER:
                return GeneralCardData.GeneralCardType.NOTIFICATION_CLEANER;
            default:
                // Any id not listed opens the scan; the game boost tile opens PHONEBOOSTER.
                return GeneralCardData.GeneralCardType.SCAN;
        }
    }
}
