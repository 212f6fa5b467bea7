/*
 * Gates the first launch behind an agreement overlay. onCreate creates the AgreementManager before
 * super.onCreate, inflates the layout, requests INTERNET if PermissionUtils reports it missing,
 * and then reads IS_FIRST_LAUNCH. On a first launch it saves today's date and shows the overlay
 * with two checkboxes. Otherwise it logs a skip event, starts MainActivity and finishes itself one
 * second later. Tapping agree records option B, stores IS_FIRST_LAUNCH as false and calls
 * agreementManager.proceed.
 */
package app.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.lorvono.ui.ThemedBaseActivity;
import com.lorvono.ui.AgreementManager;
import com.lorvono.ui.StartPageView;
import com.lorvono.ui.PrefKeys;
import com.lorvono.ui.StatsManager;
import com.lorvono.ui.PrefUtils3;
import com.lorvono.ui.PermissionUtils;
import com.lorvono.ui.PermissionRequester;

import app.ui.main.home.MainActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WelcomeActivity extends ThemedBaseActivity implements StartPageView {

    private final String tag = "StartPageActivity";

    private boolean isFirstLaunch = false;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private RelativeLayout rootLayout;
    private TextView agreeButton;
    private TextView agreementText;
    private ImageView checkBoxA, checkBoxB;
    /**
     * Both boxes start checked. A controls whether the agree button is clickable; B only decides
     * the value recorded on agree.
     */
    private boolean isCheckedA = true;
    private boolean isCheckedB = true;
    private AgreementManager agreementManager;

    @Override
    protected boolean isHaveToolbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        agreementManager = new AgreementManager(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        agreementManager.init();


        if (!PermissionUtils.hasInternetPermission(this)) {
            PermissionRequester.request(this, new String[]{android.Manifest.permission.INTERNET}, 1);
        }
        checkFirstLaunch();
    }

    /**
     * Empty: the permission result is not used, and checkFirstLaunch has already run without
     * waiting for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void checkFirstLaunch() {
        // Defaults to true, so a fresh install counts as a first launch. The flag turns false only
        // on the agree tap, so leaving without agreeing shows the overlay again next time and
        // saves the date again.
        isFirstLaunch = PrefUtils3.getBoolean(this, Constant.Pref.IS_FIRST_LAUNCH, true);
        if (isFirstLaunch) {
            agreementManager.saveFirstLaunchDate(this, dateFormat.format(new Date()));
            initViews();
        } else {
            StatsManager.getInstance().track(PrefKeys.ItemKeys.agreementSkipped);
            openMain();
        }
    }

    private void initViews() {
        StatsManager.getInstance().track(PrefKeys.ItemKeys.agreementShown);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_start);

        agreeButton = (TextView) findViewById(R.id.tv_agree);
        agreementText = (TextView) findViewById(R.id.tv_agreement);
        checkBoxA = (ImageView) findViewById(R.id.iv_check_a);
        checkBoxB = (ImageView) findViewById(R.id.iv_check_b);

        rootLayout.setVisibility(View.VISIBLE);

        // Option B is first recorded as 0 and unchecked even though isCheckedB starts true. The
        // agree tap overwrites both from isCheckedB.
        StatsManager.getInstance().track(PrefKeys.ItemKeys.agreementOptionB, 0);
        agreementManager.setOptionChecked(false);
        bindListeners();

        agreementText.setText(agreementManager.buildAgreementText(getString(R.string.agreement_text), R.color
                .agreement_protocols, this));
        // Lets links in the styled agreement text react to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindListeners() {
        // Swallow touches so the views underneath stay inactive
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With box B checked (its default), the agree tap logs 1 and sets the option on.
                // Unchecked, it logs 0 and sets it off.
                if (isCheckedB) {
                    StatsManager.getInstance().track(PrefKeys.ItemKeys.agreementOptionB, 1);
                    agreementManager.setOptionChecked(true);
                } else {
                    StatsManager.getInstance().track(PrefKeys.ItemKeys.agreementOptionB, 0);
                    agreementManager.setOptionChecked(false);
                }
                PrefUtils3.putBoolean(WelcomeActivity.this, Constant.Pref
                        .IS_FIRST_LAUNCH, false);
                agreementManager.proceed();
            }
        });

        checkBoxA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is chosen from the state before the flip. Unchecking A shows the
                // normal box and a gray button that no longer reacts; checking it again restores
                // the hover box, the blue button and clicks.
                if (!isCheckedA) {
                    checkBoxA.setImageResource(R.drawable.agreement_checkbox_hover);
                    agreeButton.setBackgroundResource(R.drawable.button_blue);
                } else {
                    checkBoxA.setImageResource(R.drawable.agreement_checkbox_normal);
                    agreeButton.setBackgroundResource(R.drawable.button_gray);
                }

                isCheckedA = !isCheckedA;
                agreeButton.setClickable(isCheckedA);
            }
        });

        checkBoxB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // B only swaps its image and flag; the flag is read when agree is tapped.
                if (!isCheckedB) {
                    checkBoxB.setImageResource(R.drawable.agreement_checkbox_hover);
                } else {
                    checkBoxB.setImageResource(R.drawable.agreement_checkbox_normal);
                }
                isCheckedB = !isCheckedB;
            }
        });
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constant.Pref.IS_FIRST_LAUNCH, false);
        startActivity(intent);
        // The activity closes 1000 ms after MainActivity is started, through finishRunnable on the
        // main-thread handler.
        handler.postDelayed(finishRunnable, 1000);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            WelcomeActivity.this.finish();
        }
    };
}
