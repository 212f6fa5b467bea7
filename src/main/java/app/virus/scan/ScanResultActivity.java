/*
 * Lists installed apps that the scan flagged as virus or risk, in an expandable list with one
 * group per category, and lets the user select entries and delete them. onCreate creates the
 * selection helper, binds the toolbar and bottom-bar buttons, then calls loadResults. loadResults
 * builds the groups on a background task and sends message 0 to the handler. The handler then
 * creates the adapter, wires select-all and applies the current mode. Mode moves between
 * STATE_EMPTY, STATE_LIST and STATE_EDIT through the bottom bar and action button, and updateState
 * keeps visibility and icons in step with it. Checkbox changes and the select-all button go to
 * SelectionHelper, which is built with this activity as its listener. The selectAll and
 * onItemChecked overrides keep selectedItems and the select-all icon current. Deleting hands
 * selectedItems to ScanManager and then prunes the local groups.
 */
package app.virus.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.sty.entity.GroupWhiteList;
import com.valbelix.sty.mgr.ScanManager;
import com.valbelix.sty.R;
import com.lorvono.ui.ThemedBaseActivity;
import com.lorvono.ui.SelectionHelper;
import com.lorvono.ui.SelectionListener;
import com.lorvono.ui.TaskRunner;
import com.lorvono.ui.PrefUtils2;
import com.lorvono.ui.AppInstallUtil;
import com.lorvono.ui.WhitelistStore;
import com.lorvono.ui.CheckState;
import com.lorvono.ui.ItemType;
import com.lorvono.ui.ScanResultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 扫描结果
 */
public class ScanResultActivity extends ThemedBaseActivity
        implements View.OnClickListener, SelectionListener {



    private RelativeLayout bottomBar;
    private ImageView actionButton;
    private ImageView selectAllButton;
    private LinearLayout emptyView;
    private ExpandableListView listView;
    private GroupAdapter adapter;
    /**
     * Holds one of the three STATE constants. It is set on the background task in loadResults and
     * read on the main thread after the handler message arrives.
     */
    private int mode;
    private final int STATE_EMPTY = 0;
    private final int STATE_LIST = 1;
    private final int STATE_EDIT = 2;
    private ImageView scanIcon;
    private List<ScanResultItem> allItems = new ArrayList<>();
    /**
     * Items the user has checked, with no duplicates; onItemChecked adds to it and removes from
     * it. It is emptied after deletion and by deselectAll.
     */
    private List<ScanResultItem> selectedItems = new ArrayList<>();
    /**
     * Built by buildGroups with up to two entries: virus first, then risks. Each group is added
     * only if it has items.
     */
    private List<GroupWhiteList> groups = new ArrayList<>();
    private List<ScanResultItem> virusItems = new ArrayList<>();
    private List<ScanResultItem> riskItems = new ArrayList<>();
    private ProgressBar progressBar;

    private SelectionHelper selectionHelper;

    /**
     * The progress bar is looked up here rather than in initToolbar because the handler hides it
     * when loading ends.
     */
    private void loadResults() {
        progressBar = (ProgressBar) findViewById(R.id.scan_progress);

        // The bar is shown only when ScanManager holds results; with none, the empty state comes
        // up almost at once.
        if(ScanManager.getInstance().getScanResults().size()>0){
            progressBar.setVisibility(View.VISIBLE);
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                buildGroups();
                // Chosen from the built groups. For example, if every result is whitelisted or no
                // longer installed, groups stays empty and the mode becomes STATE_EMPTY.
                mode = isEmpty() ? STATE_EMPTY : STATE_LIST;
                // View work is deferred to the handler, so the adapter and visibility changes
                // happen on the main thread.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Applied to the last child of each group so that its content is not covered by the bottom
     * toolbar.
     */
    private void setBottomPadding(View view){
        int padding = (int)getResources().getDimension(R.dimen.margin_bottom_toolbar);
        view.setPadding(0, 0, 0, padding);
    }

    /**
     * Keeps only VIRUS or RISK items whose package is still installed; other types are dropped. An
     * exception from the install check is printed and the item is skipped.
     */
    private void classifyItem(ScanResultItem item){
       try{
           if(item.getType()==ItemType.VIRUS.getValue()) {
               if(PrefUtils2.isInstalled(ScanResultActivity.this, item.getPackageName())) {
                   virusItems.add(item);
               }
           }
           else if(item.getType()==ItemType.RISK.getValue()) {
               if(PrefUtils2.isInstalled(ScanResultActivity.this, item.getPackageName())) {
                   riskItems.add(item);
               }
           }
       }catch(Exception e){
           e.printStackTrace();
       }
    }



    /**
     * Created when the activity is constructed, so messages are handled on the main thread.
     * Message 0 means loadResults has finished building groups.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                progressBar.setVisibility(View.INVISIBLE);
                // Order matters: setupList binds emptyView and listView and creates the adapter,
                // and updateState uses all three.
                setupList();
                setupSelectAll();
                updateState();
            }
        }
    };

    private void setupList(){
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        listView = (ExpandableListView) findViewById(R.id.listView);
        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        if(groups.size()>0){
            // Every group is expanded, and the click listener returning true stops taps from
            // collapsing them.
            for(int i=0; i<groups.size(); i++){
                listView.expandGroup(i);
            }
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    return true;
                }
            });
        }
    }

    private boolean isEmpty(){
        return groups.size()<=0;
    }

    private void removeSelected(){
        // Each selected item is removed from the first group if it is there, otherwise from the
        // second. A group left with no items is removed from groups.
        for(ScanResultItem item : selectedItems){
            if(groups.get(0).getInfos().contains(item)){
                groups.get(0).getInfos().remove(item);
                if(groups.get(0).getInfos().size()==0)groups.remove(0);
            }else{
                groups.get(1).getInfos().remove(item);
                if(groups.get(1).getInfos().size()==0)groups.remove(1);

            }
        }
        selectedItems.clear();
    }

    /**
     * Maps the mode to visibility and icons. The select-all button appears only in STATE_EDIT,
     * where the action button becomes delete; in STATE_LIST it is the edit button.
     */
    private void updateState(){
        switch(mode){
            case STATE_EMPTY:
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.INVISIBLE);
                selectAllButton.setVisibility(View.INVISIBLE);
                scanIcon.setImageResource(R.drawable.ic_done_all_24dp);
                break;
            case STATE_LIST:
                emptyView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.INVISIBLE);
                scanIcon.setImageResource(R.drawable.ic_done_all_24dp);
                actionButton.setImageResource(R.drawable.ic_edit_24dp);
                adapter.notifyDataSetChanged();
                break;
            case STATE_EDIT:
                emptyView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
                selectAllButton.setImageResource(R.drawable.ic_select_all_white_24dp);
                scanIcon.setImageResource(R.drawable.ic_done_blue_24dp);
                actionButton.setImageResource(R.drawable.ic_delete_24dp);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void setupSelectAll(){
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counts every child across all groups. If all of them are already selected, the
                // button clears the selection; otherwise it selects everything. For example, with
                // 3 items and 3 selected, it deselects all.
                int count = 0;
                for(int i = 0; i < groups.size(); i++) {
                    for (int j = 0; j < groups.get(i).getInfos().size(); j++) {
                        count++;
                    }
                }
                if (selectedItems.size()==count) {
                    selectionHelper.setAllSelected(false);

                } else {
                    selectionHelper.setAllSelected(true);
                }
            }
        });
    }

    /**
     * Must run before loadResults, because the handler's setupSelectAll and updateState use the
     * buttons bound here.
     */
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        selectAllButton = (ImageView) findViewById(R.id.selectAllBtn);
        actionButton = (ImageView) findViewById(R.id.actionButton);
        scanIcon = (ImageView) findViewById(R.id.scanIcon);
        selectAllButton.setImageResource(R.drawable.ic_select_all_white_24dp);
        // The bottom bar and action button share this activity's onClick, which tells them apart
        // by view id.
        bottomBar.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    /**
     * The items' checked flags are reset and selectedItems is emptied with them.
     */
    private void deselectAll(){
        for(GroupWhiteList group : groups){
            for(ScanResultItem item : group.getInfos()){
                item.setChecked(false);
            }
        }
        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    private void buildGroups() {
       // The groups and category lists are cleared first, so building again does not duplicate
       // entries.
       if(groups.size()>0){
           groups.clear();
       }
       if(virusItems.size()>0){
           virusItems.clear();
       }
        if(riskItems.size()>0){
            riskItems.clear();
        }
        Map<String, ScanResultItem> map = ScanManager.getInstance().getScanResults();
        // A null or empty result map leaves groups empty, which loadResults turns into
        // STATE_EMPTY.
        if(map==null||map.size()<=0){
            return;
        }
        for (ScanResultItem item : map.values()) {
            if (WhitelistStore.getInstance().isWhitelisted(item.getPackageName())) {
                continue;
            }
            // Items without an icon get one cached from the installed app, so bindChildView can
            // show it. If there is still none, the error icon is used.
            if(item.getIcon(this)==null){
                ScanResultItem.cacheIcon(item.getPackageName(), AppInstallUtil.getAppIcon(ScanResultActivity.this, item.getPackageName()));
            }
            classifyItem(item);
        }

            // Adding the virus group before the risks group fixes their display order. The type
            // strings "virus" and "risks" are what setGroupTitle matches on.
            if(virusItems.size()>0){
                groups.add(new GroupWhiteList("virus", virusItems));
            }
            if(riskItems.size()>0) {
                groups.add(new GroupWhiteList("risks", riskItems));
            }

    }

    private void clearBottomPadding(View view){
        view.setPadding(0, 0, 0, 0);
    }

    public class GroupAdapter extends BaseExpandableListAdapter {

        private void setGroupTitle(View convertView, int groupPosition){
            TextView title = (TextView) convertView.findViewById(R.id.group_title);
            if(groups.get(groupPosition).getType().equals("virus")){
                title.setText(getResources().getString(R.string.virus));
            }else if(groups.get(groupPosition).getType().equals("risks")){
                title.setText(getResources().getString(R.string.risky));
            }
        }

        private void bindChildView(final View convertView, final ChildViewHolder holder, final int groupPosition, final int childPosition){
            // Rows are recycled, so the padding and divider are set both ways: the last child gets
            // bottom padding and no divider, and every other child has them reset.
            if(childPosition==getChildrenCount(groupPosition) - 1){
                setBottomPadding(convertView);
                holder.divider.setVisibility(View.GONE);
            }else{
                clearBottomPadding(convertView);
                holder.divider.setVisibility(View.VISIBLE);
            }
            if(groups.size()>0){
                if(groups.get(groupPosition).getInfos().size()>0){
                    final ScanResultItem item = groups.get(groupPosition).getInfos().get(childPosition);
                    if(item.getIcon(ScanResultActivity.this)!=null){
                        holder.icon.setImageDrawable(item.getIcon(ScanResultActivity.this));
                    }else{
                        holder.icon.setImageResource(R.drawable.ic_error_app_24dp);
                    }
                    holder.nameText.setText(item.getLabel());
                    // Checkboxes are shown only in edit mode. INVISIBLE keeps their space, so the
                    // row layout does not shift when the mode changes.
                    if(mode==STATE_EDIT){
                        holder.checkBox.setVisibility(View.VISIBLE);
                    } else{
                        holder.checkBox.setVisibility(View.INVISIBLE);
                    }

                    // The old listener is detached before setChecked, so a recycled row's listener
                    // does not fire for the previous item when the new item's state is applied.
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(item.isChecked());
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                            item.setChecked(isChecked);
                            selectionHelper.setItemChecked(isChecked,item);
                        }
                    });
                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getInfos().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are the positions themselves, which is what hasStableIds reports as stable.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if(groupPosition <= groups.size()){
                return groups.get(groupPosition).getInfos().size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);

        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A new group row is inflated on each call, and convertView is ignored.
            final View view = LayoutInflater.from(ScanResultActivity.this).inflate(R.layout.item_expanded_listview_group, null);
            setGroupTitle(view, groupPosition);
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView,ViewGroup parent) {

            ChildViewHolder holder;
            // A holder is created only for a newly inflated row. Recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ScanResultActivity.this).inflate( R.layout.item_expanded_listview_swipe_child, null);
                holder = new ChildViewHolder();
                holder.nameText = (TextView) convertView.findViewById( R.id.nameText);
                holder.icon = (ImageView) convertView.findViewById( R.id.iconImageView);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.divider = convertView.findViewById( R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            bindChildView(convertView, holder, groupPosition, childPosition);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable themselves; selection happens only through the checkbox.
            return false;
        }
    }

    class ChildViewHolder{
        TextView nameText;
        ImageView icon;
        CheckBox checkBox;
        View divider;

        private ChildViewHolder() {
        }
    }

    @Override
    public boolean isHaveToolbar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bottomBar:
                // In edit mode, the bottom bar leaves edit mode and clears the selection. In any
                // other mode it closes the screen.
                if(mode==STATE_EDIT){
                    mode = STATE_LIST;
                    updateState();
                    deselectAll();
                }else {
                    finish();
                }
                break;
            case R.id.actionButton:
                // In list mode the action button enters edit mode with nothing selected. In edit
                // mode it deletes the selected items.
                if(mode==STATE_LIST){
                    mode = STATE_EDIT;
                    updateState();
                    deselectAll();
                }else{
                    // The items are removed from ScanManager's results first, then removeSelected
                    // prunes the local groups and empties selectedItems.
                    ScanManager.getInstance().removeItems(selectedItems);
                    removeSelected();
                    selectAllButton.setImageResource(R.drawable.ic_select_all_white_24dp);
                    // Once the last group is gone, the screen switches to the empty state.
                    if(groups.size()==0){
                        mode = STATE_EMPTY;
                        updateState();
                    }
                    adapter.notifyDataSetChanged();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that the helper exists before any other setup runs.
        selectionHelper = new SelectionHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        initToolbar();
        loadResults();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so that handleMessage cannot touch views after the activity
        // is destroyed.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void selectAll(boolean isSelect) {
        // Sets every item's checked flag and reports each one to selectionHelper, then redraws so
        // the checkboxes match.
        for(GroupWhiteList group : groups){
            for(ScanResultItem item : group.getInfos()){
                item.setChecked(isSelect);
                selectionHelper.setItemChecked(item.isChecked(),item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChecked(boolean isChecked,ScanResultItem item) {
        // Updates the item's check state and keeps selectedItems free of duplicates. Unchecking an
        // item that is not in the list changes nothing.
        if(isChecked){
            item.setCheckState(CheckState.CHECKED.getValue());
            if(!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }else{
            item.setCheckState(CheckState.UNCHECKED.getValue());
            if(selectedItems.contains(item)){
                selectedItems.remove(item);
            }
        }
        int count = 0;
        for(int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).getInfos().size(); j++) {
                count++;
            }
        }
        // The select-all icon turns blue only when every item is selected. For example, with 2
        // items both checked it is blue, and unchecking one turns it white.
        if (selectedItems.size()==count) {

            selectAllButton.setImageResource(R.drawable.ic_select_all_blue_24dp);
        } else {
            selectAllButton.setImageResource(R.drawable.ic_select_all_white_24dp);
        }
    }
}
