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
import com.google.android.gms.R;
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

/**
 * Navigation drawer with a scan-status header, a list of entries and a toolbar. Clicks are
 * forwarded to the INavigation listener as item ids.
 */
public class NavigationFragment extends LazyLoadFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private List<UIBean.NavigateItem> items;
    private RecyclerView recyclerView;
    private RelativeLayout headerContainer;
    private RelativeLayout navButton;
    private Toolbar toolbar;
    /**
     * Every click path checks this for null. Clicks are dropped until setNavigationListener is
     * called.
     */
    INavigation navigationListener;
    private NavigationAdapter adapter;
    private NavHeaderView headerView;
    AppEntity.NavHeadData headData;
    private String tag = "NavigationFragment";
    private Activity activity;
    /**
     * This flag drives the badge on the Update entry. onCreate and refresh recompute it before the
     * list is built.
     */
    private boolean updateAvailable = false;

    /**
     * A header tap always opens the permission guide and ignores the clicked data.
     */
    IAdapterListerner<AppEntity.NavHeadData> headClickListener = new IAdapterListerner<AppEntity.NavHeadData>() {
        @Override
        public void onClick(AppEntity.NavHeadData data, View vh) {
            Intent intent = new Intent(getActivity(), PermissionGuideActivity.class);
            startActivity(intent);
        }
    };

    IAdapterListerner<UIBean.NavigateItem> itemClickListener = new IAdapterListerner<UIBean.NavigateItem>() {
        @Override
        public void onClick(UIBean.NavigateItem itemT, View vh) {
            if (navigationListener != null) {
                navigationListener.onclick(itemT.getItemId());
            }
        }
    };

    /**
     * Builds a new list on each call, in fixed display order. Update goes last and carries
     * updateAvailable, so the flag must be computed before this runs.
     */
    private List<UIBean.NavigateItem> buildNavigateItems() {
        List<UIBean.NavigateItem> itemlist = new ArrayList<>();
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.SCAN, 2131296821, 2130838306));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.APPLOCKER, 2131296557, 2130837946));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.MSG_LOCKER, 2131296811, 2130838131));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.ALBUM, 2131296701, 2130838216));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Booster, 2131296690, 2130837952));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Batter, 2131296772, 2130837650));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.PhoneBooster, 2131296776, 2130838364));
         itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.CPUCOOL, 2131296773, 2130837828));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Monitor, 2131296694, 2130838203));
        // The notification cleaner entry appears only when both checks pass. Both checks use the
        // activity captured in onCreate.
        if (ForegroundChecker.isSupported(activity)) {
            if (SizeFormatter.isNotificationCleanerEnabled(activity)) {
                itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.NOTIFICATION_CLEANER, 2131296676, 2130837962));
            }
        }

        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.WIFI, 2131296696, 2130838548));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Privacy, 2131297185, 2130838243));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.RealtimeScan, 2131297175, 2130838184));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.FeedBack, 2131296775, 2130837958));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Setting, 2131296777, 2130837971));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Share, 2131296778, 2130837973));
        itemlist.add(new UIBean.NavigateItem(UIBean.NavigateItemType.Update, updateAvailable, 2131296779, 2130837945));
        return itemlist;
    }

    /**
     * Rebuilds the entries with the current update flag. Call this only after onViewCreated,
     * because items and recyclerView are assigned there.
     */
    public void refresh() {
        updateAvailable = UpdateChecker.getInstance(activity).hasUpdate();
        // An update is only flagged when the saved version differs from the latest one
        if (updateAvailable) {
            // Equal codes mean the latest version is already the saved one, so the badge is
            // cleared.
            if (PrefsHelper.getInstance().getSavedVersionCode() != UpdateChecker.getInstance(activity).getLatestVersionCode()) {
                updateAvailable = true;
            } else {
                updateAvailable = false;
            }

        }

        items.clear();
        items = buildNavigateItems();
        // Only the layout manager and adapter are replaced. The spacing decoration added in
        // onViewCreated is kept.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

    }

    public void setNavigationListener(INavigation listener) {
        this.navigationListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the title view is handled here. Other ids are ignored.
        switch (v.getId()) {
            case R.id.relative_rl_title:
                launchTargetActivity();
                break;
        }
    }

    /**
     * Captures the host activity and builds the adapter before any view exists. If getActivity()
     * returns null, activity stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            activity = getActivity();
        }
        // The adapter must exist before onViewCreated calls setItems on it.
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
        return inflater.inflate(2130968766, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register call in onViewCreated. Events stop when the view goes, and
        // a recreated view registers again.
        EventBusManager.getInstance().unregister(this);
    }

    /**
     * Updates the header text with the current scan status. headData is created together with
     * headerView, so the null check covers both. Nothing happens before the view is built.
     */
    public void onEventMainThread(EventBusEvent.PermissionLevelChange event) {
        if (headerView != null) {
            headData.mContent = ScanManager.getInstance().getScanStatus();
            headerView.setData(headData);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position must be within the adapter's range. Only the item's id is forwarded.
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

        // Registering here and unregistering in onDestroyView ties event delivery to the view's
        // lifetime.
        EventBusManager.getInstance().register(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_recycleview);
        headerContainer = (RelativeLayout) view.findViewById(R.id.appbar_app_bar);



        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        navButton = (RelativeLayout) view.findViewById(R.id.relative_rl_title);
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTargetActivity();
            }
        });


        // headData is created before the header because the view is built from it. It is kept so
        // event updates can modify it and set it again.
        headData = new AppEntity.NavHeadData(getActivity().getResources().getString(2131297144), getScanStatus(), 2130837616);
        headerView = new NavHeaderView(getActivity(), headData);
        headerContainer.addView(headerView);
        headerView.setmIAdapterListerner(headClickListener);
        items = buildNavigateItems();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        int verticalSpacing = getResources().getDimensionPixelSize(2131231208);
        int horizontalSpacing = getResources().getDimensionPixelSize(2131231207);

        // The decoration is added only here. Each added decoration stacks more spacing, and
        // refresh reuses this RecyclerView.
        recyclerView.addItemDecoration(new SpacingItemDecoration(verticalSpacing, horizontalSpacing));
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    // The toolbar navigation button sends HIDDEN rather than the id of a list
                    // entry.
                    navigationListener.onclick(UIBean.NavigateItemType.HIDDEN);
                }
            }
        });

        adapter.setOnItemClickListener(new NavigationAdapter.OnItemClickListener() {
        });
    }


    /**
     * Returns the status string from ScanManager unchanged.
     */
    public String getScanStatus() {
        String status = ScanManager.getInstance().getScanStatus();
        return status;
    }

    /**
     * Opens settings. Both the title click in onClick and the listener set in onViewCreated use
     * this.
     */
    void launchTargetActivity()  {

        startActivity(new Intent(getActivity(),
                SettingsActivity.class));
    }



}
