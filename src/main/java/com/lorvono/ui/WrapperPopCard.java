/*
 * Shows another card's showData in the generic pop layout (icon, title, subtitle as app name, one
 * button) and passes click, dismiss and the pop key on to that card. The wrapped card must have
 * prepared its showData before this card is built, because this card's prepareData does nothing.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.pop.checker.BasePopChecker;

public class WrapperPopCard extends BasePopupCard {
    BasePopupCard wrappedCard;

    public WrapperPopCard(Context context, BasePopupCard card) {
        super(context);
        this.wrappedCard = card;
    }

    @Override
    public void onClick() {
        super.onClick();
        wrappedCard.onClick();
    }

    @Override
    public String getPopKey() {
        return wrappedCard.getPopKey();
    }

    @Override
    void bindViews() {
        super.bindViews();
        secondaryButton = (Button) rootView.findViewById(R.id.pop_button);
        primaryButton = secondaryButton;
        // The action-area and close fields are pointed at this layout's views, so the base class's
        // handling of those fields acts on the wrapper's layout.
        actionView = rootView.findViewById(R.id.action_area);
        closeView = rootView.findViewById(R.id.cancel_button);

        secondaryButton.setText(wrappedCard.showData.buttonText);
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        icon.setImageResource(wrappedCard.showData.iconRes);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(wrappedCard.showData.title);
        if (getPopKey() == BasePopChecker.PopPrefKeys.rescan) {
            ImageView rescanImage = (ImageView) rootView.findViewById(R.id.rescan_image);
            rescanImage.setImageResource(R.drawable.rescan_bottom);
        }
        TextView appName = (TextView) rootView.findViewById(R.id.app_name);
        // The subtitle appears as the app name here, while DetailWrapperPopCard shows the subtitle
        // as its title.
        appName.setText(wrappedCard.showData.subTitle);
    }

    @Override
    public void prepareData() {
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        wrappedCard.onDismiss();
    }

    @Override
    void inflateLayout() {
        super.inflateLayout();
        rootView = LayoutInflater.from(context).inflate(R.layout.i_pop_card, null);
    }

    @Override
    public View buildView() {
        super.buildView();
        return rootView;
    }
}
