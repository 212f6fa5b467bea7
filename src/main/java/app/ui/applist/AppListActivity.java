/*
 * Shows installed apps and their reminder items in an expandable list, but only once the privacy
 * policy is accepted; otherwise it shows the policy and closes. Start-up binds views, fills the
 * list from the AppListManager map plus an optional entry for this app, then either refreshes the
 * list or asks for a permission and polls until it is granted. Every rebuild (new intent,
 * ReminderItem event, relaunch) ends by sending message 0 to messageHandler, which redraws the
 * list. The scan button plays a Lottie animation whose end clears the manager and opens the main
 * activity. Back either finishes or offers a confirm dialog leading to permission setup.
 */
package app.ui.applist;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.msg.lck.utils.PreferenceSettingUtils;
import com.lorvono.ui.ActivityRouter;
import com.valbelix.sty.R;
import com.lorvono.ui.AppListAdapter;
import com.lorvono.ui.AppListManager;
import com.lorvono.ui.BaseActivity2;
import com.lorvono.ui.ReminderItem;
import com.lorvono.ui.AppEntry;
import com.lorvono.ui.Constants;
import com.lorvono.ui.IconCache;
import com.lorvono.ui.AppEntryComparator;
import com.lorvono.ui.MessageLockerService.PermissionUtils;
import com.lorvono.ui.PermissionDialog;
import com.lorvono.ui.GuideDialog;
import com.lorvono.ui.ConfirmDialog3;
import com.lorvono.ui.FloatingPopView;
import com.lorvono.ui.PopViewCallbacks;
import com.lorvono.ui.EventBusManager;
import com.lorvono.ui.ColorCompat;

import app.rate.dialog.RateAppHelper;

import permission.PermissionSetupActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import privacy.PrivacyPolicyHelper;

public class AppListActivity extends BaseActivity2 implements View.OnClickListener{

    private Toolbar toolbar ;
    AppEntry selfEntry;
    /**
     * One list instance shared with the adapter; rebuildAppList clears and refills it in place, so
     * the adapter never needs to be recreated.
     */
    List<AppEntry> appList; //包含包名、提醒（文字）
    public ExpandableListView listView ;
    View scanButton ;
    private ProgressBar progressBar;
    View headerView;
    LottieAnimationView animationView;
    RelativeLayout loadingLayout;
    Drawable defaultIcon;
    AppListAdapter adapter;
    private ConfirmDialog3 exitDialog;
    FloatingPopView popView;
    /**
     * Runs the delayed permission overlay and the permission poll; onDestroy clears both so
     * neither fires after the activity is gone.
     */
    Handler handler = new Handler() ;

    BroadcastReceiver packageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so no views, event bus registration, receiver or
        // permission check happen for a user who has not accepted.
        if(!PreferenceSettingUtils.getInstance().isPrivacyAccepted()){
            PrivacyPolicyHelper.show(this);
            finish();
            return;
        }

        EventBusManager.getInstance().register(this);
        // Order matters: bindViews finds listView and adds the header before initAppList sets the
        // adapter on it, and checkPermissionState may call refreshListView, which needs that
        // adapter.
        setContentView(R.layout.activity_app_list);
        bindViews();
        initAppList();
        checkPermissionState();
        registerPackageReceiver();
        afterCreate();

    }

    private void startLoadingAnimation() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Clears earlier listeners first; each tap on the scan button calls this again, and
        // without the removal every tap would add another listener and open the main activity more
        // than once.
        animationView.removeAllAnimatorListeners();
        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a finished animation leads on to the main activity; onAnimationFinished
                // returns early if the activity is already finishing.
                onAnimationFinished();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }


    /**
     * Returns null when the package is not installed, since NameNotFoundException is swallowed;
     * callers must handle a null icon.
     */
    public static Drawable loadAppIcon(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Drawable drawable = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            drawable = applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException ignored) {}
        return drawable;
    }

    private void onAnimationFinished() {
        if (isFinishing()) {
            return;
        }
        // appList itself is not cleared here, so the listSize extra still carries the number of
        // rows that were shown.
        AppListManager.getInstance().clearAll();
        launchMainActivity();
    }

    private void restartSelf() {
        if (isFinishing()) {
            return;
        }
        // The intent is started from the application context, where FLAG_ACTIVITY_NEW_TASK is
        // required; CLEAR_TOP brings an existing instance of this activity forward rather than
        // stacking a new one.
        Intent intent = new Intent(this, AppListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);

        // After permission is granted the guide dialog appears and the list is queued for a
        // redraw.
        showGuideDialog();
        messageHandler.sendEmptyMessage(0);
    }

    private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
    }

    private void registerPackageReceiver() {
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (Constants.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {

                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_PACKAGE_CHANGED);
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Removes any pending copy of itself first so only one poll chain runs. Example: if permission
     * is granted 1.2 s after the first run, checks happen at 0, 0.5, 1.0 and 1.5 s, and
     * restartSelf runs at 1.5 s, ending the chain.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (PermissionUtils.hasPermission(getApplicationContext())) {
                handler.removeCallbacks(pollTask);
                restartSelf();

            }else{
                handler.postDelayed(pollTask, 500);
            }
        }
    };

    /**
     * Does nothing before appList exists; otherwise expands group positions 0 through
     * appList.size() - 1 so every entry's reminders are open, then swaps the progress bar for the
     * list.
     */
    public void refreshListView() {
        if(appList != null){
            adapter.notifyDataSetChanged();
            for(int i = 0; i < appList.size(); i++){
                listView.expandGroup(i);
            }
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Item actions only matter for the row whose package name matches this app's own package,
     * compared case-insensitively; for that row any item id other than -1 opens the rating dialog.
     */
    AppListAdapter.AppActionListener actionListener = new AppListAdapter.AppActionListener() {

        @Override
        public void onItemAction(int position, int itemId) {
            String packageName = appList.get(position).getPackageName();
            switch (itemId) {
                case -1:

                    break;

                default:

                    if (itemId != -1) {
                        if (packageName.equalsIgnoreCase(getPackageName())) {

                            RateAppHelper.show(AppListActivity.this);

                        }
                    }
                    break;
            }

        }
    };


    /**
     * Flags mark the setup screen as opened from this list with a permission request; the request
     * code is 0.
     */
    public void openPermissionSetup() {
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_FROM_APP_LIST, true);
        intent.putExtra(Constants.EXTRA_REQUEST_PERMISSION, true);
        intent.setClass(AppListActivity.this, PermissionSetupActivity.class);
        startActivityForResult(intent, 0);
    }


    public void showPopView(Context context) {

        final WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // From KITKAT on the overlay uses TYPE_TOAST, before that TYPE_SYSTEM_ALERT; either way it
        // covers the whole screen with a translucent window.
        int ver = Build.VERSION.SDK_INT;
        // 新版本
        if (ver >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        // The latest overlay is kept in popView so onDestroy can remove it if the dismiss listener
        // has not already done so.
        popView = new FloatingPopView(context);
        popView.setOnPopViewDimissListener(new PopViewCallbacks.DismissListener() {

            @Override
            public void onDismiss() {
                windowManager.removeView(popView);

            }
        });
        windowManager.addView(popView, layoutParams);
    }

    @Override
    protected void handleIntent(Intent intent) {

        rebuildAppList();
        messageHandler.sendEmptyMessage(0);

    }

    /**
     * Starts the system permission request, then waits 1000 ms before showing the overlay and
     * polling, skipping both if the activity is finishing by then.
     */
    void requestPermissionLater() {
        PermissionUtils.requestPermission(this);
        handler.postDelayed(new Runnable() {
            public void run() {
                if(!isFinishing()){
                    showPopAndStartPolling();
                }
            }
        }, 1000 );
    }

    void initAppList() {
        if(appList == null){
            appList  = new ArrayList<>();
        }

        // Fallback icon; it is not used in the code shown here.
        defaultIcon = ColorCompat.getDrawable(this, R.drawable.ic_default_app);

        // The self entry exists only until the scan button removes it; its single reminder is
        // timed 9999999 ms (about 2.8 hours) after now.
        if(!PreferenceSettingUtils.getInstance().isSelfReminderRemoved()){
            selfEntry = new AppEntry();
            selfEntry.setPackageName(getPackageName());
            selfEntry.setAppName(getString(R.string.app_name));
            Drawable logo = ColorCompat.getDrawable(this, R.mipmap.ic_launcher);
            selfEntry.setIcon(logo);
            List<ReminderItem> reminders = new ArrayList<>();
            ReminderItem reminderItem = new ReminderItem();
            reminderItem.setTime(System.currentTimeMillis() + 9999999);
            reminderItem.setTitle(getString(R.string.reminder_title));
            reminderItem.setContent(getString(R.string.reminder_content));
            reminders.add(reminderItem);
            selfEntry.setReminders(reminders);
        }


        // The list is filled before the adapter is built so the adapter starts with the full
        // entries, and message 0 then expands and shows it.
        rebuildAppList();

        adapter = new AppListAdapter(this, appList);
        listView.setAdapter(adapter);
        messageHandler.sendEmptyMessage(0);

    }

    void showGuideDialog() {

        GuideDialog guideDialog = new GuideDialog(this);
        guideDialog.show();
    }

    /**
     * Self entry first, then every entry from the manager's map, with missing icons looked up
     * through getCachedIcon; the final order comes from AppEntryComparator, not insertion order. A
     * null map leaves at most the self entry.
     */
    void rebuildAppList() {
        if(appList != null){
            appList.clear();
            if(selfEntry != null){
                appList.add(selfEntry);
            }
            Map<String, AppEntry> map = AppListManager.getInstance().getAppMap();
            if(map != null){
                for(AppEntry entry: map.values()){
                    Drawable drawable = entry.getIcon();
                    if(drawable == null){
                        drawable = getCachedIcon(this, entry.getPackageName());
                    }
                    entry.setIcon(drawable);
                    appList.add(entry);
                }
            }
            AppEntryComparator comparator = new AppEntryComparator();
            Collections.sort(appList, comparator);
        }
    }

    /**
     * Any failure, such as a null or unlaunchable class from ActivityRouter, is printed and the
     * activity just finishes. overridePendingTransition(0, 0) removes the switch animation.
     */
    void launchMainActivity(){
        try {
            Class<?> cls = ActivityRouter.getInstance().getMainActivityClass();
            Intent intent = new Intent(this, cls);
            intent.putExtra("listSize", appList.size());
            intent.putExtra(Constants.EXTRA_SOURCE_TYPE, 113);
            intent.putExtra(Constants.EXTRA_DELAY, 1000);

            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Created on the main thread, so refreshListView always runs there; message codes other than 0
     * are ignored.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    refreshListView();
                    break;

            }
        }
    };


    void checkPermissionState(){
        // Without permission the request path starts; with it the list is shown at once.
        if (!PermissionUtils.hasPermission(getApplicationContext())) {

            requestPermissionLater();
        }else{
            refreshListView();
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_button) {

        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Teardown order: event bus, receiver, both handlers' pending work, then the overlay, the
        // exit dialog and the animation.
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
        /**取消广播接收者*/
        unregisterPackageReceiver();
        /**取消handler的异步操作*/
        messageHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);

        if(popView != null){
            // removeView throws if the overlay was already removed by its dismiss listener, so the
            // exception is caught and printed.
            try {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.removeView(popView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if(exitDialog != null){
            exitDialog.dismiss();
        }

        if(animationView != null && animationView.isAnimating()){
            animationView.cancelAnimation();
        }
    }

    /**
     * Event bus callback: each posted ReminderItem triggers a full rebuild and redraw; the item's
     * own contents are not read.
     */
    public void onEventMainThread(ReminderItem reminderItem) {

        rebuildAppList();
        messageHandler.sendEmptyMessage(0);
    }
    /**
     * Returns true for every key code, so no key reaches the superclass; back is routed to
     * handleBack like the toolbar's navigation button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                break;
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rate) {

            RateAppHelper.show(this);

        }
        return super.onOptionsItemSelected(item);
    }


    void addHeaderView(){
        // Inflated with a null parent and added during bindViews, before initAppList sets the
        // adapter.
        headerView = LayoutInflater.from(this).inflate(R.layout.app_list_header, null);
        ((TextView)headerView.findViewById(R.id.header_title)).setText(getString(R.string.header_switch_title));
        boolean isShow = PreferenceSettingUtils.getInstance().isHeaderSwitchOn();
        SwitchCompat switchCompat = (SwitchCompat) headerView.findViewById(R.id.header_switch);
        switchCompat.setChecked(isShow);//设置上次保存的状态
        switchCompat.setVisibility(View.VISIBLE);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately, so the next header restores it.
                PreferenceSettingUtils.getInstance().setHeaderSwitchOn(isChecked);
            }
        });

        listView.addHeaderView(headerView);

    }
    public void bindViews(){

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        // The animation is drawn at 1.6 times its size.
        animationView.setScale(1.6f);

        listView = (ExpandableListView)findViewById(R.id.app_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        scanButton = findViewById(R.id.scan_button);

        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dropping selfEntry and the stored flag keeps the self entry out of every later
                // rebuild and later launches.
                selfEntry = null;
                PreferenceSettingUtils.getInstance().removeSelfReminder();
                startLoadingAnimation();
            }
        });

        addHeaderView();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handleBack();
            }
        });

    }



    void showPermissionDialog(){
        // Depending on the preference, either a dialog that cannot be closed by touching outside
        // or the setup screen directly.
        if(PreferenceSettingUtils.getInstance().shouldShowPermissionDialog()){
            permissionDialog = new PermissionDialog(this, permissionDialogListener);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }else{
            openPermissionSetup();
        }
    }
    public void handleBack(){
        // Either preference finishes at once; otherwise one exit dialog is built per activity
        // instance, and the "shown" flag is written only when it is first built.
        if(PreferenceSettingUtils.getInstance().shouldFinishOnBack()){
            finish();
        }else if(PreferenceSettingUtils.getInstance().isBackExitEnabled()){//放回键需要退出是
            finish();
        }else{
            if(exitDialog == null){
                PreferenceSettingUtils.getInstance().setExitDialogShown(true);
                exitDialog = new ConfirmDialog3(this, new ConfirmDialog3.ConfirmDialogListener() {

                    @Override
                    public void onConfirm() {
                        // Confirming goes down the permission path; cancelling closes the
                        // activity.
                        showPermissionDialog();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            }
            // The check prevents a second show when back is pressed while the dialog is already
            // open.
            if(!exitDialog.isShowing()){
                exitDialog.show();
            }
        }
    }

    public Drawable getCachedIcon(Context context, String packagename) {
        // Looks up the shared icon cache by package name; on a miss the icon is loaded from
        // PackageManager and cached only when non-null, so uninstalled packages are looked up
        // again on every call.
        Object dr = IconCache.getInstance().getIconMap().get(packagename);

        if (dr == null) {
            try {
                Drawable icon = AppListActivity.loadAppIcon(context, packagename);
                if (icon != null) {
                    IconCache.getInstance().getIconMap().put(packagename, icon);
                    dr = icon;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return dr == null ? null : (Drawable) dr;
    }

    @Override
    protected void registerScanner(){
        // Besides the superclass registration, this activity registers with AppListManager and
        // records that the list was opened.
        super.registerScanner();
        AppListManager.getInstance().register(this);
        PreferenceSettingUtils.getInstance().setAppListOpened(true);

    }

    public void showPopAndStartPolling() {
        // The overlay is added first, then the poll starts straight away and repeats every 500 ms.
        showPopView(this);
        handler.post(pollTask);

    }

}
