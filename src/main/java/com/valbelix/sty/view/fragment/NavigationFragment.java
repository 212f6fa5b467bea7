/*
 * Navigation panel that shows a header view over a RecyclerView of menu entries and passes taps to
 * an INavigation listener as item ids. onCreate captures the activity, creates the adapter and
 * works out whether to flag an update. onViewCreated then builds the header and list and registers
 * with the event bus, and onDestroyView unregisters. refresh recomputes the update flag and
 * rebuilds the list, using recyclerView and items, so it must only run after onViewCreated.
 * Permission-level events refresh the header's status text.
 */
package com.valbelix.sty.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.valbelix.sty.Iface.IAdapterListerner;
import com.valbelix.sty.Iface.INavigation;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.EventBusEvent;
import com.valbelix.sty.entity.UIBean;
import com.valbelix.sty.mgr.ScanManager;
import com.valbelix.sty.R;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.SpacingItemDecoration;
import com.lorvono.ui.UpdateChecker;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.NavHeaderView;
import com.lorvono.ui.NavigationAdapter;
import com.lorvono.ui.LazyLoadFragment;
import com.lorvono.ui.ForegroundChecker;
import com.lorvono.ui.EventBusManager;

import app.settings2.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import app.permission.guide.PermissionGuideActivity;

public class NavigationFragment extends LazyLoadFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<UIBean.NavigateItem> items;
    private RecyclerView recyclerView;
    private RelativeLayout headerContainer;
    private RelativeLayout navButton;
    private Toolbar toolbar;
    /**
     * May be null; every path that forwards a click checks it first, so taps before
     * setNavigationListener are dropped.
     */
    INavigation navigationListener;
    private NavigationAdapter adapter;
    private NavHeaderView headerView;
    /**
     * Shared by the header view and the event handler: the handler changes its content in place
     * and then hands it back to the header.
     */
    AppEntity.NavHeadData headData;
    private String tag = "NavigationFragment";
    /**
     * Assigned in onCreate only when getActivity is non-null, and then passed to the adapter,
     * UpdateChecker and the item checks.
     */
    private Activity activity;
    /**
     * Must be computed before buildNavigateItems runs, because the Update entry takes its value
     * when the list is built.
     */
    private boolean updateAvailable = false;

    /**
     * A header tap always opens PermissionGuideActivity; the passed data and view are ignored.
     */
    IAdapterListerner<AppEntity.NavHeadData> headClickListener = new IAdapterListerner<AppEntity.NavHeadData>() {
        @Override
        public void onClick(AppEntity.NavHeadData data, View view) {
            Intent intent = new Intent(getActivity(), PermissionGuideActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Given to the adapter in onCreate, so list taps arrive here and are passed on as the item's
     * id.
     */
    IAdapterListerner<UIBean.NavigateItem> itemClickListener = new IAdapterListerner<UIBean.NavigateItem>() {
        @Override
        public void onClick(UIBean.NavigateItem item, View view) {
            if (navigationListener != null) {
                navigationListener.onclick(item.getItemId());
            }
        }
    };

    /**
     * Builds a new list on every call, and the add order is the order shown. With the
     * notification-cleaner entry there are 17 entries, and 16 without it.
     */
    private List<UIBean.NavigateItem> buildNavigateItems() {
        List<UIBean.NavigateItem> itemlist = new ArrayList<>();
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.SCAN, R.string.nav_security_scan, R.drawable.ic_nav_scan));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.APPLOCKER, R.string.nav_app_lock, R.drawable.ic_nav_applock));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.MSG_LOCKER, R.string.nav_message_locker, R.drawable.ic_nav_msg_locker));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.ALBUM, R.string.nav_photo_manager, R.drawable.ic_nav_photo));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Booster, R.string.nav_junk_clean, R.drawable.ic_nav_junk));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Batter, R.string.nav_battery_saver, R.drawable.ic_nav_battery));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.PhoneBooster, R.string.nav_phone_boost, R.drawable.ic_nav_boost));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.CPUCOOL, R.string.nav_cpu_cooler, R.drawable.ic_nav_cpu));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Monitor, R.string.nav_app_monitor, R.drawable.ic_nav_monitor));
        // The notification-cleaner entry sits between Monitor and WIFI only when both checks pass
        // for the captured activity.
        if (ForegroundChecker.isSupported(activity)) {
            if (SizeFormatter.isNotificationCleanerEnabled(activity)) {
                itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.NOTIFICATION_CLEANER, R.string.nav_notification_cleaner, R.drawable.ic_nav_notification));
            }
        }

        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.WIFI, R.string.nav_wifi_security, R.drawable.ic_nav_wifi));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Privacy, R.string.nav_privacy, R.drawable.ic_nav_privacy));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.RealtimeScan, R.string.nav_realtime_protection, R.drawable.ic_nav_realtime));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.FeedBack, R.string.nav_feedback, R.drawable.ic_nav_feedback));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Setting, R.string.nav_settings, R.drawable.ic_nav_settings));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Share, R.string.nav_share, R.drawable.ic_nav_share));
        // The update flag goes only to this entry, which is what lets the adapter mark it.
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Update, updateAvailable, R.string.nav_update, R.drawable.ic_nav_update));
        return itemlist;
    }

    public void refresh() {
        updateAvailable = UpdateChecker.getInstance(activity).hasUpdate();
        // An update is only flagged when the saved version differs from the latest one
        if (updateAvailable) {
            // For example, a saved code of 42 against a latest of 43 keeps the flag, while 43
            // against 43 clears it, so hasUpdate alone does not show the mark.
            if (PrefsHelper.getInstance().getSavedVersionCode() != UpdateChecker.getInstance(activity).getLatestVersionCode()) {
                updateAvailable = true;
            } else {
                updateAvailable = false;
            }

        }

        // Needs items to be non-null, which onViewCreated ensures. Clearing empties the old list
        // the adapter still holds until setItems below hands it the new one.
        items.clear();
        items = buildNavigateItems();
        // A new layout manager and setAdapter rebind the list, but no decoration is added here, so
        // repeated refreshes do not stack spacing.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Can be called at any time; passing null stops all forwarding.
     */
    public void setNavigationListener(INavigation listener) {
        this.navigationListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the title container is handled and other ids are ignored. navButton also gets its
        // own listener in onViewCreated that calls openSettings.
        switch (v.getId()) {
            case R.id.relative_rl_title:
                openSettings();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an attached activity, activity keeps its previous value, which is null on first
        // creation.
        if (getActivity() != null) {
            activity = getActivity();
        }
        // Created before any view exists, so onViewCreated and refresh can always use it.
        adapter = new NavigationAdapter(activity,itemClickListener);
        updateAvailable = UpdateChecker.getInstance(activity).hasUpdate();
        // An update is only flagged when the saved version differs from the latest one
        if (updateAvailable) {
            if (PrefsHelper.getInstance().getSavedVersionCode() != UpdateChecker.getInstance(activity).getLatestVersionCode()) {
                updateAvailable = true;
            } else {
                updateAvailable = false;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onViewCreated, so events stop once the view is gone.
        EventBusManager.getInstance().unregister(this);
    }

    /**
     * Runs for permission-level changes while registered. The null check skips the update when the
     * header has not been built yet.
     */
    public void onEventMainThread(EventBusEvent.PermissionLevelChange event) {
        if (headerView != null) {
            headData.mContent = ScanManager.getInstance().getScanStatus();
            headerView.setData(headData);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks the entry up by position in the adapter and forwards its id the same way as
        // itemClickListener.
        UIBean.NavigateItem item = adapter.getItem(position);
        if (navigationListener != null) {
            navigationListener.onclick(item.getItemId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration here is balanced by onDestroyView, so each view lifetime registers once.
        EventBusManager.getInstance().register(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_recycleview);
        headerContainer = (RelativeLayout) view.findViewById(R.id.appbar_app_bar);



        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        navButton = (RelativeLayout) view.findViewById(R.id.relative_rl_title);
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });


        // getActivity must be non-null here. The header shows the title string, the current scan
        // status and the header icon.
        headData = new AppEntity.NavHeadData(getActivity().getResources().getString(R.string.nav_header_title), getScanStatus(), R.drawable.ic_nav_header);
        headerView = new NavHeaderView(getActivity(), headData);
        headerContainer.addView(headerView);
        headerView.setmIAdapterListerner(headClickListener);
        // Built after onCreate has set updateAvailable, so the first list already shows the right
        // update mark.
        items = buildNavigateItems();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.nav_item_spacing_vertical);
        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.nav_item_spacing_horizontal);

        // Added only here, once per view, so refresh never stacks decorations.
        recyclerView.addItemDecoration(new SpacingItemDecoration(verticalSpacing, horizontalSpacing));
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        // The toolbar's navigation icon sends HIDDEN rather than an entry id, and it is dropped
        // when no listener is set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onclick(UIBean.NavigateItemType.HIDDEN);
                }
            }
        });

        adapter.setOnItemClickListener(new NavigationAdapter.OnItemClickListener() {
        });
    }


    /**
     * Reads the status straight from the ScanManager singleton each time and caches nothing.
     */
    public String getScanStatus() {
        return ScanManager.getInstance().getScanStatus();
    }

    /**
     * Reached from both the navButton listener and onClick, so both lead to the same settings
     * screen.
     */
    void openSettings()  {

        startActivity(new Intent(getActivity(),
                SettingsActivity.class));
    }



}
