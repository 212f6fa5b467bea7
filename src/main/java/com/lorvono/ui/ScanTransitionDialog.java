/*
 * A full-screen transition shown around a scan or clean. It fades in status text and plays a
 * Lottie animation, then slides the placeholder away and shows a full-screen ad, closing itself
 * when the ad errors, is closed or is clicked, or when none loads in time. Control runs through a
 * Handler: show posts progressRunnable after 500ms, which starts the Lottie animation. Past 70% of
 * that animation, playExitAnimation runs, and its end posts adRunnable, which queues
 * finishRunnable two seconds out and asks AdManager to show the ad. dismiss clears all pending
 * callbacks before closing, then notifies dismissListener.
 */
package com.lorvono.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.cm.clnlib.config.jsonbean.AppConfigBean;

public class ScanTransitionDialog extends Dialog {

    private boolean progressAvailable;

    private Activity activity = null;
    private TextView primaryText = null;
    private TextView secondaryText = null;
    private LottieAnimationView lottieView = null;
    private View contentView;
    private View resultView = null;
    private View placeholderView = null;
    private View scanView = null;
    private String title;
    /**
     * This is the total time the page is configured to show. initViews raises it to at least
     * 1500ms.
     */
    private long pageShowTime;
    DismissListener dismissListener;
    private View backButton;
    private Toolbar toolbar;
    private TextView titleView;
    private AppEntity.ProcessType type;

    /**
     * Assigned to the "light" view inside the ad container once an ad loads.
     */
    View lightView;


    /**
     * The gravity and the bottom-to-top animation style are set before show, so the dialog slides
     * up from the bottom.
     */
    public ScanTransitionDialog(Activity activity, AppEntity.ProcessType type, String title) {
        super(activity, R.style.dialog_fullscreen);
        this.activity = activity;
        this.title = title;
        this.type = type;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_to_top);
    }

    private void initViews(View view) {
        AppConfigBean.TransitionPageConfig config = AppConfig.getConfig(activity).getTransitionPageConfig();
        progressAvailable = config.isProgressAvailable();
        // Show times under 1500ms are raised to 1500ms, so t below is never negative.
        if(config.getPageShowTime()>=1500L) {
            pageShowTime = config.getPageShowTime();
        }else {
            pageShowTime = 1500;
        }
        // speed is the progress added per handler message and delay is the gap between messages in
        // ms. With no time beyond 1500ms, the defaults of 2 per 20ms apply. Otherwise delay is 10,
        // step is 30/10 = 3 and speed is 100*10*3/t. For example, a 3000ms config gives t = 1500
        // and speed 2.
        float t = pageShowTime - 1500;
        if(t<=0) {
            speed= 2f;
            delay = 20;
        }else {
            delay = 10;
            int step = 30 / delay;
            step = step < 1 ? 1 : step;
            speed = (100 * delay * step) / t;
        }


        if(speed<0) {
            speed= 2f;
            delay = 20;
        }

        primaryText = (TextView) view.findViewById(R.id.cardType);
        secondaryText = (TextView)view.findViewById(R.id.cardTitile);
        lottieView = (LottieAnimationView) view.findViewById(R.id.lottieAnim);
        // Stops any playback the layout may have started, so the animation begins only when
        // progressRunnable calls startProgressAnimation.
        lottieView.cancelAnimation();
        resultView = (View) view.findViewById(R.id.cardResult);
        placeholderView = (View) view.findViewById(R.id.placeHolder);
        scanView = (View) view.findViewById(R.id.scanBoxPanel);
        titleView = (TextView) view.findViewById(R.id.title_view);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        backButton = view.findViewById(R.id.back_btn);
        if(titleView!=null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if(toolbar!=null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss removes the pending callbacks, so the progress, ad or finish
                    // runnables cannot fire after close.
                    dismiss();
                }
            });
        }

        if(backButton!=null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        // BATTERY, CLEAN, CPU_COOLER and the default case put a non-empty title in the primary
        // text. The three scan types show the initial scan status there instead and move the title
        // to the secondary line, unless it equals that status ignoring case.
        switch (type) {
            case BATTERY:
                if(!TextUtils.isEmpty(title)) {
                    primaryText.setText(title);
                }
                break;
            case CLEAN:
                if (!TextUtils.isEmpty(title)) {
                    primaryText.setText(title);
                }
                break;
            case PRIVACY_CLEAN:
            case SECURITY_SCAN:
            case DEEP_SCAN:
                String startTitle = activity.getResources().getString(R.string.scan_status_initial);
                primaryText.setText(startTitle);
                if(!TextUtils.isEmpty(title) && !startTitle.equalsIgnoreCase(title)) {
                    secondaryText.setText(title);
                    secondaryText.setAlpha(0f);
                    secondaryText.setVisibility(View.VISIBLE);
                }
                break;

            case CPU_COOLER:
                if (!TextUtils.isEmpty(title)) {
                    primaryText.setText(title);
                }
                break;
            default:
                if (!TextUtils.isEmpty(title)) {
                    primaryText.setText(title);
                }
                break;
        }



        // Both lines start at alpha 0. The animator runs them from 0 to 1 over 700ms and starts
        // after a 1000ms delay.
        primaryText.setAlpha(0f);
        secondaryText.setAlpha(0f);
        ValueAnimator anim = AnimatorUtils.createAnimator(700L, new float[]{0.0f, 1.0f}, new View[]{primaryText, secondaryText});
        anim.setStartDelay(1000);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }





    /**
     * Makes the exit run only once, because update callbacks can still arrive after
     * cancelAnimation. The flag is set before playExitAnimation so a late update cannot start it
     * again.
     */
    boolean animationDone;
    private void startProgressAnimation() {
        // Starts loading the result-card ad while the scan animation plays.
        AdManager.getInstance().loadAdForSlot(Constant.AD_SLOT_NAME.SLOT_RESULT_ONE, R.layout.external_ad_card_normal, null);
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                AnalyticsTracker.getInstance().trackScanStart();
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        lottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Cuts the Lottie animation once it passes 70% of its run and hands over to the
                // slide-out.
                if(animation.getAnimatedFraction() > 0.7f && !animationDone){
                    lottieView.cancelAnimation();
                    animationDone = true;
                    playExitAnimation();
                }
            }
        });
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieView.setScale(1.5f);
        lottieView.playAnimation();
    }

    /**
     * Handler callbacks are cleared first so no queued runnable acts on a closed dialog. The
     * listener is told only after the window is gone.
     */
    @Override
    public void dismiss() {
        stopHandler();
        super.dismiss();
        if(this.dismissListener!=null){
            this.dismissListener.onDismiss();
        }
    }

   public void stopHandler() {
       // Passing null removes every pending message and runnable on this handler, including the
       // progress, ad and finish runnables.
       handler.removeCallbacksAndMessages(null);
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(activity).inflate(R.layout.activity_scan_transition, null);
        this.setContentView(contentView);
        initViews(contentView);
        // preload ad
        AdManager.getInstance().preloadAd(Constant.AD_SLOT_NAME.SLOT_RESULT_Full_SCREEN, R.layout.external_ad_card_full, null);
    }

    @Override
    public void show() {
        super.show();
        // The 500ms delay lets the window open before the animation starts.
        handler.postDelayed(progressRunnable, 500);
    }

    private float progress = 0.0F;
    float speed = 2f;
    int delay = 10;
    final int interval = 10;

    /**
     * The Handler has no Looper argument, so it binds to the thread that creates the dialog. That
     * thread must have a Looper, and because the runnables touch views it must be the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each what=0 message adds speed to progress and sends itself again after
                    // delay ms, and delay drops to 0 once progress reaches 100. With speed 2,
                    // progress hits 100 after 50 messages, two zero-delay steps reach 104, and the
                    // next message posts adRunnable because 104 > 102.
                    if (progress > speed +100) {
                        handler.post(adRunnable);
                    } else {
                        progress += speed;
                        if(progress>=100) {
                            delay = 0;
                        }
                        handler.sendEmptyMessageDelayed(0, delay);
                    }
                    break;
            }
        }
    };

    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            // finishRunnable is queued first as a two-second timeout, so the dialog closes itself
            // if no ad arrives by then.
            handler.postDelayed(finishRunnable, 2000);
            final ViewGroup adContainer = (ViewGroup) findViewById(R.id.adContainer);
            // The ad size in dp is the screen width less 50, with height at a 380:330 ratio. A
            // 360dp-wide screen gives 310 by 356.
            int adWidth = DensityUtils.pxToDp(DensityUtils.getScreenWidth()) - 50; // padding
            int adHeight = adWidth *380 / 330;
            AdManager.getInstance().showAd(Constant.AD_SLOT_NAME.SLOT_RESULT_Full_SCREEN, adContainer, R.layout.external_ad_card_full, adWidth, adHeight, new AdListener<AdResult>() {
                @Override
                public void onAdLoaded(AdResult result) {
                    // A loaded ad cancels the timeout and any queued progress start, and swaps the
                    // placeholder for the scan panel. The dialog then stays open until the ad is
                    // closed or clicked.
                    if (result != null) {
                        handler.removeCallbacks(progressRunnable);
                        handler.removeCallbacks(finishRunnable);
                        placeholderView.setVisibility(View.GONE);
                        scanView.setVisibility(View.VISIBLE);
                        lightView = (View) adContainer.findViewById(R.id.light);
                    }
                }

                @Override
                public void onAdError(AdResult result, int errorCode, String errorMessage, Object payload) {
                    // An error, a close or a click all end the dialog through dismiss, which also
                    // clears the handler.
                    dismiss();
                    super.onAdError(result, errorCode, errorMessage, payload);
                }

                @Override
                public void onAdClosed(AdResult result) {
                    dismiss();
                    super.onAdClosed(result);
                }

                @Override
                public void onAdClicked(AdResult result) {
                    super.onAdClicked(result);
                    dismiss();
                }
            }, true);
        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            startProgressAnimation();
        }
    };

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };


    /**
     * Slides the placeholder up by its own height while fading it out over 600ms, and fill-after
     * holds that end state. Setting alpha to 0 at the end keeps it hidden after the animation
     * ends, and then adRunnable is posted.
     */
    void playExitAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setFillEnabled(true);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setDuration(600);
        alphaAnim.setFillAfter(true);
        alphaAnim.setFillEnabled(true);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnim);
        set.addAnimation(animation);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                placeholderView.setAlpha(0f);
                handler.post(adRunnable);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        placeholderView.startAnimation(set);

    }

    ScanTransform scanTransform = TransformFactory.create("scantransform");


}
