/*
 * Shows the photos held by the shared PhotoModel in date groups and lets the user delete the
 * selected ones. onCreate sets the layout and takes the model from PhotoManager, then wires views,
 * fills the list from photos already loaded, and registers a listener that adds photos as they
 * arrive and, when loading ends, selects everything, builds the groups and shows the delete
 * button. Every photo starts with toDelete set, and the adapter's check callbacks recompute the
 * selected size. A confirmed delete replaces the list with the model's remaining photos, hands the
 * removed ones to the recycle model and redraws the header and groups.
 */
package com.valbelix.sty.modules.photomanager.blurryphoto;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbelix.sty.R;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;
import com.valbelix.sty.modules.photomanager.recyclephoto.RecyclePhotoActivity;
import com.valbelix.sty.view.listview.PinnedHeaderExpandableListView;
import com.cm.clnlib.LibConstants;
import com.google.android.gms.cl.util.PrefUtils;
import com.lorvono.ui.CleanConfirmDialog;
import com.lorvono.ui.PhotoManager;
import com.lorvono.PhotoGroup;
import com.lorvono.BlurryPhotoAdapter;
import com.lorvono.ui.PhotoModel;
import com.lorvono.DateUtils;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.AppFonts;
import com.lorvono.ui.BaseActivity;

import app.core.CleanerApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BlurryPhotoActivity extends BaseActivity implements View.OnClickListener {
    private PinnedHeaderExpandableListView listView;
    private BlurryPhotoAdapter adapter;
    /**
     * Replaced by the model's list in setupList and by its remaining photos after a delete; the
     * toDelete flags on these items are the selection.
     */
    private List<MediaStoreData> photos = new ArrayList<>();

    private List<PhotoGroup> groups = new ArrayList<>();

    private PhotoModel photoModel;
    private PhotoModel.Listener photoListener;
    /**
     * Set once loading is seen as finished, either in setupList or in onLoadFinished; it stops the
     * load-finished work from running twice and keeps the delete button inert before then.
     */
    private boolean loaded = false;


    private Toolbar toolbar;

    private RelativeLayout emptyLayout;
    private TextView sizeView;
    private TextView unitView;
    private TextView countView;
    private TextView hintView;

    /**
     * Size of every photo seen, selected or not: summed in setupList, raised in onPhotoAdded and
     * lowered by the size a confirmed delete reports.
     */
    private long totalSize;
    private TextView undoView;

    private int foundCount;


    /**
     * Set after a confirmed delete so that going back returns result code 10002.
     */
    private boolean deleted = false;


    private RelativeLayout undoLayout;
    private Button backButton;

    private LinearLayout recycleLayout;

    private TextView deleteView;

    private void initToolbar(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.picture_blurry));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * With scanFinished and no photo, shows the model's count and totalSize; otherwise shows
     * totalSize and, when a photo is given, a cleaning line with that photo's date group, leaving
     * the count text as it was.
     */
    private void updateHeader(MediaStoreData store , boolean scanFinished){
        // 扫描完成且未指定照片时
        if(scanFinished && store == null){
            foundCount = photoModel.getCount();
            countView.setText(getString(R.string.cln_similar_delete_items,foundCount));

            String[] sizeParts = SizeFormatter.splitSize(totalSize);
            sizeView.setText(sizeParts[0]);
            unitView.setText(sizeParts[1]);
            hintView.setText(R.string.cln_similar_photos_hint);

        }else {
            String[] sizeParts = SizeFormatter.splitSize(totalSize);
            if(store !=null){
                countView.setText(CleanerApp.getInstance().getString(R.string.cln_similar_cleaning,store.getDateGroup()));
            }
            sizeView.setText(sizeParts[0]);
            unitView.setText(sizeParts[1]);
            hintView.setText(R.string.cln_similar_photos_hint);
        }

    }

    /**
     * Sums the sizes of photos flagged toDelete only, so it differs from totalSize once the user
     * unchecks any: photos of 2, 3 and 5 MB with the 3 MB one unchecked show 7 MB.
     */
    private void updateTotalSize() {
        long size = 0;
        if (photos != null) {
            for (MediaStoreData photo : photos) {
                if (photo.isToDelete()) {
                    size += photo.getSize();
                }
            }
        }
        deleteView.setText(Html.fromHtml(this.getString(R.string.cln_similar_delete_files, SizeFormatter.formatSize(size))));
    }

    /**
     * Clears and refills the same groups list rather than making a new one, then passes it to the
     * adapter, so setupList must have created the adapter before this runs.
     */
    private void buildGroups() {
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        } else {
            this.groups.clear();
        }


        // 按日期分组

        if (photos != null && photos.size() > 0) {
            // Sorts photos in place, newest dateAdded first; the grouping below relies on equal
            // dates sitting next to each other.
            Collections.sort(photos, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByDate((MediaStoreData) lhs , (MediaStoreData) rhs);
                }
                public int compareByDate(MediaStoreData lhs, MediaStoreData rhs) {
                    return Long.valueOf(rhs.getDateAdded()).compareTo(Long.valueOf(lhs.getDateAdded()));
                }
            });


            int n = photos.size();
            // Each pass starts a group at photo i; the inner loop takes the following photos with
            // the same formatted date and advances i past them. Dates D1, D1, D2 give group [0,1]
            // with i ending at 1, then the loop step moves to 2 and makes group [2].
            for(int i = 0 ; i<n ; i++){
                // Every group is created checked, matching the all-selected default from
                // markAllToDelete.
                boolean checked = true;
                MediaStoreData firstPhoto = photos.get(i);
                List<MediaStoreData> items = new ArrayList<>();
                String date = DateUtils.formatDate(firstPhoto.getDateAdded());

                // 以日期作为标题
                firstPhoto.setTitle(date);
                items.add(firstPhoto);
                for (int j = i+1; j < n; j++) {

                    MediaStoreData nextPhoto = photos.get(j);
                    String nextDate = DateUtils.formatDate(nextPhoto.getDateAdded());
                    nextPhoto.setTitle(nextDate);

                    // A null date never matches, so such a photo forms a group of its own.
                    if (date!=null && date.equals(nextDate)) {
                        items.add(nextPhoto);
                        i++;
                    } else {
                        break;
                    }
                }
                PhotoGroup group = new PhotoGroup(date, checked, items);
                this.groups.add(group);
            }

        }
        // Runs even with no photos, so after the last delete the adapter gets an empty list.
        this.adapter.setGroups(this.groups);

    }

    /**
     * Restores the default selection of everything; also called on back, so the model's items
     * leave this screen all selected.
     */
    private void markAllToDelete(){
        if (photos != null) {
            for (MediaStoreData photo : photos) {
                photo.setToDelete(true);
            }
        }
    }


    private void registerPhotoListener() {
        this.photoListener = new PhotoModel.Listener() {
            @Override
            public void onLoadFinished() {
                // Skipped when setupList already saw a finished model.
                if (!loaded) {
                    markAllToDelete();
                    loaded = true;
                    if (photoModel.getCount() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // 照片模糊扫描完毕后，显示删除按钮
                        deleteView.setVisibility(View.VISIBLE);
                        updateHeader(null, true);
                        buildGroups();
                        updateTotalSize();
                    }
                }

            }

            // 刷新头部
            @Override
            public void onPhotoAdded(MediaStoreData store) {
                if(photos == null){
                    photos = new ArrayList<>();
                }
                totalSize += store.getSize();
                // MediaStoreData does not override equals, so this checks for the very same
                // object. A new photo is not flagged here; markAllToDelete at load end does that.
                if (!photos.contains(store)) {
                    photos.add(store);
                    updateHeader(store, false);
                }
            }

            @Override
            public void onPhotoUpdated(MediaStoreData store) {
                updateHeader(store, false);
            }
        };
        this.photoModel.addListener(this.photoListener);
    }

    private void initViews() {
        unitView = (TextView) this.findViewById(R.id.total_unit);
        sizeView = (TextView) this.findViewById(R.id.total_size);
        countView = (TextView) this.findViewById(R.id.selected_hint);
        hintView = (TextView) this.findViewById(R.id.selected_passive_hint);
        recycleLayout = (LinearLayout) this.findViewById(R.id.blurryphototactivity_recycle_bar);

        emptyLayout = (RelativeLayout)findViewById(R.id.empty_layout);
        undoView = (TextView) this.findViewById(R.id.cln_bottom_hint_text);
        undoLayout = (RelativeLayout) this.findViewById(R.id.cln_bottom_hint);
        backButton = (Button)findViewById(R.id.float_back_button);

        //修改字体
        sizeView.setTypeface(AppFonts.getBoldTypeface());
        countView.setTypeface(AppFonts.getRegularTypeface());
        unitView.setTypeface(AppFonts.getRegularTypeface());

        deleteView = (TextView) this.findViewById(R.id.delete);
        deleteView.setVisibility(View.GONE);

        listView = (PinnedHeaderExpandableListView) this.findViewById(R.id.large_photo_list);

        recycleLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);

    }

    /**
     * Needs the views from initViews and photoModel from onCreate. Runs before
     * registerPhotoListener, so a model that has already finished loading is handled here instead
     * of in onLoadFinished.
     */
    private void setupList() {
        photos = this.photoModel.getPhotos();

        View headerView = getLayoutInflater().inflate(R.layout.bonded_group_header, listView, false);
        listView.setHeaderView(headerView);

        adapter = new BlurryPhotoAdapter(this, listView);
        listView.setAdapter(adapter);

        listView.setEnabled(true);


        adapter.setOnGroupChangeListener(new BlurryPhotoAdapter.OnGroupChangeListener() {
            @Override
            public void onGroupChanged() {
                updateTotalSize();
            }
        });

        adapter.setOnPhotoCheckListener(new BlurryPhotoAdapter.OnPhotoCheckListener() {
            @Override
            public void onPhotoChecked(MediaStoreData data) {
                updateTotalSize();
            }
        });

        // Photos already present start selected and count toward totalSize; later ones are counted
        // in onPhotoAdded.
        if (photos != null && photos.size() > 0) {
            markAllToDelete();

            for (MediaStoreData photo : photos) {
                totalSize += photo.getSize();
            }
        }

        if (photoModel.isLoaded()) {
            loaded = true;
            if (photoModel.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                updateHeader(null, true);
                buildGroups();
                updateTotalSize();
            }
        } else {
            updateHeader(null, false);
        }
        // The delete button appears only once loading is done; before that the click handler also
        // ignores it.
        if (loaded) {
            deleteView.setVisibility(View.VISIBLE);
        }


        backButton.setOnClickListener(this);
    }

    // 删除所有选中的照片
    private void deleteSelected(){
        // Collects the flagged photos first; with none, a toast asks for a selection, otherwise a
        // confirm dialog is shown with that list and reports back through onConfirm with the freed
        // size.
        if(photos != null){
            final List<MediaStoreData> selectedStores = new ArrayList<>();
            for(MediaStoreData store : photos){
                if(store.isToDelete()){
                    selectedStores.add(store);
                }
            }
            if(selectedStores.size() < 1){
                Toast.makeText(this, getString(R.string.cln_similar_select_photo_first), Toast.LENGTH_SHORT).show();
            }else{
                CleanConfirmDialog dialog = new CleanConfirmDialog(this, R.style.ConfirmDialogStyle, selectedStores);
                dialog.setConfirmListener(new CleanConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm(long size, boolean halfWay) {
                        // 从已保存的扫描大小中扣除本次删除的大小
                        long scannedSize = PrefUtils.getLong(CleanerApp.getInstance(), LibConstants.PrefKeys.SCANNED_SIZE, 0L);
                        // The stored scanned size is lowered only when it covers the deleted size,
                        // so it never goes below zero: 500 minus 200 stores 300, while 100 with
                        // 200 deleted stays 100.
                        if(scannedSize >= size){
                            scannedSize -= size ;
                            PrefUtils.putLong(CleanerApp.getAppContext(),LibConstants.PrefKeys.SCANNED_SIZE,scannedSize);
                        }

                        // Takes the model's remaining photos before rebuilding, so the header,
                        // groups and selected size reflect what is left.
                        photos = photoModel.getRemainingPhotos();
                        PhotoManager.getInstance().getRecycleModel().addRecycledPhotos(selectedStores);

                        // Lowered by the size the dialog reports, not by the sum of
                        // selectedStores.
                        totalSize -= size;
                        updateHeader(null,true);
                        buildGroups();
                        updateTotalSize();
                        deleted = true;

                        // When nothing is left, the empty view shows; the bottom hint with the
                        // freed size stays up for 3 seconds only when halfWay is false.
                        if(photos == null || photos.size() == 0){
                            emptyLayout.setVisibility(View.VISIBLE);
                            undoLayout.setVisibility(View.GONE);
                            if (!halfWay) {
                                undoLayout.setVisibility(View.VISIBLE);
                                undoView.setText(Html.fromHtml(BlurryPhotoActivity.this.getString(R.string.cln_similar_bottom_hint, SizeFormatter.formatSize(size))));
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        undoLayout.setVisibility(View.GONE);
                                    }
                                };
                                handler.postDelayed(runnable, 3000L);
                            }
                        }
                    }
                });
                dialog.show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        if(deleted){
            this.setResult(10002);
        }
        markAllToDelete();
        this.photoModel.removeListener(this.photoListener);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.float_back_button:
                this.onBackPressed();
                break;
            case R.id.blurryphototactivity_recycle_bar:
                Intent recycle = new Intent(BlurryPhotoActivity.this, RecyclePhotoActivity.class);
                startActivity(recycle);
                break;
            case R.id.delete:
                if(loaded){
                    this.deleteSelected();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initViews look up views, and photoModel
        // fetched before setupList and the listener use it.
        this.setContentView(R.layout.large_photo_activity);
        photoModel = PhotoManager.getInstance().getPhotoModel();

        this.initToolbar();
        this.initViews();
        this.setupList();
        this.registerPhotoListener();
    }

    @Override
    protected void onDestroy() {
        // Also when the screen goes without back, e.g. on rotation: the shared model must not keep it.
        this.photoModel.removeListener(this.photoListener);
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
