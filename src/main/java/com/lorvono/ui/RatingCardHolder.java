/*
 * Rating card view: bind wires up five star images and an action button. Tapping a star lights it
 * and the stars before it, and the button, debounced to one second, records that scoring is done
 * and opens an app. The star count chosen is not stored; only the images change.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valbelix.sty.constant.Constant;

import app.core.CleanerApp;

public class RatingCardHolder extends BaseCard<RatingCard> implements View.OnClickListener {
    public RatingCardHolder(Context context, RatingCard data) {
        super(context, data);
    }

    private ImageView star1, star2, star3, star4, star5;
    private long lastClickTime;
    /**
     * Lights stars 1 through num and darkens the rest; star 1 is always lit, so num 3 shows three
     * light stars and two dark ones.
     */
    private void updateStars(int num) {
        star1.setImageResource(R.drawable.ic_star_light);
        star2.setImageResource(num >= 2 ? R.drawable.ic_star_light : R.drawable.ic_star_dark);
        star3.setImageResource(num >= 3 ? R.drawable.ic_star_light : R.drawable.ic_star_dark);
        star4.setImageResource(num >= 4 ? R.drawable.ic_star_light : R.drawable.ic_star_dark);
        star5.setImageResource(num >= 5 ? R.drawable.ic_star_light : R.drawable.ic_star_dark);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    public void onClick(View v) {
        // Maps each star id to its position; clicks from any other view fall through and change
        // nothing.
        switch (v.getId()) {
            case R.id.star1:
                updateStars(1);
                break;
            case R.id.star2:
                updateStars(2);
                break;
            case R.id.star3:
                updateStars(3);
                break;
            case R.id.star4:
                updateStars(4);
                break;
            case R.id.star5:
                updateStars(5);
                break;
        }
    }

    @Override
    protected void onActionDone() {
        // The flag is written before the app is opened, so it is already stored if opening the app
        // throws.
        PrefUtils3.putBoolean(CleanerApp.getAppContext(), Constant.Pref.IS_ALREADY_SCORE, true);
        CleanNavigator.openApp(context, "com.example.cleaner");
    }

    @Override
    protected void inflateView(ViewGroup parent) {
        rootView = inflater.inflate(R.layout.cherry_card_rating, parent, false);

    }

    @Override
    public void bind() {
        super.bind();
        // The star fields are filled only here, so updateStars and onClick depend on bind having
        // run first.
        star1 = (ImageView) rootView.findViewById(R.id.star1);
        star2 = (ImageView) rootView.findViewById(R.id.star2);
        star3 = (ImageView) rootView.findViewById(R.id.star3);
        star4 = (ImageView) rootView.findViewById(R.id.star4);
        star5 = (ImageView) rootView.findViewById(R.id.star5);

        rootView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted one are ignored; lastClickTime starts
                // at 0, so the first tap always passes.
                if (System.currentTimeMillis() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                onActionDone();
            }
        });

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }
}
