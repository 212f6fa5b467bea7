/*
 * Base activity that keeps a theme hook, an event-bus registration and a home-key receiver in step
 * with the activity lifecycle, and can reserve room for the status bar. onResume calls
 * onThemeSettings, registers the receiver for ACTION_CLOSE_SYSTEM_DIALOGS, and registers with
 * EventBusManager if not yet registered; onPause undoes both. Theme events delivered to
 * onEventMainThread also call onThemeSettings, which subclasses override.
 */
package com.lorvono.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbelix.sty.constant.protoConstants;
import com.valbelix.sty.entity.AppEntity;
import com.cm.clnlib.LibConstants;
import com.cm.clnlib.push.PushConstants;

import app.core.CleanerApp;

/**
 * Themed base activity.
 */
public abstract class ThemedBaseActivity extends CommonBaseActivity {

    protected View statusBarView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBusBinder.bind(this);
    }

    /**
     * Delivered by the event bus on the main thread while registered; it re-applies the theme.
     */
    public void onEventMainThread(AppEntity.ThemeSettingsEntity msg) {
        onThemeSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only unregisters what onResume registered, so a registration made elsewhere is left in
        // place.
        if (registerByTheme) {
            EventBusManager.getInstance().unregister(this);
            registerByTheme = false;
        }

        // Pairs with the registration in onResume: each resume registers the receiver once and
        // each pause unregisters it once.
        unregisterReceiver(homeListenerReceiver);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Routes the layout id through the View overload, so the status-bar wrapping below applies
        // to both.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Before KitKat, or when a toolbar is used, the view is set as it is.
        if (isHaveToolbar() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            super.setContentView(view);
        } else {
            // create ContentView
            LinearLayout parent = new LinearLayout(this);
            parent.setOrientation(LinearLayout.VERTICAL);
            {
                // A strip the height of the status bar, in the toolbar top color, sits above the
                // content in a vertical layout.
                statusBarView = new View(this);
                statusBarView.setBackgroundColor(ColorCompat.getColor(CleanerApp.getAppContext(), R.color.merge_toolbar_top_color));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, SizeFormatter.getStatusBarHeight(this));
                parent.addView(statusBarView, params);

                parent.addView(view, LibConstants.CONTENT_LAYOUT_PARAMS);
            }
            super.setContentView(parent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        onThemeSettings();

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeListenerReceiver, filter);
        if (!EventBusManager.getInstance().isRegistered(this)) {
            EventBusManager.getInstance().register(this);
            registerByTheme = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected boolean isHaveToolbar() {
        return false;
    }

    protected void onThemeSettings() {

    }

    private BroadcastReceiver homeListenerReceiver = new BroadcastReceiver() {
        final String reasonKey = protoConstants.REASON;
        final String homeKey = protoConstants.HOME_KEY;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (!TextUtils.isEmpty(reason)) {
                    // Only a home-key reason dismisses the toast; other reasons for closing system
                    // dialogs are ignored.
                    if (reason.equals(homeKey)) {
                        MessageDispatcher.getInstance(context)
                                .dispatch(PushConstants.TipType.TOAST, PushConstants.ToastEvent.TOAST_DISMISS);
                    }
                }
            }
        }
    };

    protected void restart() {
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);

        Intent intent = new Intent(this, this.getClass());
        // Calling overridePendingTransition(0, 0) after finish removes the closing animation
        // before the same activity class is started again.
        finish();
        overridePendingTransition(0, 0);

        startActivity(intent);
    }

    /**
     * True only while this class holds the event-bus registration it made in onResume.
     */
    protected boolean registerByTheme;
}
