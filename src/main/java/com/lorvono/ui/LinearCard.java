/*
 * Builds a card that holds a LinearLayout container, choosing a padded or unpadded layout from the
 * data's view type; bind only looks up the container view.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbelix.sty.view.card.model.BaseCardData;

/**
 * 线性布局
 */
public class LinearCard extends BaseCard<LinearCardData> {
    private View headerView = null;
    private View footerView = null;
    private Context context2;

    private LinearLayout container;

    public LinearCard(Context context, LinearCardData data) {
        super(context, data);
        this.context2 = context;
    }

    private void initContainer(String tag) {
        container = (LinearLayout) rootView.findViewById(R.id.linear_container);
    }

    /**
     * Delegates unchanged to BaseCard, so the root is still inflated only once.
     */
    @Override
    public View createView(ViewGroup container) {
        return super.createView(container);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void onActionDone() {

    }

    @Override
    protected void inflateView(ViewGroup parent) {
        // NOPADDING selects card_linear_nopadding; every other view type gets the padded
        // card_linear layout.
        if (data.getViewType() == BaseCardData.CardViewType.NOPADDING)
            rootView = inflater.inflate(R.layout.card_linear_nopadding, parent, false);
        else
            rootView = inflater.inflate(R.layout.card_linear, parent, false);
    }

    @Override
    public void bind() {
        initContainer(data.getContainerTag());
    }
}
