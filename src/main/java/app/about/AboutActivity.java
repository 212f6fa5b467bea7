/*
 * Shows the app's about screen. onCreate inflates the layout and only then sets up the toolbar and
 * the views, because both look views up in that layout. The version label is filled from the
 * installed package info. The update marker shows only when AppConfig reports the market as
 * available. Taps on the two document rows and the rate row come back to onClick, which opens an
 * in-app web page, the store listing or a toast.
 */
package app.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbelix.sty.R;
import com.lorvono.ui.ThemedBaseActivity;
import com.lorvono.ui.AppConfig;
import com.lorvono.ui.CleanNavigator;

import app.core.CleanerApp;

import app.web.page.view.WebViewActivity;

/**
 * Acts as the click listener for the privacy, terms and rate views that initViews registers.
 */
public class AboutActivity extends ThemedBaseActivity implements View.OnClickListener {
    private TextView versionView;
    private TextView privacyView;
    private TextView termsView;
    private RelativeLayout rateLayout;
    private ImageView updateIcon;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about_cl);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back_ios);
    }

    private void initViews() {
        privacyView = (TextView) findViewById(R.id.about_privacy_policy);
        termsView = (TextView) findViewById(R.id.about_terms_of_service);
        rateLayout = (RelativeLayout) findViewById(R.id.about_rate);
        versionView = (TextView) findViewById(R.id.version_number);
        updateIcon = (ImageView) findViewById(R.id.new_icon);

        // If the package lookup fails, only the stack trace is logged, and the version label keeps
        // the text the layout gave it.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            versionView.setText(versionName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches set the visibility, so the marker always follows the current market check
        // and not the layout default.
        if (AppConfig.get(this).isMarketAvailable()) {
            updateIcon.setVisibility(View.VISIBLE);
        } else {
            updateIcon.setVisibility(View.GONE);
        }

        privacyView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
    }

    @Override
    protected boolean isHaveToolbar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both document rows fall through to one branch and start the web page with the same
            // url and title extras.
            case R.id.about_privacy_policy:
            case R.id.about_terms_of_service:
                Intent start = new Intent(AboutActivity.this, WebViewActivity.class);
                start.putExtra("url","https://docs.example/privacy-policy");
                start.putExtra("title",getResources().getString(R.string.setting_privacy));
                startActivity(start);
                break;
            case R.id.about_rate:

                // The market check runs again at tap time. Without a market, a long toast is shown
                // at the bottom, 30 px up, in place of the store.
                if (AppConfig.get(AboutActivity.this).isMarketAvailable()){
                    CleanNavigator.openStore(AboutActivity.this, CleanerApp.getInstance().getPackageName());
                }else{
                    Toast toast = Toast.makeText(AboutActivity.this, getResources().getString(R.string.no_google_play_tips), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, 30);
                    toast.show();
                }

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar item, the back arrow included, finishes the screen before the superclass
        // sees the item.
        finish();
        return super.onOptionsItemSelected(item);
    }

}
