/*
 * A full-screen rating prompt with five stars and rate, feedback and later buttons. show paints
 * the stars for the stored score, sizes the window and logs the display. Star taps change the
 * score, and the rate button opens the store page and logs that score. Every way out goes through
 * dismiss, which records the prompt time in preferences and logs an action code.
 */
package com.lorvono.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbelix.sty.constant.Constant;

import app.core.CleanerApp;

import app.feedback.FeedbackActivity;

public class RatingDialog extends Dialog implements View.OnClickListener{

    private View rateButton;
    private View feedbackButton;
    private LinearLayout starsLayout;

    private ImageView laterButton;

    private ImageView star5;
    private ImageView star3;
    private ImageView star2;

    private ImageView star4;

    private ImageView star1;

    private Context context;
    private Window window;

    public RatingDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        // Outside touches are turned off here, but onCreate turns them back on and makes the
        // dialog cancelable, so the onCreate settings win once the dialog is created.
        setCanceledOnTouchOutside(false);
    }


    /**
     * These are the drawable ids for the unlit and lit star. They stay 0 until initViews sets
     * them, so updateStars must not run before onCreate.
     */
    private int emptyStarRes = 0;
    private int filledStarRes = 0;

    private void initViews(View root) {

        star1 = (ImageView) root.findViewById(R.id.star1);
        star2 = (ImageView) root.findViewById(R.id.star2);
        star3 = (ImageView) root.findViewById(R.id.star3);
        star4 = (ImageView) root.findViewById(R.id.star4);
        star5 = (ImageView) root.findViewById(R.id.star5);

        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

        laterButton = (ImageView) root.findViewById(R.id.button_later);

        feedbackButton = root.findViewById(R.id.button_feedback);
        rateButton = root.findViewById(R.id.button_rate);

        starsLayout = (LinearLayout) root.findViewById(R.id.rate_layout);

        feedbackButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        emptyStarRes = R.drawable.t_star;
        filledStarRes = R.drawable.t_star_light;

        // The star row is the screen width less 80dp, with the height kept at a 152:572 ratio. On
        // a 1080px screen at density 3 that gives 840px wide and 840*152/572 = 223px high.
        int margin = DensityUtils.dpToPx(80f);
        int  dialogWidth = DensityUtils.getScreenWidth() - margin;
        int dialogHeight = dialogWidth * 152 / 572;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dialogWidth,dialogHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        starsLayout.setLayoutParams(lp);
    }

    /**
     * The first star is always lit, so any rate below 2, including 0 or a negative value, shows
     * one star. The rate is stored as score even when it is out of range. For example, rate 3
     * lights stars one to three.
     */
    private void updateStars(int rate) {
        this.score = rate;
        star1.setImageResource(filledStarRes);
        star2.setImageResource(rate >= 2 ? filledStarRes : emptyStarRes);
        star3.setImageResource(rate >= 3 ? filledStarRes : emptyStarRes);
        star4.setImageResource(rate >= 4 ? filledStarRes : emptyStarRes);
        star5.setImageResource(rate >= 5 ? filledStarRes : emptyStarRes);
    }

    /**
     * The feedback, rate and later buttons all end here. So the prompt time is saved and action
     * code "0" is logged on top of any code the click already logged.
     */
    @Override
    public void dismiss() {
        PrefUtils3.putLong(context, Constant.Pref.SCORE_TIME, System.currentTimeMillis());
        Analytics.logRateAction("0");
        super.dismiss();
    }

    /**
     * The score starts at 5, so all stars are lit on show unless setScore is called before show.
     */
    private int score = 5;
    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_feedback:
                PrefUtils3.putLong(context, Constant.Pref.SCORE_TIME, System.currentTimeMillis());
                Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
                context.startActivity(feedbackIntent);
                Analytics.logRateAction("1");
                dismiss();
                break;

            case R.id.button_rate:
                // Marks the user as having rated before opening the store page. The logged value
                // is the current score, for example "3" after the third star is tapped.
                PrefUtils3.putBoolean(context, Constant.Pref.IS_ALREADY_SCORE, true);
                CleanNavigator.openStorePage(context, "com.example.super.cleaner");
                Analytics.logRateAction(""+score);
                dismiss();
                break;

            case R.id.button_later:
                Analytics.logRateAction("2");
                dismiss();
                break;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        View content = LayoutInflater.from(context).inflate(R.layout.activity_rating, null);
        this.setContentView(content);
        initViews(content);
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show, once the window is showing. The
        // width is the screen less 40dp, and ColorDrawable(0) gives a transparent background so
        // only the layout's own shapes show.
        super.show();
        updateStars(score);
        android.view.WindowManager.LayoutParams lp =window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(40f);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
        Analytics.logRateShow();
        EventTracker.getInstance(CleanerApp.getAppContext()).reportShow();

    }
}
