/*
 * Supplies the rows of a settings screen through SettingsItemProvider. getSetItem returns
 * SettingsHelper's list, and setItemAction wires each row by its title string id: mostly as
 * switches that read and write a settings store, otherwise as click targets or text. Turning on
 * automatic scanning may need usage access; confirming that request hands the shared main-thread
 * handler, the permissionChecker runnable and request code 77 to the helper. permissionChecker
 * re-checks access every 500 ms. onActivityResult under code 77 stops the polling and rebuilds the
 * rows once access is present, and onDestroy clears the handler's queue.
 */
package app.settings2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.sty.Iface.IDialogCallBack;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.lorvono.ui.CoolerSettings;
import com.lorvono.ui.SettingsBaseActivity;
import com.lorvono.ui.SettingsHelper;
import com.lorvono.ui.SettingsItemProvider;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.UsagePermissionDialog;
import com.lorvono.ui.UpdateChecker;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.MessageDispatcher;
import com.lorvono.ui.CleanNavigator;
import com.lorvono.ui.NotificationCleanSettings;
import com.lorvono.ui.ActivityRouter;
import com.lorvono.ui.MemorySettings;
import com.lorvono.ui.GameModeSettings;
import com.lorvono.ui.CleanReportSettings;
import com.lorvono.ui.BatterySaverSettings;
import com.lorvono.ui.ChoiceDialog;
import com.lorvono.ui.WidgetSettings;

import app.core.CleanerApp;

import java.util.List;

public class SettingsActivity extends SettingsBaseActivity implements SettingsItemProvider {

    /**
     * Request code for the usage-access request. It is a final int set to a literal, which makes
     * it a constant; that is what lets onActivityResult use it as a case label.
     */
    private final int usageRequestCode = 77;
    /**
     * Singleton prefs object. The auto-clear row reads its flag from here and writes the flag back
     * on every toggle.
     */
    private PrefsHelper appPrefs = PrefsHelper.getInstance();
    private SettingsHelper settingsHelper;
    /**
     * Confirmation callback of the notification row. It is cleared whenever that row is bound, and
     * built lazily the first time its switch is turned off.
     */
    IDialogCallBack dialogCallback;

    @Override
    protected boolean isHaveToolbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that getSetItem and the click handlers never see it null,
        // even if the base class asks for rows from within its own onCreate.
        settingsHelper = new SettingsHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 77 is handled. Results for any other code are ignored here once the
        // base class has seen them.
        switch (requestCode) {
            case usageRequestCode:
                // The result code and data are not looked at; handleUsageResult checks access
                // directly instead.
                handleUsageResult(requestCode, Constant.ResultType.USEAGE);
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing permissionChecker stops the polling loop. The null-token call then drops every
        // other callback and message still queued, so nothing runs against this activity after it
        // is destroyed.
        if (handler != null) {
            handler.removeCallbacks(permissionChecker);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the screen, whatever its id; the toolbar's up button is one such
        // item.
        finish();
        return true;
    }

    @Override
    public void initContentView() {

    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.settings);
    }

    @Override
    public List<AppEntity.AppSetItem> getSetItem() {
        return settingsHelper.getSettingItems();
    }

    @Override
    public void setItemAction(LinearLayout itemLayout, AppEntity.AppSetItem item) {
        // A null layout or item leaves the row unwired, and no exception is raised.
        if (null != itemLayout && null != item) {
            // Rows are matched on their title string resource id. An id with no case here is left
            // without any behaviour.
            switch (item.mTitleId) {
                //清理通知栏
                case R.string.notification_settings:
                    // Every switch row keeps its control under the same id, iv_item_icon_layout,
                    // so the row's layout must hold a SwitchCompat there or the cast throws
                    // ClassCastException. The stored state is applied before the listener is
                    // attached, so showing it does not trigger this listener.
                    SwitchCompat lineSwitch = (SwitchCompat) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);
                    lineSwitch.setChecked(NotificationCleanSettings.isEnabled());
                    lineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener
                            () {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            NotificationCleanSettings.setEnabled(isChecked);
                        }
                    });
                    break;
                case R.string.notification_auto_clear:
                    // The switch shows ActivityRouter's enabled flag, while turning it on or off
                    // acts through ScanManager's auto scan.
                    boolean isStartNow = ActivityRouter.getInstance().isEnabled();
                    final SwitchCompat switchView = (SwitchCompat) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);
                    switchView.setChecked(isStartNow);
                    switchView.setOnCheckedChangeListener(new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Switching off does not stop scanning at once; a ChoiceDialog asks
                            // first. onNegePostive stops the auto scan, and onPostive turns the
                            // switch back on. Turning it back on calls this listener again with
                            // isChecked true. That takes the else branch below and, if usage
                            // access is ready, starts the auto scan again.
                            if (!isChecked) {
                                String title = getResources().getString(R.string
                                        .dialog_close_floating_title);
                                String selA = getResources().getString(R.string.dialog_close_content_neg);
                                String selB = getResources().getString(R.string.dialog_close_content_posi);
                                new ChoiceDialog(context,
                                        title, selA, selB, new IDialogCallBack() {
                                    @Override
                                    public void onNegePostive() {
                                        ScanManager.getInstance().stopAutoScan();
                                    }

                                    @Override
                                    public void onPostive() {
                                        switchView.setChecked(true);
                                    }
                                }).show();
                            } else {
                                // Turning on first checks usage access through SizeFormatter. The
                                // auto scan starts only when access is ready.
                                final boolean hasAccess = SizeFormatter.isUsageAccessReady(SettingsActivity.this);
                                // Without access the switch stays on but nothing starts.
                                // Cancelling the dialog leaves it in that state, and confirming
                                // only starts the permission request.
                                if (!hasAccess) {
                                    UsagePermissionDialog dialog = new UsagePermissionDialog(SettingsActivity
                                            .this);
                                    dialog.setOnCancelListener(new UsagePermissionDialog.OnCancelListener
                                            () {

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    dialog.setOnConfirmListener(new UsagePermissionDialog.OnConfirmListener
                                            () {

                                        @Override
                                        public void onConfirm() {
                                            // The handler and permissionChecker passed here are
                                            // the same ones that handleUsageResult and onDestroy
                                            // cancel. 77 is the code onActivityResult matches, so
                                            // a result under that code is routed to
                                            // handleUsageResult.
                                            settingsHelper.requestUsagePermission(handler, permissionChecker,
                                                    usageRequestCode);
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // With access already granted, the auto scan starts at once.
                                    if (isChecked) {
                                        ScanManager.getInstance().startAutoScan();
                                    } else {
                                        ScanManager.getInstance().stopAutoScan();
                                    }
                                }
                            }

                        }
                    });
                    break;
                case R.string.memory_title:
                    SwitchCompat memorySwitch = (SwitchCompat) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);
                    // Same pattern as the first switch row, backed by MemorySettings. The
                    // clean-report, widget, battery saver, game mode and cooler rows below repeat
                    // it, each with its own settings class.
                    memorySwitch.setChecked(MemorySettings.isEnabled());
                    memorySwitch.setOnCheckedChangeListener(new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            MemorySettings.setEnabled(isChecked);
                        }
                    });
                    break;
                case R.string.dialog_title:
                    SwitchCompat cleanReport = (SwitchCompat) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);
                    cleanReport.setChecked(CleanReportSettings.isEnabled());
                    cleanReport.setOnCheckedChangeListener(new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            CleanReportSettings.setEnabled(isChecked);
                        }
                    });
                    break;
                case R.string.desktop_widget_setting_title:
                    SwitchCompat widgetSetting = (SwitchCompat) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);
                    widgetSetting.setChecked(WidgetSettings.isEnabled());
                    widgetSetting.setOnCheckedChangeListener(new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            WidgetSettings.setEnabled(isChecked);
                        }
                    });
                    break;
                case R.string.battery_saver_title:
                    SwitchCompat batterySAver = (SwitchCompat) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);
                    batterySAver.setChecked(BatterySaverSettings.isEnabled());
                    batterySAver.setOnCheckedChangeListener(new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            BatterySaverSettings.setEnabled(isChecked);
                        }
                    });
                    break;
                case R.string.game_mode_title:
                    SwitchCompat gameSwitch = (SwitchCompat) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);
                    gameSwitch.setChecked(GameModeSettings.isEnabled());
                    gameSwitch.setOnCheckedChangeListener(new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            GameModeSettings.setEnabled(isChecked);
                        }
                    });
                    break;
                case R.string.cpu_cooler_title:
                    SwitchCompat temperatureSwitch = (SwitchCompat) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);
                    temperatureSwitch.setChecked(CoolerSettings.getInstance().isEnabled());
                    temperatureSwitch.setOnCheckedChangeListener(
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean
                                        isChecked) {
                                    CoolerSettings.getInstance().setEnabled(isChecked);
                                }
                            });
                    break;
                case R.string.content_activate_auto_clear:
                    // The flag comes from the appPrefs instance captured when the activity was
                    // constructed.
                    boolean result = appPrefs.isAutoClearEnabled();
                    SwitchCompat autoClearSwitch = (SwitchCompat) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);
                    autoClearSwitch.setChecked(result);
                    autoClearSwitch.setOnCheckedChangeListener(new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            appPrefs.setAutoClearEnabled(isChecked);
                            // Only enabling records a start time, set to the current epoch
                            // milliseconds. Disabling leaves the last stored time in place, and a
                            // later re-enable overwrites it with the new moment.
                            if (isChecked) {
                                PrefsHelper.getInstance().setAutoClearStartTime(System.currentTimeMillis());
                            }
                        }
                    });
                    break;
                case R.string.create_shortcut_setting_title:
                    // This row shows a checkbox image at that id instead of a switch, so it is
                    // looked up as an ImageView and null-checked. The image reflects ScanManager's
                    // shortcut flag, and no click handling is attached here.
                    ImageView imageView = (ImageView) itemLayout.findViewById(R.id
                            .iv_item_icon_layout);

                    if (imageView != null) {
                        if (ScanManager.getInstance().isShortcutCreated()) {
                            imageView.setImageResource(R.drawable.btn_checkbox_checked);
                        } else {
                            imageView.setImageResource(R.drawable.btn_checkbox_normal);
                        }
                    }
                    break;
                case R.string.notifycation_setting:
                    final SwitchCompat notifySwitch = (SwitchCompat) itemLayout.findViewById(R
                            .id.iv_item_icon_layout);
                    notifySwitch.setChecked(MessageDispatcher.isEnabled(context));
                    // A rebuilt row gets a callback of its own switch.
                    dialogCallback = null;
                    notifySwitch.setOnCheckedChangeListener(new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Switching off only asks. The dialog gets switch_notify_off as its
                            // message, with the dialog_close_notify text passed before the
                            // dialog_close_setting text. onPostive turns notifications off in
                            // MessageDispatcher. onNegePostive turns the switch back on, which
                            // re-enters this listener with isChecked true and re-enables and
                            // re-shows the notification. Until a choice is made, the switch shows
                            // off while the stored setting is still on.
                            if (!isChecked) {
                                // Built once per row and then reused, so it keeps that row's
                                // notifySwitch.
                                if (dialogCallback == null) {
                                    dialogCallback = new IDialogCallBack() {
                                        @Override
                                        public void onNegePostive() {
                                            notifySwitch.setChecked(true);
                                        }

                                        @Override
                                        public void onPostive() {
                                            MessageDispatcher.setEnabled(context, false);
                                        }
                                    };
                                }
                                String switchMsg = getResources().getString(R.string
                                        .switch_notify_off);
                                String selA = getResources().getString(R.string
                                        .dialog_close_setting);
                                String selB = getResources().getString(R.string
                                        .dialog_close_notify);
                                ChoiceDialog notifyOffDialog = new ChoiceDialog(context,
                                        switchMsg, selB, selA, dialogCallback);
                                notifyOffDialog.show();
                            } else {
                                // Turning on stores true and shows the notification right away. It
                                // uses the application context and the style SizeFormatter
                                // currently reports.
                                MessageDispatcher.setEnabled(context, isChecked);
                                SizeFormatter.showNotification(CleanerApp.getAppContext(), SizeFormatter.getNotificationStyle());
                            }
                        }
                    });
                    break;
                case R.string.check_update:
                    // Tapping this row opens language settings through settingsHelper. Its extra
                    // text entry is made visible and shows the stored language.
                    itemLayout.findViewById(R.id.rl_setting_item).setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsHelper.openLanguageSettings();
                        }
                    });
                    TextView languageText = (TextView) itemLayout.findViewById(R.id.rl_setting_item)
                            .findViewById(R.id.settings_custom_entry);
                    languageText.setVisibility(View.VISIBLE);
                    String text = PrefsHelper.getInstance().getLanguage(getApplication());
                    // The stored value "AUTO" is replaced by the localized auto label; any other
                    // value is shown as stored, read through a second getLanguage call.
                    if (text.equals("AUTO")) {
                        languageText.setText(getString(R.string.auto));
                    } else {
                        languageText.setText(PrefsHelper.getInstance().getLanguage(getApplication()));
                    }
                    break;
                case R.string.about_us:
                    itemLayout.findViewById(R.id.rl_setting_item).setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsHelper.openAbout();
                        }
                    });
                    TextView versionText = (TextView) itemLayout.findViewById(R.id.rl_setting_item)
                            .findViewById(R.id.settings_custom_entry);
                    ImageView newBadge = (ImageView) itemLayout.findViewById(R.id.rl_setting_item).findViewById(R.id
                            .item_has_new);
                    // The new-version badge is shown or hidden from UpdateChecker each time the
                    // row is bound.
                    if (UpdateChecker.getInstance(this).hasNewVersion()) {
                        newBadge.setVisibility(View.VISIBLE);
                    } else {
                        newBadge.setVisibility(View.GONE);
                    }
                    try {
                        // The version name is appended directly to the text already in the entry,
                        // with no separator added. If the package lookup throws, the trace is
                        // printed and the entry keeps its previous text.
                        versionText.setText(versionText.getText() + getPackageManager().getPackageInfo
                                (getPackageName(), 0).versionName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.string.setting_comment_label:
                    itemLayout.findViewById(R.id.rl_setting_item).setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsHelper.rateApp();
                        }
                    });
                    // return ends the method; since nothing follows the switch, it acts like break
                    // for these click-only rows.
                    return;
                case R.string.settings_feedback:
                    itemLayout.findViewById(R.id.rl_setting_item).setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsHelper.openFeedback();
                        }
                    });
                    return;
                case R.string.settings_privacy_policy:
                    itemLayout.findViewById(R.id.rl_setting_item).setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsHelper.openPrivacyPolicy();
                        }
                    });
                    return;
                case R.string.settings_notification_access:
                    itemLayout.findViewById(R.id.rl_setting_item).setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsHelper.openNotificationSettings();
                        }
                    });
                    return;
                case R.string.recommend_at_google:
                    itemLayout.findViewById(R.id.rl_setting_item).setOnClickListener(new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the store page for the fixed package name given here, not for
                            // a value taken from getPackageName().
                            CleanNavigator.openInMarket(SettingsActivity.this, "com.example.cleaner");
                        }
                    });
                    return;
            }
        }

    }

    /**
     * Stops the polling first. It then rebuilds the rows only if the device supports usage access,
     * access is granted and the code is 77. If access is still missing, the rows stay as they were
     * and polling does not resume.
     */
    private void handleUsageResult(int requestCode, String resultType) {
        handler.removeCallbacks(permissionChecker);
        if (SizeFormatter.supportsUsageAccess(this) && SizeFormatter.hasUsageAccess(this) && requestCode == usageRequestCode) {
            rebuildItems();
        }
    }


    // Polls until usage access is granted, then hands control back to the helper
    Runnable permissionChecker = new Runnable() {
        @Override
        public void run() {
            // Dropping any queued copy before posting again keeps at most one poll pending, even
            // if the helper also posted this runnable.
            handler.removeCallbacks(permissionChecker);

            // A device without usage-access support ends the loop at once and reports to the
            // helper, just as a granted permission does.
            if (SizeFormatter.supportsUsageAccess(SettingsActivity.this)) {
                if (!SizeFormatter.hasUsageAccess(SettingsActivity.this)) {
                    // Re-checks every 500 ms on the main thread. The loop ends only when access is
                    // granted or support is missing, or when handleUsageResult or onDestroy
                    // removes the runnable.
                    handler.postDelayed(permissionChecker, 500);
                } else {
                    settingsHelper.onPermissionCheckFinished(handler, permissionChecker);
                }
            } else {
                settingsHelper.onPermissionCheckFinished(handler, permissionChecker);
            }
        }
    };
    /**
     * Main-looper handler shared by the polling and the helper. Although declared after
     * permissionChecker, it is assigned during construction, and the runnable reads the field only
     * when it runs.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
}
