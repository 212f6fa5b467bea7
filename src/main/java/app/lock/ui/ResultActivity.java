/*
 * Moves the app lock through three states: setup when no lock is enabled, the unlock screen when
 * one is enabled but this instance is still locked, and the app list once unlocked. unlocked and
 * unlockRequestedAt survive recreation through the instance state, so a rotation neither asks
 * again nor opens a second unlock screen. Setup runs pattern or PIN, then passwordSet, then
 * PasswordQuestionActivity. An unlock through LockSettingActivity counts only if the stored last
 * unlock time is not older than the request. The list loads once on a worker thread, and each
 * switch writes LockedApps, then refreshes AppLockWatcher and the permission row.
 */
package app.lock.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvono.ui.ActivityRouter;
import com.lorvono.ui.AppLockWatcher;
import com.lorvono.ui.BaseLockActivity;
import com.lorvono.ui.Constants;
import com.lorvono.ui.FingerprintSettings;
import com.lorvono.ui.IconCache;
import com.lorvono.ui.LockedApps;
import com.lorvono.ui.TaskExecutor;
import com.msg.lck.utils.PreferenceSettingUtils;
import com.msg.lck.viewimp.view.PatternLocker;
import com.msg.lck.viewimp.view.PinLocker;
import com.valbelix.sty.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.lock.LockSettingActivity;
import app.lock2.PasswordQuestionActivity;

/**
 * The app lock (side menu, home tip, result cards; with Constants.modeKey 1 the album apps). On
 * first use the user sets a pattern or PIN, then the security question; afterwards the screen
 * opens behind the unlock screen. It lists the apps, each with its lock switch, plus the
 * fingerprint switch and the permissions locking needs.
 */
public class ResultActivity extends BaseLockActivity {
    /**
     * Request codes that let onActivityResult tell the unlock screen's result from the security
     * question's.
     */
    static final int REQUEST_UNLOCK = 1;
    static final int REQUEST_QUESTION = 2;
    private static final String STATE_UNLOCKED = "unlocked";
    private static final String STATE_UNLOCK_REQUESTED = "unlock_requested";

    private boolean album;
    /**
     * True once this instance may show the list; onResume refreshes only then, and the saved state
     * keeps it.
     */
    private boolean unlocked;
    /**
     * When the last unlock was requested, or 0 if none; an unlock counts only if it was recorded
     * at or after this time.
     */
    private long unlockRequestedAt;
    private Toolbar toolbar;
    private View setupLayout;
    private View appsLayout;
    private TextView setupHint;
    private PatternLocker setupPattern;
    private PinLocker setupPin;
    private View permissionRow;
    private final List<LockApp> apps = new ArrayList<>();
    private AppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_main);
        // Only mode 1 selects the album title and image-viewer query; a missing or other value
        // gives the normal list.
        album = getIntent().getShortExtra(Constants.modeKey, (short) 0) == 1;
        toolbar = (Toolbar) findViewById(R.id.applock_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupLayout = findViewById(R.id.applock_setup_layout);
        appsLayout = findViewById(R.id.applock_apps_layout);
        setupHint = (TextView) findViewById(R.id.applock_setup_hint);
        setupPattern = (PatternLocker) findViewById(R.id.applock_setup_pattern);
        setupPin = (PinLocker) findViewById(R.id.applock_setup_pin);
        permissionRow = findViewById(R.id.applock_permission_row);
        ActivityRouter.getInstance().onAppEnter();

        if (savedInstanceState != null) {
            unlocked = savedInstanceState.getBoolean(STATE_UNLOCKED);
            unlockRequestedAt = savedInstanceState.getLong(STATE_UNLOCK_REQUESTED);
        }
        // The checks run in order: with no lock enabled, setup wins over any restored state. A
        // restored unlocked instance shows the list. Otherwise unlock is requested, except when a
        // restored instance already has a request pending (unlockRequestedAt not 0), whose result
        // arrives in onActivityResult.
        if (!PreferenceSettingUtils.getInstance().isAppLockEnabled()) {
            showSetup();
        } else if (unlocked) {
            showApps();
        } else if (savedInstanceState == null || unlockRequestedAt == 0) {
            requestUnlock();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_UNLOCKED, unlocked);
        outState.putLong(STATE_UNLOCK_REQUESTED, unlockRequestedAt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions may have changed in the settings screens openMissingPermission opened, so
        // the row and watcher are refreshed on every return.
        if (unlocked) {
            refreshPermissionRow();
            AppLockWatcher.getInstance().update(this);
        }
    }

    /** Opens the unlock screen; this screen shows its list only after an unlock recorded since. */
    void requestUnlock() {
        // Stamped before the unlock screen starts, so an unlock made there always has a time at or
        // after it.
        unlockRequestedAt = System.currentTimeMillis();
        Intent intent = new Intent(this, LockSettingActivity.class);
        intent.putExtra(Constants.EXTRA_MODE, 1);
        startActivityForResult(intent, REQUEST_UNLOCK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNLOCK) {
            // The result code is ignored; only the time decides. With a request at 1000, an unlock
            // recorded at 1500 shows the list, while a last unlock at 900 means none happened
            // since, and the screen closes.
            if (PreferenceSettingUtils.getInstance().getLastUnlockTime() >= unlockRequestedAt) {
                showApps();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_QUESTION) {
            // The list opens whatever the question screen returned; the password was stored before
            // that screen opened.
            showApps();
        }
    }

    /** First use: choose pattern or PIN and enter it twice. */
    void showSetup() {
        toolbar.setTitle(R.string.applock_setup_title);
        setupLayout.setVisibility(View.VISIBLE);
        appsLayout.setVisibility(View.GONE);
        // The type buttons switch between the two entry views, and pattern is preselected.
        findViewById(R.id.applock_type_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePattern();
            }
        });
        findViewById(R.id.applock_type_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePin();
            }
        });
        choosePattern();
    }

    void choosePattern() {
        // Each choice gives the base class the view, hint and passwordSet. It hides the other view
        // and mirrors the choice in the buttons' selected state.
        setNewPattern(setupPattern, setupHint, passwordSet);
        setupPattern.setVisibility(View.VISIBLE);
        setupPin.setVisibility(View.GONE);
        findViewById(R.id.applock_type_pattern).setSelected(true);
        findViewById(R.id.applock_type_pin).setSelected(false);
    }

    void choosePin() {
        setNewPin(setupPin, setupHint, passwordSet);
        setupPin.setVisibility(View.VISIBLE);
        setupPattern.setVisibility(View.GONE);
        findViewById(R.id.applock_type_pin).setSelected(true);
        findViewById(R.id.applock_type_pattern).setSelected(false);
    }

    /** The password is stored; next comes the security question. */
    private final Runnable passwordSet = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(ResultActivity.this, R.string.applock_password_set, Toast.LENGTH_SHORT).show();
            // Set before the question screen opens, so saved state and onResume treat this
            // instance as unlocked. The user is not sent to the unlock screen right after creating
            // the password.
            unlocked = true;
            Intent intent = new Intent(ResultActivity.this, PasswordQuestionActivity.class);
            intent.putExtra(Constants.EXTRA_QUESTION_TYPE, PasswordQuestionActivity.QUESTION_TYPE.SET.ordinal());
            startActivityForResult(intent, REQUEST_QUESTION);
        }
    };

    /** The list of apps to lock. */
    void showApps() {
        // Reached from onCreate and from both results, so unlocked is set here for every path.
        unlocked = true;
        toolbar.setTitle(album ? R.string.applock_album_title : R.string.applock_title);
        setupLayout.setVisibility(View.GONE);
        appsLayout.setVisibility(View.VISIBLE);

        SwitchCompat fingerprintSwitch = (SwitchCompat) findViewById(R.id.applock_fingerprint_switch);
        if (FingerprintSettings.getInstance().isAvailable()) {
            findViewById(R.id.applock_fingerprint_row).setVisibility(View.VISIBLE);
            // The checked state is set before the listener is attached, so showing the stored
            // value does not write it back.
            fingerprintSwitch.setChecked(FingerprintSettings.getInstance().isEnabled());
            fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    FingerprintSettings.getInstance().setEnabled(isChecked);
                }
            });
        } else {
            findViewById(R.id.applock_fingerprint_row).setVisibility(View.GONE);
        }
        findViewById(R.id.applock_permission_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMissingPermission();
            }
        });
        refreshPermissionRow();

        // The list is built and loaded only on the first call. Later calls only refresh the
        // switches, the permission row and the watcher, without reloading.
        if (adapter == null) {
            adapter = new AppsAdapter();
            ((ListView) findViewById(R.id.applock_app_list)).setAdapter(adapter);
            loadApps();
        }
        AppLockWatcher.getInstance().update(this);
    }

    private void loadApps() {
        findViewById(R.id.applock_loading).setVisibility(View.VISIBLE);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<LockApp> loaded = queryApps();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load that finishes after the screen began closing is dropped. apps
                        // changes only on the UI thread, where the adapter reads it.
                        if (isFinishing()) {
                            return;
                        }
                        apps.clear();
                        apps.addAll(loaded);
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.applock_loading).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /** The apps with a launcher icon (album: the apps that open photos), locked ones first, then by name. */
    List<LockApp> queryApps() {
        PackageManager pm = getPackageManager();
        // The set drops packages with several matching activities while keeping query order.
        Set<String> packages = new LinkedHashSet<>();
        if (album) {
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(Uri.parse("content://media/external/images/media"), "image/*");
            for (ResolveInfo ri : pm.queryIntentActivities(view, 0)) {
                packages.add(ri.activityInfo.packageName);
            }
        }
        // Falls back to launcher apps when album mode is off or no app handles viewing images.
        if (packages.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
                packages.add(ri.activityInfo.packageName);
            }
        }
        // This app is never listed, so it cannot lock itself.
        packages.remove(getPackageName());
        Set<String> locked = LockedApps.get(this);
        List<LockApp> list = new ArrayList<>();
        for (String pkg : packages) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                // Locked state comes from one read of the set. A package removed since the query
                // throws and is left out.
                list.add(new LockApp(pkg, info.loadLabel(pm).toString(), locked.contains(pkg)));
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled meanwhile
            }
        }
        // Locked apps come first, then labels ignoring case: a locked "Zoo" precedes an unlocked
        // "apps", and "apps" precedes "Mail".
        Collections.sort(list, new Comparator<LockApp>() {
            @Override
            public int compare(LockApp a, LockApp b) {
                if (a.locked != b.locked) {
                    return a.locked ? -1 : 1;
                }
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        return list;
    }

    void setLocked(LockApp app, boolean locked) {
        // The list item is changed in place, so the row shows the new state without a reload.
        app.locked = locked;
        LockedApps.setLocked(this, app.packageName, locked);
        AppLockWatcher.getInstance().update(this);
        // Locking the first app can make the permission row appear.
        refreshPermissionRow();
    }

    /** Locking needs usage access (which app is in front) and, from Android 10, drawing over apps. */
    void refreshPermissionRow() {
        boolean missing = !AppLockWatcher.canReadForeground(this) || !canShowOverApps();
        // The row shows only when a permission is missing and at least one app is locked; with
        // nothing locked, no permission is asked for.
        permissionRow.setVisibility(missing && !LockedApps.get(this).isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean canShowOverApps() {
        // Below Android 10 the overlay right counts as present without asking the system.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(this);
    }

    void openMissingPermission() {
        Intent intent;
        // Usage access is asked for first; the overlay page opens only once usage access is there,
        // so the button leads through them one at a time.
        if (!AppLockWatcher.canReadForeground(this)) {
            intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        }
        // A device without the settings page throws ActivityNotFoundException, a RuntimeException,
        // and gets a toast instead.
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.applock_permission_text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One row of the list; locked is the only field that changes, and it follows the switch.
     */
    static class LockApp {
        final String packageName;
        final String label;
        boolean locked;

        LockApp(String packageName, String label, boolean locked) {
            this.packageName = packageName;
            this.label = label;
            this.locked = locked;
        }
    }

    class AppsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public LockApp getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as id, so ids change when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(ResultActivity.this).inflate(R.layout.applock_item_app, parent, false);
            final LockApp app = getItem(position);
            ((ImageView) view.findViewById(R.id.applock_app_icon)).setImageDrawable(iconOf(app.packageName));
            ((TextView) view.findViewById(R.id.applock_app_name)).setText(app.label);
            final SwitchCompat lockSwitch = (SwitchCompat) view.findViewById(R.id.applock_app_switch);
            // The old listener is removed before setChecked, so filling a recycled row does not
            // change the app it showed before.
            lockSwitch.setOnCheckedChangeListener(null);
            lockSwitch.setChecked(app.locked);
            lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setLocked(app, isChecked);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere in the row toggles the switch, which fires its listener and
                    // so setLocked.
                    lockSwitch.toggle();
                }
            });
            return view;
        }

        private Drawable iconOf(String packageName) {
            // Icons are cached by package in a shared map. A missing icon is loaded on the UI
            // thread, and the default icon for a missing package is not cached, so it is looked up
            // again next time.
            Drawable icon = IconCache.getInstance().getIconMap().get(packageName);
            if (icon == null) {
                try {
                    icon = getPackageManager().getApplicationIcon(packageName);
                    IconCache.getInstance().getIconMap().put(packageName, icon);
                } catch (PackageManager.NameNotFoundException e) {
                    icon = getPackageManager().getDefaultActivityIcon();
                }
            }
            return icon;
        }
    }
}
