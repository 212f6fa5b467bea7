/*
 * Shows a list of permission items with a granted check mark, counts how many are granted as a
 * level, and recolors the header to match that level. refreshStates re-reads each item's state and
 * recounts the level, and updateLevelUi then renders it and posts a level-change event. These two
 * run in that order on create, on resume, after the overlay result and when a poller sees the
 * permission turn on. A tap goes through clickListener, which opens the matching request. For
 * usage and accessibility it also starts a 500 ms poller on the shared handler, and the poller
 * calls reload once the permission is on.
 */
package app.permission.guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.Iface.IAdapterListerner;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.EventBusEvent;
import com.valbelix.sty.R;
import com.lorvono.ui.ThemedBaseActivity;
import com.common.PermissionManager;
import com.common.PermissionCallback;
import com.common.PermissionHelper;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.PrefKeys;
import com.lorvono.ui.StatsManager;
import com.common.PermissionChecker;
import com.lorvono.ui.EventBusManager;
import com.lorvono.ui.ColorCompat;

import app.access.AccessChecker;

import java.util.ArrayList;
import java.util.List;

public class PermissionGuideActivity extends ThemedBaseActivity implements PermissionCallback {

  /**
   * Keeps the item it was created for. Each position has its own view type, so holder and item
   * stay paired and bind reads this.data rather than a position.
   */
  class PermissionViewHolder extends RecyclerView.ViewHolder {

    public AppEntity.NavHeadData data;
    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;
    public Button actionButton;
    public ImageView actionIcon;
    public ImageView checkedIcon;

    public PermissionViewHolder(View itemView, AppEntity.NavHeadData data) {
      super(itemView);

      this.data = data;

      titleView = (TextView) itemView.findViewById(R.id.title);
      contentView = (TextView) itemView.findViewById(R.id.content);
      actionButton = (Button) itemView.findViewById(R.id.action_btn);
      iconView = (ImageView) itemView.findViewById(R.id.icon);
      checkedIcon = (ImageView) itemView.findViewById(R.id.checked);
      actionIcon = (ImageView) itemView.findViewById(R.id.action_icon);
    }

    /**
     * Shows either the action button and icon or the check mark, never both. All three click
     * targets pass the same item to clickListener, which does nothing when that permission is
     * already granted.
     */
    public void bind() {
      titleView.setText(this.data.mTitle);
      contentView.setText(this.data.mContent);
      iconView.setImageResource(this.data.mResId);

      if (data.mChecked) {
        actionButton.setVisibility(View.GONE);
        actionIcon.setVisibility(View.GONE);
        checkedIcon.setVisibility(View.VISIBLE);
      } else {
        actionButton.setVisibility(View.VISIBLE);
        actionIcon.setVisibility(View.VISIBLE);
        checkedIcon.setVisibility(View.GONE);
      }

      iconView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (clickListener != null) {
            clickListener.onClick(data, v);
          }
        }
      });

      actionButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (clickListener != null) {
            clickListener.onClick(data, v);
          }
        }
      });

      this.itemView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (clickListener != null) {
            clickListener.onClick(data, v);
          }
        }
      });
    }
  }

  /**
   * Holds the activity's own list instance, so when refreshStates changes entries and calls
   * notifyDataSetChanged, the rows redraw without the list being handed over again.
   */
  class PermissionAdapter extends RecyclerView.Adapter {

    List<AppEntity.NavHeadData> items;

    public PermissionAdapter(List<AppEntity.NavHeadData> data) {
      items = data;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    // Each position gets its own view type so the holder can be created for that item.
    @Override
    public int getItemViewType(int position) {
      return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      PermissionViewHolder holder = (PermissionViewHolder) viewHolder;
      holder.bind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

      // Because viewType equals position, this picks the row's item; with three items, view types
      // 0, 1 and 2 each inflate one holder.
      AppEntity.NavHeadData data = items.get(viewType);
      View view = LayoutInflater.from(PermissionGuideActivity.this).inflate(R.layout.item_permission_guide, viewGroup, false);
      return new PermissionViewHolder(view, data);
    }
  }

  /**
   * Picks the request by comparing the item's icon resource id, so an item with any other icon
   * does nothing. Each branch acts only while its permission is not granted.
   */
  IAdapterListerner clickListener = new IAdapterListerner<AppEntity.NavHeadData>() {

    @Override
    public void onClick(AppEntity.NavHeadData entity, View view) {
      if (entity.mResId == R.drawable.ic_perm_usage) {
        if (!PermissionChecker.isGranted(PermissionGuideActivity.this)) {

          showPermissionDialog();

        }
      } else if (entity.mResId == R.drawable.ic_perm_overlay) {
        // The overlay request exists only on API 23 and later; below that, refreshStates counts
        // overlay as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (!Settings.canDrawOverlays(PermissionGuideActivity.this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
            // onActivityResult matches request code 1590 to re-read the states when the settings
            // screen returns.
            startActivityForResult(intent, 1590);
          }
        }
      } else if (entity.mResId == R.drawable.ic_perm_accessibility) {

        if (!AccessChecker.isGranted()) {
          // Polling starts one second after the request and is skipped if the activity is
          // finishing by then.
          PermissionHelper.requestPermission(PermissionGuideActivity.this, 1588);
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!isFinishing()) {
                startAccessPolling();
              }
            }
          }, 1000);
        }
      }
    }
  };

  Toolbar toolbar;
  TextView titleView;
  TextView hintView;
  ImageView levelIcon;
  ImageView footerIcon;
  RecyclerView recyclerView;
  PermissionAdapter adapter;
  List<AppEntity.NavHeadData> items;
  /**
   * Set by refreshStates to the number of checked items; updateLevelUi renders 0 to 3 and leaves
   * the views unchanged for any other value.
   */
  int permissionLevel = 0;

  private PermissionManager permissionManager;

  @Override
  protected boolean isHaveToolbar() {
    return true;
  }

  /**
   * Shared finishing step for both pollers and onResume: hides the guide, re-reads every state,
   * then redraws the header from the new level.
   */
  private void reload() {
    permissionManager.hideGuide();
    refreshStates();
    updateLevelUi();
  }

  private void showPermissionDialog() {
    // The dialog gets the handler and usagePoller. Polling starts at once so the screen updates
    // as soon as the permission turns on.
    SizeFormatter.showDialog(this, getResources().getString(R.string.permission_usage_dialog), handler, usagePoller, 1589);
    handler.post(usagePoller);
  }

  /**
   * Levels 1 and 2 share the partial title and differ only in icon and toolbar color. Only level 3
   * hides the hint and shows the footer icon. The change event is posted on every call, even if
   * the level is unchanged.
   */
  private void updateLevelUi() {

    if (permissionLevel == 0) {
      levelIcon.setImageResource(R.drawable.ic_level_0);
      titleView.setText(R.string.permission_level_none);
      hintView.setText(R.string.permission_level_hint);
      hintView.setVisibility(View.VISIBLE);
      toolbar.setBackgroundColor(ColorCompat.getColor(this, R.color.permission_level_0));
      footerIcon.setVisibility(View.GONE);
    } else if (permissionLevel == 1) {
      levelIcon.setImageResource(R.drawable.ic_level_1);
      titleView.setText(R.string.permission_level_partial);
      hintView.setText(R.string.permission_level_hint);
      hintView.setVisibility(View.VISIBLE);
      toolbar.setBackgroundColor(ColorCompat.getColor(this, R.color.permission_level_1));
      footerIcon.setVisibility(View.GONE);
    } else if (permissionLevel == 2) {
      levelIcon.setImageResource(R.drawable.ic_level_2);
      titleView.setText(R.string.permission_level_partial);
      hintView.setText(R.string.permission_level_hint);
      hintView.setVisibility(View.VISIBLE);
      toolbar.setBackgroundColor(ColorCompat.getColor(this, R.color.permission_level_2));
      footerIcon.setVisibility(View.GONE);
    } else if (permissionLevel == 3) {
      levelIcon.setImageResource(R.drawable.ic_level_3);
      titleView.setText(R.string.permission_level_full);
      hintView.setVisibility(View.GONE);
      toolbar.setBackgroundColor(ColorCompat.getColor(this, R.color.permission_level_3));
      footerIcon.setVisibility(View.VISIBLE);
    }

    EventBusManager.getInstance().post(new EventBusEvent.PermissionLevelChange());
  }

  private void bindViews() {
    levelIcon = (ImageView) findViewById(R.id.permission_level);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    titleView = (TextView) findViewById(R.id.title);
    hintView = (TextView) findViewById(R.id.hint);
    footerIcon = (ImageView) findViewById(R.id.footer_icon);
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
  }

  /**
   * Takes items from the manager only while the list is empty, so later calls keep the same
   * entries and just update mChecked. Example: usage granted, overlay refused on API 23+,
   * accessibility granted gives level 2.
   */
  private void refreshStates() {

    if (items == null || items.size() == 0) {
      items.addAll(permissionManager.getItems());
    }

    // The level is the number of granted permissions.
    permissionLevel = 0;

    for (AppEntity.NavHeadData data : items) {
      if (data.mResId == R.drawable.ic_perm_usage) {
        data.mChecked = PermissionChecker.isGranted(this);
      } else if (data.mResId == R.drawable.ic_perm_overlay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          data.mChecked = Settings.canDrawOverlays(this);
        } else {
          // Below API 23 overlay needs no runtime grant here, so it always adds one to the level.
          data.mChecked = true;
        }
      } else if (data.mResId == R.drawable.ic_perm_accessibility) {
        data.mChecked = AccessChecker.isGranted();
      }

      if (data.mChecked) {
        permissionLevel++;
      }
    }

    // The adapter shares this list, so this redraws the rows with their new check marks.
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // States are refreshed here only if overlay was actually granted; if the user comes back
    // without it, the reload in onResume still re-reads them.
    if (requestCode == 1590 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      if (Settings.canDrawOverlays(this)) {
        refreshStates();
        updateLevelUi();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_permission_guide);

    // Must exist before refreshStates reads its items and before onDestroy releases the handler
    // through it.
    permissionManager = new PermissionManager(this);

    bindViews();

    // Created before the adapter so both use one instance; refreshStates fills it later.
    items = new ArrayList<>();

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new PermissionAdapter(items);

    StatsManager.getInstance().logEvent(PrefKeys.DeviceKeys.permissionGuidePage);

    int headerHeight = getResources().getDimensionPixelSize(R.dimen.nav_item_spacing_vertical) * 5;
    int headerPadding = getResources().getDimensionPixelSize(R.dimen.nav_item_spacing_horizontal);

    recyclerView.setAdapter(adapter);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Sets rows and header before the first frame; onResume runs reload again right after.
    refreshStates();
    updateLevelUi();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    permissionManager.release(handler);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any options item, including the toolbar home button, closes the screen.
    finish();
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    reload();
    // States were just re-read and the guide hidden, so any queued poll or delayed polling start
    // is dropped.
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Created with the activity, so it posts to the thread that built it. Both pollers, the delayed
   * accessibility start and the usage dialog share it, which is why clearing it in onResume stops
   * them all.
   */
  Handler handler = new Handler();

  // Polls every 500 ms until the first permission is enabled, then refreshes the screen.
  Runnable usagePoller = new Runnable() {

    @Override
    public void run() {

      // Dropping any queued copy first keeps at most one poll pending, even if the runnable was
      // posted twice.
      handler.removeCallbacks(usagePoller);

      // When isAvailable is false, polling stops and the screen reloads at once instead of waiting
      // on isEnabled.
      if (PermissionChecker.isAvailable(PermissionGuideActivity.this)) {
        if (!PermissionChecker.isEnabled(PermissionGuideActivity.this)) {
          handler.postDelayed(usagePoller, 500);
        } else {
          handler.removeCallbacks(usagePoller);
          reload();
        }
      } else {
        handler.removeCallbacks(usagePoller);
        reload();
      }
    }
  };

  // Polls every 500 ms until access is granted, then refreshes the screen.
  Runnable accessPoller = new Runnable() {

    @Override
    public void run() {

      // Same single-pending rule as the usage poller, so repeated taps do not stack polls.
      handler.removeCallbacks(accessPoller);

      if (!AccessChecker.isGranted()) {
        handler.postDelayed(accessPoller, 500);
      } else {
        handler.removeCallbacks(accessPoller);
        reload();
      }
    }
  };

  /**
   * Called from the delayed start after an accessibility request; it shows the guide before the
   * first poll is posted.
   */
  public void startAccessPolling() {
    // reload calls hideGuide, the counterpart of this call, once access is granted or the screen
    // resumes.
    permissionManager.showGuide();
    handler.post(accessPoller);
  }
}
