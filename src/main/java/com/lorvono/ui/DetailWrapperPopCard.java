/*
 * Shows another card's prepared display data in the detail pop layout and passes clicks, dismissal
 * and the pop key on to that card, so the wrapped card keeps its own click target and preference
 * key. bindViews reads wrappedCard.showData, so the wrapped card's prepareData must have run
 * before this card is built, because this card's own prepareData does nothing. The detail block
 * under the icon appears only when detailTitle is set, as ProcessListPopCard does. Its text sizes
 * depend on which background drawable the wrapped card chose.
 */
package com.lorvono.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DetailWrapperPopCard extends BasePopupCard {
    /**
     * The card whose showData fills this layout and which receives the click and dismiss events;
     * it is held for the life of the wrapper.
     */
    BasePopupCard wrappedCard;

    public DetailWrapperPopCard(Context context, BasePopupCard card) {
        super(context);
        this.wrappedCard = card;
    }

    @Override
    public void onClick() {
        super.onClick();
        // The wrapper's base click handling runs first, then the wrapped card's own click action,
        // such as starting its target activity.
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
        // The layout has one button, so both base-class button fields point at the same view; base
        // code touching either field affects that one button.
        primaryButton = secondaryButton;
        secondaryButton.setText(wrappedCard.showData.buttonText);
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        icon.setImageResource(wrappedCard.showData.iconRes);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(wrappedCard.showData.subTitle);

        // A null or empty detailTitle hides the whole image-text block, so cards that never set
        // detailTitle show only the icon, subtitle and button.
        if (TextUtils.isEmpty(wrappedCard.showData.detailTitle)) {
            View imageTxtLay = rootView.findViewById(R.id.image_txt_lay);
            imageTxtLay.setVisibility(View.GONE);
        } else {
            View imageTxtLay = rootView.findViewById(R.id.image_txt_lay);
            imageTxtLay.setVisibility(View.VISIBLE);
            TextView imageTxtTitle = (TextView) rootView.findViewById(R.id.inside_img_title);
            imageTxtTitle.setText(wrappedCard.showData.detailTitle);
            TextView imageTxtDesc = (TextView) rootView.findViewById(R.id.inside_img_txt);
            imageTxtDesc.setText(wrappedCard.showData.detailDesc);
            // Sizes are read in pixels from dimension resources, so they follow the device
            // density; backgrounds other than these two keep the layout's default text sizes.
            if (wrappedCard.showData.iconRes == R.drawable.speedup_bg) {
                TextView insideTitle = (TextView) rootView.findViewById(R.id.inside_img_title);
                insideTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.content_des_text_size_2));
                TextView insideText = (TextView) rootView.findViewById(R.id.inside_img_txt);
                insideText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.content_des_text_size_3));
            } else if (wrappedCard.showData.iconRes == R.drawable.side_pop_bg_3) {
                TextView insideTitle = (TextView) rootView.findViewById(R.id.inside_img_title);
                insideTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.content_des_text_size_1));
                TextView insideText = (TextView) rootView.findViewById(R.id.inside_img_txt);
                insideText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.content_des_text_size_4));
            }
        }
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
        // No parent is passed when inflating, so layout params declared on the root element are
        // not applied to rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.i_popcard_detail, null);
    }

    @Override
    public View buildView() {
        super.buildView();
        return rootView;
    }
}
