/*
 * Shows one feature card and routes its taps. bind fills the inflated layout from the card data
 * and gives the card and its button one shared click handler. That handler first offers the tap to
 * the listener; if the listener does not take it, the handler calls onActionDone, which opens the
 * card's feature through CleanNavigator. inflateView must have set rootView before bind runs,
 * because bind looks up the title, subtitle and button inside it.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.valbelix.sty.view.card.model.BaseCardData;
import com.valbelix.sty.view.card.model.GeneralCardData;

/**
 * A feature card of the result page (GeneralCardData): title, subtitle and a button; the card
 * and the button open the feature the card is about.
 */
public class CardItemView extends BaseCard<GeneralCardData> {

    /**
     * Told of a tap on a card before the card acts. Returning true means the tap was handled and
     * the card does not open its feature.
     */
    public interface OnCardClickListener {
        /**
         * The default declines every tap, so a listener that overrides nothing leaves every card
         * opening its feature.
         */
        default boolean onCardClick(BaseCardData card) {
            return false;
        }
    }

    /**
     * May be null; bind then treats every tap as unhandled.
     */
    private final OnCardClickListener listener;

    public CardItemView(Context context, GeneralCardData data, OnCardClickListener listener) {
        super(context, data);
        this.listener = listener;
    }

    @Override
    protected void onViewReady() {
    }

    @Override
    protected void onActionDone() {
        CleanNavigator.openFeature(context, data.getType());
    }

    @Override
    protected void inflateView(ViewGroup parent) {
        rootView = inflater.inflate(R.layout.b_card_general, parent, false);
    }

    @Override
    public void bind() {
        ((TextView) rootView.findViewById(R.id.b_general_title)).setText(data.getTitle());
        ((TextView) rootView.findViewById(R.id.b_general_subtitle)).setText(data.getSubtitle());
        Button button = (Button) rootView.findViewById(R.id.b_general_button);
        button.setText(data.getButtonText());
        // One handler object serves both the button and the whole card, so a tap on either behaves
        // the same.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feature opens only when there is no listener or the listener returns false;
                // a true return stops the card from acting.
                if (listener == null || !listener.onCardClick(data)) {
                    onActionDone();
                }
            }
        };
        button.setOnClickListener(click);
        rootView.setOnClickListener(click);
    }
}
