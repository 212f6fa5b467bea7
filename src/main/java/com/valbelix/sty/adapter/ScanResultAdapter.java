/*
 * Builds the rows of a scan result list. It picks one of three row layouts for each result group
 * by the group's type string, then fills the row from the group's data, ScanManager's total size
 * or ScanSession's item list. onBindViewHolder first stores the holder in the matching danger,
 * privacy or other holder field and then calls a type-specific helper; each helper reads that
 * field, so it must be set before the helper runs. Privacy rows and app lock rows build a
 * two-column grid of up to four icons through a nested adapter and spacing decoration, which read
 * the shared previewItems or appItems lists that are refilled on each bind. A whole-row tap
 * reports the row's type tag to ItemClickListener, while action buttons, the icon container and
 * the footer row report to ActionListener.
 */
package com.valbelix.sty.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.lorvono.ui.AppInfo;
import com.lorvono.ui.ColorCompat;
import com.lorvono.ui.ScanResultGroup;
import com.lorvono.ui.ScanResultItem;
import com.lorvono.ui.ScanSession;
import com.lorvono.ui.SizeFormatter;
import com.valbelix.sty.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the click listener of every row it inflates, so onClick receives whole-row
 * taps, while buttons inside danger rows get their own listeners during binding.
 */
public class ScanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

  /**
   * One group per row, and the index in this list is the adapter position; each group's type
   * string picks both the layout and the bind branch.
   */
  private List<ScanResultGroup> items = null;
  private final LayoutInflater inflater;
  private ItemClickListener itemClickListener = null;
  private ActionListener actionListener = null;
  /**
   * Chooses between quick-scan and deep-scan wording in the privacy, virus and permission rows;
   * with any other value, the virus and permission titles are null.
   */
  private AppEntity.ProcessType processType;
  private Context context;
  /**
   * Set in onBindViewHolder just before the privacy helper runs, so it refers only to the holder
   * currently being bound.
   */
  private PrivacyViewHolder privacyHolder;
  /**
   * Set in onBindViewHolder for summary rows and read by bindSummary and the virus and permission
   * branches.
   */
  private OtherViewHolder otherHolder;
  /**
   * Set in onBindViewHolder for danger rows and read by every show helper and by bindDangerItem.
   */
  private DangerViewHolder dangerHolder;
  private View privacyView;
  private View dangerView;
  private View otherView;
  /**
   * Up to four privacy entries shown as preview icons; bindPrivacyItem refills it, and
   * ResultIconAdapter and ResultSpacingDecoration both read it, so all three see the same
   * contents.
   */
  private List<ScanResultItem> previewItems = new ArrayList<>();
  /**
   * Up to four apps for the app lock grid; showAppLockList refills it, and AppIconAdapter and
   * ItemSpacingDecoration both read it.
   */
  private List<AppInfo> appItems = new ArrayList<>();
  /**
   * Gates the trojan icon tap: the first tap reports a dismissal and clears this flag for all
   * rows, and later taps do nothing until setAllowRemove(true) is called.
   */
  private boolean allowRemove = true;


  /**
   * The ordinals serve as view type ints; getItemViewType and onCreateViewHolder both compare
   * against the same ordinals, so reordering the constants keeps them consistent.
   */
  enum ITEM_TYPE {
    DANGER,
    PRIVACY,
    OTHER
  }

  /**
   * Keeps the list by reference, so the adapter shows later changes to it once the caller notifies
   * the adapter; the inflater is taken once from the given context.
   */
  public ScanResultAdapter(Context context, List<ScanResultGroup> items, AppEntity.ProcessType
          processType) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.items = items;
    this.processType = processType;
  }

  public void setActionListener(ActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }


  /**
   * Resolves a string resource through the context passed to the constructor, so the text follows
   * that context's configuration.
   */
  private String getString(int resId) {
    return context.getResources().getString(resId);
  }

  /**
   * Formats epoch milliseconds as year-month-day using the default locale and time zone; each call
   * builds its own formatter, so no formatter instance is shared between calls.
   */
  private String formatDate(long millis) {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    return formatter.format(new Date(millis));
  }

  /**
   * Fills privacyHolder with the number of found items and up to four preview icons. The number is
   * the full map size, while the previews come from the first four keys in the map's iteration
   * order, which a HashMap does not fix. For example, seven entries show 7 with a two-by-two grid
   * of four icons; exactly one entry shows a single large icon; an empty map shows 0 with an empty
   * grid.
   */
  public void bindPrivacyItem(Map<String, ScanResultItem> privacyItems, int position) {
    String title;
    String subTitle;
    // Cleared first because the list outlives each bind and would otherwise still hold the
    // previous row's previews.
    if (previewItems.size() > 0) {
      previewItems.clear();
    }
    privacyHolder.title.setText("" + privacyItems.size());

    // Quick scans get the quick wording; every other process type, deep scans included, gets the
    // deep wording.
    if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
      title = getString(R.string.scan_result_quick_found_item);
      subTitle = getString(R.string.scan_result_quick_found_item_subinfo);
    } else {
      title = getString(R.string.scan_result_deep_found_item);
      subTitle = getString(R.string.scan_result_deep_found_item_subinfo);
    }
    privacyHolder.detail.setText(title);
    privacyHolder.subtitle.setText(subTitle);

    // The size check keeps iterating over all keys but adds nothing after the fourth, so the grid
    // never has more than four cells.
    for (String key : privacyItems.keySet()) {
      if (previewItems.size() < 4) {
        previewItems.add(privacyItems.get(key));
      }
    }

    // A single preview uses the standalone icon and falls back to the generic file icon when the
    // entry has none; zero previews, or two to four, go to the grid.
    if (previewItems.size() == 1) {
      privacyHolder.icon.setVisibility(View.VISIBLE);
      privacyHolder.recycler.setVisibility(View.GONE);
      if (previewItems.get(0).getIcon(context) != null) {
        privacyHolder.icon.setImageDrawable(previewItems.get(0).getIcon(context));
      } else {
        privacyHolder.icon.setImageResource(R.drawable.file_icon);
      }
    } else {
      privacyHolder.icon.setVisibility(View.GONE);
      privacyHolder.recycler.setVisibility(View.VISIBLE);
      // A fresh adapter and two-column layout manager are attached on every bind, so the grid
      // always reads the previewItems list just rebuilt above.
      RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
      ResultIconAdapter resultIconAdapter = new ResultIconAdapter();
      privacyHolder.recycler.setAdapter(resultIconAdapter);
      privacyHolder.recycler.setLayoutManager(layoutManager);
      // A bind again replaces the decoration, so spacing does not stack and its count starts over.
      if (privacyHolder.recycler.getItemDecorationCount() > 0) {
        privacyHolder.recycler.removeItemDecorationAt(0);
      }
      privacyHolder.recycler.addItemDecoration(new ResultSpacingDecoration((int) context
              .getResources().getDimension(R.dimen.dp28),
              (int) context.getResources().getDimension(R.dimen.dp22)));
    }

  }

  /**
   * Call with true to let the next trojan icon tap report a dismissal again.
   */
  public void setAllowRemove(boolean allowRemove) {
    this.allowRemove = allowRemove;
  }

  /**
   * Pads the preview cells so a two-by-two grid sits inside the row. Cells in the first grid row
   * get the edge spacing on top, cells in the first column get it on the left, and inner gaps use
   * the inner spacing. Only left and top are set; right and bottom stay as RecyclerView provides
   * them.
   */
  class ResultSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Counts calls to getItemOffsets, not cells; once it reaches previewItems.size(), the
     * decoration stops setting offsets, which is why each bind installs a new instance.
     */
    private int drawnCount = 0;
    private int edgeSpacing;
    private int innerSpacing;

    private ResultSpacingDecoration(int edgeSpacing, int innerSpacing) {
      this.edgeSpacing = edgeSpacing;
      this.innerSpacing = innerSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
            .State state) {
      // With four previews, the first four calls set offsets: positions 0, 1, 2 and 3 get left and
      // top of (edge, edge), (inner, edge), (edge, inner) and (inner, inner). A fifth call, such
      // as from a later layout pass, sets nothing.
      if (drawnCount < previewItems.size()) {
        if (parent.getChildLayoutPosition(view) == 0) { // top left
          outRect.left = edgeSpacing;
          outRect.top = edgeSpacing;
        } else if (parent.getChildLayoutPosition(view) == 1) { // top right
          outRect.left = innerSpacing;
          outRect.top = edgeSpacing;
        } else if (parent.getChildLayoutPosition(view) == 2) { // bottom left
          outRect.left = edgeSpacing;
          outRect.top = innerSpacing;
        } else { // bottom right
          outRect.left = innerSpacing;
          outRect.top = innerSpacing;
        }
        drawnCount++;
      }
    }
  }

  /**
   * Applies the same corner spacing as ResultSpacingDecoration, but its call limit follows
   * appItems, for the app lock grid built in showAppLockList.
   */
  class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int drawnCount = 0;
    private int edgeSpacing;
    private int innerSpacing;

    private ItemSpacingDecoration(int edgeSpacing, int innerSpacing) {
      this.edgeSpacing = edgeSpacing;
      this.innerSpacing = innerSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
            .State state) {

      // The grid is shown only when appItems holds exactly four apps, so this limit allows four
      // offset calls per decoration instance.
      if (drawnCount < appItems.size()) {
        if (parent.getChildLayoutPosition(view) == 0) { // top left
          outRect.left = edgeSpacing;
          outRect.top = edgeSpacing;
        } else if (parent.getChildLayoutPosition(view) == 1) { // top right
          outRect.left = innerSpacing;
          outRect.top = edgeSpacing;
        } else if (parent.getChildLayoutPosition(view) == 2) { // bottom left
          outRect.left = edgeSpacing;
          outRect.top = innerSpacing;
        } else { // bottom right
          outRect.left = innerSpacing;
          outRect.top = innerSpacing;
        }
        drawnCount++;
      }

    }
  }

  /**
   * A single layout serves every danger type; the show and bind helpers set its sections
   * (dangerRow, contentRow, actionRow, appListRow, emptyRow and the progress bar) to visible or
   * gone to form each variant.
   */
  public class DangerViewHolder extends RecyclerView.ViewHolder {
    public final ProgressBar progressBar;
    private final Button actionButton;
    private final LinearLayout dangerRow;
    private final LinearLayout actionRow;
    private final TextView titleText;
    private final ImageView dangerIcon;
    private final TextView subtitleText;
    private final TextView detailText;
    private final RelativeLayout iconContainer;
    private final TextView ribbonText;
    private final ImageView badgeIcon;
    private final LinearLayout appListRow;
    private final RecyclerView appList;
    private final ImageView appListIcon;
    private final TextView appCountText;
    private final RelativeLayout emptyRow;
    private final TextView headerText;
    private final TextView footerText;
    private final TextView sideText;
    private final LinearLayout contentRow;
    private final RelativeLayout footerRow;
    private final TextView tipTitle;
    private final TextView tipText;

    public DangerViewHolder(View view) {
      super(view);
      actionButton = view.findViewById(R.id.danger_row_button);
      dangerRow = view.findViewById(R.id.danger_row);
      actionRow = view.findViewById(R.id.action_row);
      dangerIcon = view.findViewById(R.id.danger_icon);
      titleText = view.findViewById(R.id.danger_row_title);
      subtitleText = view.findViewById(R.id.danger_row_title_subtitle);
      detailText = view.findViewById(R.id.danger_row_title_detail);
      iconContainer = view.findViewById(R.id.danger_icon_container);
      ribbonText = view.findViewById(R.id.danger_recommend_ribbon);
      footerRow = view.findViewById(R.id.bottom_row);
      headerText = view.findViewById(R.id.head_words);
      footerText = view.findViewById(R.id.foot_words);
      badgeIcon = view.findViewById(R.id.badge_icon);
      contentRow = view.findViewById(R.id.title_row);
      sideText = view.findViewById(R.id.head_words);
      tipTitle = view.findViewById(R.id.triangle_tip_title);
      tipText = view.findViewById(R.id.triangle_tip_next);
      appListRow = view.findViewById(R.id.app_list_row);
      appList = view.findViewById(R.id.app_list);
      appListIcon = view.findViewById(R.id.app_list_icon);
      appCountText = view.findViewById(R.id.app_count);
      emptyRow = view.findViewById(R.id.empty_row);
      progressBar = view.findViewById(R.id.progressBar);
      // Runs once for each inflated holder, so the language-specific text sizes and widths are set
      // at creation and carry over when the holder is rebound.
      adjustTextWidths(ribbonText, headerText, footerText);
    }
  }

  /**
   * Summary row filled by bindSummary: a colored count in title, a hint, a summary line and an
   * icon; only the virus and permission branches hide its progress bar.
   */
  public class OtherViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ProgressBar progress;
    private final ImageView icon;
    private final TextView summary;
    private final TextView hint;

    public OtherViewHolder(View view) {
      super(view);
      icon = view.findViewById(R.id.row_icon);
      title = view.findViewById(R.id.row_title);
      summary = view.findViewById(R.id.row_subtitle);
      progress = view.findViewById(R.id.other_row_progress);
      hint = view.findViewById(R.id.row_detail);
    }
  }

  /**
   * The grid recycler is looked up by the row_icon id and the standalone icon by privacy_row_icon;
   * bindPrivacyItem shows one and hides the other.
   */
  public class PrivacyViewHolder extends RecyclerView.ViewHolder {
    private final TextView subtitle;
    public final TextView title;
    private final TextView detail;
    private final ImageView icon;
    public final RecyclerView recycler;


    public PrivacyViewHolder(View view) {
      super(view);
      icon = view.findViewById(R.id.privacy_row_icon);
      title = view.findViewById(R.id.row_title);
      recycler = view.findViewById(R.id.row_icon);
      subtitle = view.findViewById(R.id.row_subtitle);
      detail = view.findViewById(R.id.row_detail);
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * The tag is the row's type string set in onBindViewHolder, and it is passed on together with
   * the tapped view.
   */
  @Override
  public void onClick(View v) {
    String tag = (String) v.getTag();
    itemClickListener.onItemClicked(v, tag);
  }

  /**
   * Seven danger types share the danger layout and the privacy type gets the privacy layout. Every
   * other type string, including browsing, search, clipboard, garbage, virus and permission, falls
   * through to the plain summary layout. getType must not return null, since equals is called on
   * its result.
   */
  @Override
  public int getItemViewType(int position) {
    String pathType = items.get(position).getType();
    if (pathType.equals(Constant.ResultType.PROTECTION) ||
            pathType.equals(Constant.ResultType.TROJAN) ||
            pathType.equals(Constant.ResultType.TROJAN_FILE) ||
            pathType.equals(Constant.ResultType.USEAGE) ||
            pathType.equals(Constant.ResultType.APPLOCK_ONE) ||
            pathType.equals(Constant.ResultType.APPLOCK_TWO) ||
            pathType.equals(Constant.ResultType.VULNERABILITY)
            ) {
      return ITEM_TYPE
              .DANGER.ordinal();
    } else if (pathType.equals(Constant.ResultType.PRIVACY)) {
      return ITEM_TYPE
              .PRIVACY.ordinal();
    }
    return ITEM_TYPE.OTHER.ordinal();
  }

  /**
   * Inflates with attachToRoot false so RecyclerView attaches the view itself; each row gets this
   * adapter as its click listener, and the view is also kept in the per-type field, replacing the
   * one stored before.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    if (viewType == ITEM_TYPE
            .DANGER.ordinal()) {
      dangerView = inflater.inflate(R.layout.result_danger_row, parent, false);
      dangerView.setOnClickListener(this);
      holder = new DangerViewHolder(dangerView);
    } else if (viewType == ITEM_TYPE
            .PRIVACY.ordinal()) {
      privacyView = inflater.inflate(R.layout.result_exposure_row, parent, false);
      privacyView.setOnClickListener(this);
      holder = new PrivacyViewHolder(privacyView);
    } else {
      otherView = inflater.inflate(R.layout.result_other_row, parent, false);
      otherView.setOnClickListener(this);
      holder = new OtherViewHolder(otherView);
    }
    return holder;
  }

  /**
   * Used for every row except the last: equal side and top margins and no bottom margin, so two
   * neighbouring rows are separated only by the lower row's top margin. The cast needs the view's
   * params to be RecyclerView.LayoutParams, which inflating against the RecyclerView parent
   * provides.
   */
  private void applyTopMargins(View v) {
    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
    int margin = (int) context.getResources().getDimension(R.dimen.dp15);
    params.setMargins(margin, margin, margin, 0);
    v.setLayoutParams(params);
  }

  /**
   * Used only for the last row, adding a bottom margin below the list; for one specific device
   * model string, the bottom margin uses the larger dp60 dimension instead of dp15.
   */
  private void applyBottomMargins(View v) {
    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
    int margin = (int) context.getResources().getDimension(R.dimen.dp15);
    if (Build.MODEL.equals("Nexus 5X")) {
      params.setMargins(margin, margin, margin, (int) context.getResources().getDimension(R.dimen
              .dp60));
    } else {
      params.setMargins(margin, margin, margin, margin);
    }
    v.setLayoutParams(params);
  }

  /**
   * Branches on the group's type string. Each danger branch replaces the action button's listener,
   * while footer and icon container listeners are set only by the branches that use them.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

    final String pathType = items.get(position).getType();

    // Margins are applied again on every bind because a recycled view can move from the last
    // position to a middle one or back.
    if (position == items.size() - 1) {
      applyBottomMargins(holder.itemView);
    } else {
      applyTopMargins(holder.itemView);
    }

    // The tag carries the type to onClick for whole-row taps.
    holder.itemView.setTag(pathType);

    // Read on every bind, but only the virus branch uses it.
    long totalSize = ScanManager.getInstance().getTotalSize();
    // The holder field has to be set before the branches below, because they read the field rather
    // than the local holder.
    if (holder instanceof OtherViewHolder) {
      otherHolder = (OtherViewHolder) holder;
    } else if (holder instanceof PrivacyViewHolder) {
      privacyHolder = (PrivacyViewHolder) holder;
    } else {
      dangerHolder = (DangerViewHolder) holder;
    }
    if (pathType.equals(Constant.ResultType.APPLOCK_ONE)) {
      showAppLockList();
      // Every danger type other than the two trojan types passes -1 as the position; the trojan
      // types report their adapter position.
      dangerHolder.actionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          actionListener.onActionSelected(pathType, -1);
        }
      });
    } else if (pathType.equals(Constant.ResultType.VULNERABILITY)) {
      showVulnerability();
      dangerHolder.actionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          actionListener.onActionSelected(pathType, -1);
        }
      });
    } else if (pathType.equals(Constant.ResultType.APPLOCK_TWO)) {
      showAppLockPrompt();
      dangerHolder.actionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          actionListener.onActionSelected(pathType, -1);
        }
      });
      // The footer of the app lock prompt reports a dismissal with the position captured when this
      // holder was bound.
      dangerHolder.footerRow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          actionListener.onItemDismissed(pathType, position);
        }
      });
    } else if (pathType.equals(Constant.ResultType.USEAGE)) {
      showUsage();
      dangerHolder.actionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          actionListener.onActionSelected(pathType, -1);
        }
      });
    } else if (pathType.equals(Constant.ResultType.PROTECTION)) {
      showProtection();
      dangerHolder.actionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          actionListener.onActionSelected(pathType, -1);
        }
      });
    } else if (pathType.equals(Constant.ResultType.TROJAN) || pathType.equals(Constant.ResultType
            .TROJAN_FILE)) {
      bindDangerItem(pathType, position);
      dangerHolder.actionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          actionListener.onActionSelected(pathType, position);
        }
      });

      // Reports a dismissal with the bound position, subject to the allowRemove gate.
      dangerHolder.iconContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (allowRemove) {
            actionListener.onItemDismissed(pathType, position);
            allowRemove = false;
          }
        }
      });

    } else if (pathType.equals(Constant.ResultType.PRIVACY)) { // privacy summary
      // The privacy group's data must be a HashMap of items; the cast throws ClassCastException at
      // bind time if it is anything else.
      bindPrivacyItem((HashMap<String, ScanResultItem>) items.get(position).getData(), position);
    } else if (pathType.equals(Constant.ResultType.BROWSING)) { // browser
      // Browsing and search rows show the size of their list data as the count, while the
      // clipboard row always shows 1.
      bindSummary(R.drawable.result_browsing_icon, "" + ((List<?>) items.get(position)
              .getData()).size(), getString(R.string.scan_result_privacy_title_browser),
              getString(R.string.home_optimize_browser_desc2), R.color.result_browsing);
    } else if (pathType.equals(Constant.ResultType.SEARCH)) { // searchengine
      bindSummary(R.drawable.result_searching_icon, "" + ((List<?>) items.get(position)
              .getData()).size(), getString(R.string.home_optimize_search_title_text),
              getString(R.string.home_optimize_search_desc2), R.color.result_search);
    } else if (pathType.equals(Constant.ResultType.CLIPBOARD)) { // clipboard
      bindSummary(R.drawable.result_clip_icon, "1",
              getString(R.string.scan_result_privacy_title_clipboard),
              getString(R.string.home_optimize_clip_desc2), R.color.result_clipboard);
    } else if (pathType.equals(Constant.ResultType.GARBAGE)) {  // garbage
      // Garbage data must be a boxed Long; the count text joins the formatted number and the unit
      // from SizeFormatter.
      long garbageSize = (long) items.get(position).getData();
      bindSummary(R.drawable.result_garbage_icon,
              SizeFormatter.formatNumber(garbageSize) + SizeFormatter.formatUnit(garbageSize),
              getString(R.string.scan_result_garbage_main_title), getString(R.string
                      .home_optimize_garbage_clear_desc2), R.color.result_garbage);
    } else if (pathType.equals(Constant.ResultType.VIRUS)) {
      // Virus rows always show 0 as the count and put the total size into the summary. With a
      // total of 120, the summary reads 120, a space, the subtitle, a space, and then the suffix
      // string.
      String maintitle, subTitle;
      if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
        maintitle = getString(R.string.vulnerability_warning_title);
        subTitle = " " + getString(R.string.scan_result_quick_virus_title) + " ";
      } else if (processType.equals(AppEntity.ProcessType.DEEP_SCAN)) {
        maintitle = getString(R.string.scan_result_deep_virus_title);
        subTitle = " " + getString(R.string.scan_result_deep_virus_title_subtitle2) + " ";
      } else {
        maintitle = null;
        subTitle = null;
      }
      bindSummary(R.drawable.result_virus_icon, "0", maintitle,
              totalSize + subTitle + getString(R.string.scan_result_virus_title_subtitle3), R
                      .color.result_virus);
      // Hides the progress bar for virus rows; the other summary branches leave it as it was.
      otherHolder.progress.setVisibility(View.GONE);
    } else if (pathType.equals(Constant.ResultType.PERMISSION)) {
      // Permission rows also show a fixed count of 0, with the wording chosen by scan type.
      String maintitle, subTitle;
      if (processType.equals(AppEntity.ProcessType.SECURITY_SCAN)) {
        maintitle = getString(R.string.scan_result_repair_main_title_permission);
        subTitle = getString(R.string.scan_result_quick_title_subtitle2_permission);
      } else if (processType.equals(AppEntity.ProcessType.DEEP_SCAN)) {
        maintitle = getString(R.string.scan_result_repair_deep_title_permission);
        subTitle = getString(R.string.scan_result_deep_title_subtitle2_permission);
      } else {
        maintitle = null;
        subTitle = null;
      }
      bindSummary(R.drawable.icon_issue_safe, "0", maintitle, subTitle, R.color
              .result_permission);
      otherHolder.progress.setVisibility(View.GONE);
    }
  }

  /**
   * countText fills the large count text in textColor. An iconResId of 0 leaves the icon
   * unchanged, so a recycled holder keeps the previous row's image.
   */
  private void bindSummary(int iconResId, String countText, String hintText, String summaryText, int textColor) {
    otherHolder.title.setText(countText);
    otherHolder.title.setTextColor(ColorCompat.getColor(context, textColor));
    otherHolder.hint.setText(hintText);
    otherHolder.summary.setText(summaryText);
    if (iconResId != 0) {
      otherHolder.icon.setImageResource(iconResId);
    }
  }

  /**
   * Shows only the danger row section and labels the button with the operation text; the footerRow
   * visibility is left as it was.
   */
  private void showProtection() {
    dangerHolder.dangerRow.setVisibility(View.VISIBLE);
    dangerHolder.contentRow.setVisibility(View.GONE);
    dangerHolder.actionRow.setVisibility(View.GONE);
    dangerHolder.appListRow.setVisibility(View.GONE);
    dangerHolder.emptyRow.setVisibility(View.GONE);
    dangerHolder.progressBar.setVisibility(View.GONE);
    dangerHolder.actionButton.setText(context.getResources().getString(R.string.danger_operation));
  }

  /**
   * Shows the content row with the usage badge and the enable button, and hides the footer row,
   * which the app lock prompt shows.
   */
  private void showUsage() {
    dangerHolder.contentRow.setVisibility(View.VISIBLE);
    dangerHolder.actionRow.setVisibility(View.GONE);
    dangerHolder.dangerRow.setVisibility(View.GONE);
    dangerHolder.appListRow.setVisibility(View.GONE);
    dangerHolder.emptyRow.setVisibility(View.GONE);
    dangerHolder.progressBar.setVisibility(View.GONE);
    dangerHolder.footerRow.setVisibility(View.GONE);
    dangerHolder.badgeIcon.setImageResource(R.drawable.ic_tablist_usage);
    dangerHolder.actionButton.setText(getString(R.string.danger_enable));
  }

  /**
   * Uses the same content-row variant as showUsage, plus the visible footer tip, whose tap
   * onBindViewHolder wires to a dismissal.
   */
  private void showAppLockPrompt() {
    dangerHolder.contentRow.setVisibility(View.VISIBLE);
    dangerHolder.actionRow.setVisibility(View.GONE);
    dangerHolder.dangerRow.setVisibility(View.GONE);
    dangerHolder.appListRow.setVisibility(View.GONE);
    dangerHolder.emptyRow.setVisibility(View.GONE);
    dangerHolder.progressBar.setVisibility(View.GONE);
    dangerHolder.footerRow.setVisibility(View.VISIBLE);
    dangerHolder.tipTitle.setText(getString(R.string.lock_tip_title_one));
    dangerHolder.tipText.setText(getString(R.string.lock_tip_text_one));
    dangerHolder.badgeIcon.setImageResource(R.drawable.ic_tablist_lock);
    dangerHolder.sideText.setText(R.string.lock_first_lock);
    dangerHolder.actionButton.setText(getString(R.string.lock_first_button));
  }

  /**
   * The count text shows the full size of the ScanSession list, while the icons use at most its
   * first four apps. With three apps the row shows 3 and a single lock icon; with six it shows 6
   * and a two-by-two grid of the first four.
   */
  private void showAppLockList() {
    dangerHolder.contentRow.setVisibility(View.GONE);
    dangerHolder.actionRow.setVisibility(View.GONE);
    dangerHolder.dangerRow.setVisibility(View.GONE);
    dangerHolder.appListRow.setVisibility(View.VISIBLE);
    dangerHolder.emptyRow.setVisibility(View.GONE);
    dangerHolder.progressBar.setVisibility(View.GONE);
    dangerHolder.actionButton.setText(getString(R.string.lock_first_selected));

    if (appItems.size() > 0) {
      appItems.clear();
    }
    List<AppInfo> list = (List<AppInfo>) ScanSession.getInstance().getItems();
    dangerHolder.appCountText.setText(list.size() + " " + getString(R.string.applock_dangerous_text));
    for (int i = 0; i < list.size(); i++) {
      if (i < 4) {
        appItems.add(list.get(i));
      }
    }
    // The grid needs exactly four apps, since appItems never holds more than four.
    if (appItems.size() < 4) {
      dangerHolder.appListIcon.setVisibility(View.VISIBLE);
      dangerHolder.appList.setVisibility(View.GONE);
      dangerHolder.appListIcon.setImageResource(R.drawable.ic_tablist_lock);
    } else {
      dangerHolder.appListIcon.setVisibility(View.GONE);
      dangerHolder.appList.setVisibility(View.VISIBLE);
      RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
      AppIconAdapter appIconAdapter = new AppIconAdapter();
      dangerHolder.appList.setAdapter(appIconAdapter);
      dangerHolder.appList.setLayoutManager(layoutManager);
      // As in bindPrivacyItem, removes any earlier decoration so that a rebind starts the offset
      // count over.
      if (dangerHolder.appList.getItemDecorationCount() > 0) {
        dangerHolder.appList.removeItemDecorationAt(0);
      }
      dangerHolder.appList.addItemDecoration(new ItemSpacingDecoration((int) context
              .getResources().getDimension(R.dimen.dp28),
              (int) context.getResources().getDimension(R.dimen.dp22)));
    }
  }

  /**
   * Shows the empty row with a progress bar sized to the row, and labels the button with the
   * uninstall text.
   */
  private void showVulnerability() {
    dangerHolder.dangerRow.setVisibility(View.GONE);
    dangerHolder.contentRow.setVisibility(View.GONE);
    dangerHolder.actionRow.setVisibility(View.GONE);
    dangerHolder.appListRow.setVisibility(View.GONE);
    dangerHolder.emptyRow.setVisibility(View.VISIBLE);
    dangerHolder.progressBar.setVisibility(View.VISIBLE);

    // stretch the progress bar to the measured height of the row
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    // Binding runs before layout, so measuring with unspecified specs gives the row's natural size
    // without any limit from the parent.
    dangerHolder.itemView.measure(widthSpec, heightSpec);
    int height = dangerHolder.itemView.getMeasuredHeight();
    // The cast needs the progress bar's parent in the danger layout to be a RelativeLayout.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dangerHolder.progressBar
            .getLayoutParams();
    params.height = height;
    dangerHolder.progressBar.setLayoutParams(params);
    dangerHolder.actionButton.setText(context.getResources().getString(R.string.uninstall));
  }

  /**
   * The group's data must be a single ScanResultItem. TROJAN shows the icon container, the
   * uninstall label and the item's time as a date; TROJAN_FILE makes the container INVISIBLE,
   * which keeps its space, and shows the delete label with the item's detail text.
   */
  private void bindDangerItem(String pathType, int position) {
    ScanResultGroup result = items.get(position);
    dangerHolder.contentRow.setVisibility(View.GONE);
    dangerHolder.actionRow.setVisibility(View.VISIBLE);
    dangerHolder.dangerRow.setVisibility(View.GONE);
    dangerHolder.appListRow.setVisibility(View.GONE);
    dangerHolder.emptyRow.setVisibility(View.GONE);
    dangerHolder.progressBar.setVisibility(View.GONE);
    ScanResultItem scanResult = (ScanResultItem) result.getData();
    dangerHolder.titleText.setText(scanResult.getTitle());

    if (pathType.equals(Constant.ResultType.TROJAN)) {
      dangerHolder.iconContainer.setVisibility(View.VISIBLE);
      dangerHolder.actionButton.setText(context.getResources().getString(R.string
              .danger_item_uninstall));
      dangerHolder.subtitleText.setText(getString(R.string
              .danger_item_subtitle_uninstall));
      dangerHolder.detailText.setText(formatDate(scanResult.getTime()));
    } else {
      dangerHolder.iconContainer.setVisibility(View.INVISIBLE);
      dangerHolder.actionButton.setText(context.getResources().getString(R.string
              .danger_item_delete));
      dangerHolder.subtitleText.setText(getString(R.string
              .danger_item_subtitle_delete));
      dangerHolder.detailText.setText(scanResult.getDetail());
    }
    // The icon is replaced only when the item has one; when it is null, the view keeps the image
    // it already had.
    if (scanResult.getIcon(context) != null) {
      dangerHolder.dangerIcon.setImageDrawable(scanResult.getIcon(context));
    }
  }

  /**
   * Serves the app lock grid directly from appItems, so its count and icons follow whatever that
   * list holds at layout time.
   */
  class AppIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AppIconAdapter() {
    }

    @Override
    public int getItemCount() {
      return appItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof AppIconViewHolder) {
        // Falls back to the generic file icon when an app has no icon.
        if (appItems.get(position).getIcon(context) != null) {
          ((AppIconViewHolder) holder).icon.setImageDrawable(appItems.get(position).getIcon
                  (context));
        } else {
          ((AppIconViewHolder) holder).icon.setImageResource(R.drawable.file_icon);
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view;
      // Both icon adapters inflate the same single-icon item layout.
      view = inflater.inflate(R.layout.applock_icon_item, parent, false);
      return new AppIconViewHolder(view);
    }

    class AppIconViewHolder extends RecyclerView.ViewHolder {

      private final ImageView icon;

      public AppIconViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.app_icon);
      }
    }
  }


  /**
   * Serves the privacy preview grid directly from previewItems, so its count and icons follow that
   * list at layout time.
   */
  class ResultIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ResultIconAdapter() {
    }

    @Override
    public int getItemCount() {
      return previewItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof ResultIconViewHolder) {
        // Falls back to the generic file icon when an entry has no icon.
        if (previewItems.get(position).getIcon(context) != null) {
          ((ResultIconViewHolder) holder).icon.setImageDrawable(previewItems.get(position).getIcon
                  (context));
        } else {
          ((ResultIconViewHolder) holder).icon.setImageResource(R.drawable.file_icon);
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view;
      view = inflater.inflate(R.layout.applock_icon_item, parent, false);
      return new ResultIconViewHolder(view);
    }

    class ResultIconViewHolder extends RecyclerView.ViewHolder {

      private final ImageView icon;

      public ResultIconViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.app_icon);
      }
    }
  }

  /**
   * onActionSelected receives the row type and either the adapter position (for the trojan types)
   * or -1; onItemDismissed receives the type and the position captured at bind time.
   */
  public interface ActionListener {
    void onItemDismissed(String type, int position);

    void onActionSelected(String type, int position);
  }

  /**
   * Receives the tapped row view and the type tag set during binding; onClick calls it for every
   * row tap, so it must be set before rows can be tapped.
   */
  public interface ItemClickListener {
    void onItemClicked(View v, String type);
  }

  /**
   * Reads the language code from SizeFormatter for each comparison. For "ru", the ribbon and
   * footer text shrink to dp13 and the header width is capped at dp153; for a group of seven
   * codes, the header is capped at dp155; for "tl", the footer is capped at dp154. Any other
   * language keeps the sizes from the layout.
   */
  private void adjustTextWidths(TextView ribbonText, TextView headerText, TextView footerText) {
    if ("ru".equals(SizeFormatter.getLanguage(context))) {
      ribbonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dp13));
      footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dp13));
      headerText.setMaxWidth((int) context.getResources().getDimension(R.dimen.dp153));
    } else if ("bg".equals(SizeFormatter.getLanguage(context)) || "cs".equals(SizeFormatter
            .getLanguage(context))
            || "ro".equals(SizeFormatter.getLanguage(context)) || "pt".equals(SizeFormatter
            .getLanguage(context))
            || "sv".equals(SizeFormatter.getLanguage(context)) || "sk".equals(SizeFormatter
            .getLanguage(context)) || "es".equals(SizeFormatter.getLanguage(context))) {
      headerText.setMaxWidth((int) context.getResources().getDimension(R.dimen.dp155));
    } else if ("tl".equals(SizeFormatter.getLanguage(context))) {
      footerText.setMaxWidth((int) context.getResources().getDimension(R.dimen.dp154));
    }
  }
}
