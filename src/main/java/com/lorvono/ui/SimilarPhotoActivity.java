/*
 * Lists groups of similar photos from the shared PhotoModel and lets the user mark photos for
 * deletion. Confirmed photos are moved to the recycle model. onCreate wires the screen in order:
 * the header views and listView come before initList, and initList creates the adapter that
 * bindListeners needs. While a scan runs, the model listener adds each found group and shows the
 * name of the photo being scanned. When it ends, the full header appears and the delete button is
 * enabled. Each photo's toDelete flag defaults to the inverse of isChecked; toDeleteList and
 * toDeleteSize mirror those flags and are rebuilt by updateSelectedSize.
 */
package com.lorvono.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.CleanerApp;
import com.valbelix.sty.R;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;
import com.valbelix.sty.modules.photomanager.bean.SimilarPhotoBean;
import com.valbelix.sty.modules.photomanager.recyclephoto.RecyclePhotoActivity;
import com.cm.clnlib.LibConstants;
import com.google.android.gms.cl.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class SimilarPhotoActivity extends CommonBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Replaced by the model's list in initList and by refreshGroups after a clean.
     */
    private List<SimilarPhotoBean> similarPhotoGroups = new ArrayList<SimilarPhotoBean>();
    /**
     * Photos whose toDelete flag is set, as last counted by updateSelectedSize; a copy is what the
     * confirm dialog and recycle model receive.
     */
    private List<MediaStoreData> toDeleteList = new ArrayList<>();
    private PhotoModel photoModel;
    private PhotoModel.PhotoManagerListener photoManagerListener;
    private SimilarPhotoAdapter adapter;
    private Toolbar toolbar;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private RelativeLayout tipLayout;
    private TextView savedTipTextView;
    private View headerView;
    private TextView totalSizeTextNumber;
    private TextView totalSizeTextUnit;
    private TextView selectedTextNumber;
    private TextView selectedTextString;
    private CheckBox headerCheckBox;
    private LinearLayout recycle_entrance;  //回收站入口
    private Button backButton;
    private RelativeLayout deleteBar;
    private CheckBox bottomCheckBox;
    private TextView deleteButton;
    /**
     * Sum of group sizes shown as the header total. It grows as groups are found and is reset
     * after the full header refresh.
     */
    private long selectedFilesSize = 0;
    /**
     * Bytes of the photos in toDeleteList, shown on the delete button.
     */
    private long toDeleteSize = 0;
    /**
     * Set after a confirmed clean, so onBackPressed returns result 10001.
     */
    private boolean isRemoveItem = false;
    /**
     * Once true, scanned-photo events stop changing the header.
     */
    private boolean scanFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_photo);
        photoModel = PhotoManager.getInstance().getPhotoModel();
        initToolbar();
        initHeader();
        initList();
        initModelListener();
        bindListeners();
    }

    private void initToolbar() {
        toolbar = this.findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.similar_photo));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Both heights are read after the first layout and stay 0 until then; onScroll compares
     * against their difference.
     */
    private int headerHeight;
    private int footerHeight;


    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.list_item_similar_photo_top, this.listView, false);
        totalSizeTextNumber = headerView.findViewById(R.id.dialog_photomanager_photo_total_number);
        totalSizeTextUnit = headerView.findViewById(R.id.dialog_photomanager_photo_total_unit);
        selectedTextString = headerView.findViewById(R.id.dialog_photomanager_photo_selected_string);
        selectedTextNumber = headerView.findViewById(R.id.dialog_photomanager_photo_selected_number);
        headerCheckBox = headerView.findViewById(R.id.whole_box);
        recycle_entrance = findViewById(R.id.cl_recycle);
        emptyLayout = findViewById(R.id.similar_empty_layout);
        tipLayout = findViewById(R.id.tip_layout);
        ViewCompat.setElevation(tipLayout, 16);
        savedTipTextView = findViewById(R.id.saved_tip_textview);
        backButton = findViewById(R.id.btn_back);
        listView = findViewById(R.id.similar_photo_listview);
        deleteBar = findViewById(R.id.to_install_layout);
        // Both check boxes use the id whole_box. This one is looked up in the activity layout,
        // while headerCheckBox was looked up in headerView, so the lookup scope decides which box
        // each field gets.
        bottomCheckBox = findViewById(R.id.whole_box);
        deleteButton = findViewById(R.id.to_install_textview);
        totalSizeTextNumber.setTypeface(AppFonts.getNumberTypeface());
        selectedTextString.setTypeface(AppFonts.getTextTypeface());
        totalSizeTextUnit.setTypeface(AppFonts.getTextTypeface());
        //去除listView顶部和底部的阴影
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Both boxes stay hidden until the full header refresh shows them.
        headerCheckBox.setVisibility(View.GONE);
        bottomCheckBox.setVisibility(View.GONE);
        // The listener removes itself, so the height is read once, after layout has given the view
        // a real size.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headerHeight = headerView.getHeight();
            }
        });
        deleteBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                deleteBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                footerHeight = deleteBar.getHeight();
            }
        });
        recycle_entrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SimilarPhotoActivity.this, RecyclePhotoActivity.class);
                startActivity(intent);
            }
        });
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(this);
        // Stays disabled until updateSelectedSize runs with isMainUse true, i.e. once the scan has
        // finished.
        deleteButton.setEnabled(false);
    }

    /**
     * 刷新header.
     *
     * @param dataItem     item
     * @param isRemoveItem boolean
     */
    private void refreshHeader(MediaStoreData dataItem, boolean isRemoveItem) {
        // The full refresh runs only when isRemoveItem is true and no item is given. It shows the
        // check boxes and count and the total from selectedFilesSize, then zeroes that total. Any
        // other call shows the current total, plus the item's name when one is given.
        if (isRemoveItem && (dataItem == null)) {
            //获取数据时刷新头部
            headerCheckBox.setVisibility(View.VISIBLE);
            bottomCheckBox.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            // The count comes from the model, not from toDeleteList, so it covers all similar
            // photos.
            selectedFilesNumber = photoModel.getSimilarPhotoCount();
            selectedTextString.setText(getString(R.string.selected_text, selectedFilesNumber));
            String[] size = SizeFormatter.formatSizeParts(selectedFilesSize);
            totalSizeTextNumber.setText(size[0]);
            totalSizeTextUnit.setText(size[1]);
            selectedTextNumber.setText(getString(R.string.total_text));

            // Zeroed after display, so later selectGroup calls sum from 0 again.
            selectedFilesSize = 0;
        } else {
            //删除完后刷新header
            String[] size = SizeFormatter.formatSizeParts(selectedFilesSize);
            if (dataItem != null) {
                selectedTextString.setText(CleanerApp.getInstance().getString(R.string.selected, dataItem.getName()));
            }
            totalSizeTextNumber.setText(size[0]);
            totalSizeTextUnit.setText(size[1]);
            selectedTextNumber.setText(getString(R.string.total_text));
        }

    }

    /**
     * A null group is ignored. Each photo is shown in the header in turn, so the last one's name
     * stays. Its flag is set to the inverse of isChecked before the group's flagged photos are
     * appended to the delete totals.
     */
    private void selectGroup(SimilarPhotoBean group) {
        if (group != null) {
            selectedFilesSize = selectedFilesSize + group.getSimilarPhotoSize();
            for (MediaStoreData dataItem : group.getSimilarPhotos()) {
                refreshHeader(dataItem, false);
                if (dataItem.isChecked()) {
                    dataItem.setToDelete(false);
                } else {
                    dataItem.setToDelete(true);
                }
            }
            //计算选中总个数和总大小
            updateSelectedSize(group, false);
            // The group is added to the adapter only after its flags are set, so it first renders
            // with its final state.
            adapter.addGroup(group);
        }
    }

    /**
     * 计算选中的实际大小
     */
    private void updateSelectedSize(SimilarPhotoBean group, boolean isMainUse) {
        // The button is enabled only by calls with isMainUse true; incremental calls during the
        // scan keep it disabled.
        deleteButton.setEnabled(isMainUse);
        // A null group or isMainUse triggers a full recount over every model group. Otherwise only
        // this group's flagged photos are added to the running totals. For example, a group with a
        // 2 MB photo flagged and a 3 MB photo not flagged adds 2 MB.
        if ((group == null) || isMainUse) {
            toDeleteSize = 0;
            toDeleteList.clear();
            List<SimilarPhotoBean> groups = photoModel.getSimilarPhotoGroups();
            if (null != groups) {
                for (SimilarPhotoBean item : groups) {
                    for (MediaStoreData dataItem : item.getSimilarPhotos()) {
                        if (dataItem.isToDelete()) {
                            toDeleteSize = toDeleteSize + dataItem.getSize();
                            toDeleteList.add(dataItem);
                        }
                    }
                }
            }
        } else {
            for (MediaStoreData dataItem : group.getSimilarPhotos()) {
                if (dataItem.isToDelete()) {
                    toDeleteSize = toDeleteSize + dataItem.getSize();
                    toDeleteList.add(dataItem);
                }
            }
        }
        String deleteSize = SizeFormatter.formatSize(toDeleteSize);
        deleteButton.setText(getString(R.string.to_del_photos_size, deleteSize));
    }

    /**
     * 选择或取消所有图片.
     *
     * @param isSelectAll boolean
     */
    private void toggleAllPhotos(boolean isSelectAll) {
        // Selecting all sets each flag back to the inverse of isChecked rather than to true, the
        // same default invertSelection uses; clearing sets every flag to false.
        if (null != similarPhotoGroups) {
            for (SimilarPhotoBean item : similarPhotoGroups) {
                for (MediaStoreData dataItem : item.getSimilarPhotos()) {
                    if (isSelectAll) {
                        if (dataItem.isChecked()) {
                            dataItem.setToDelete(false);
                        } else {
                            dataItem.setToDelete(true);
                        }
                    } else {
                        //设置全部为不删除
                        dataItem.setToDelete(false);
                    }
                }
            }
        }
        // A full recount follows, so the button text and toDeleteList match the new flags, and the
        // adapter redraws the rows.
        updateSelectedSize(null, true);
        adapter.notifyDataSetChanged();
    }

 

    /**
     * Photo count shown in the header, taken from the model during the full refresh.
     */
    private int selectedFilesNumber;

    private void bindListeners() {
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The two boxes mirror each other. setChecked on the other box notifies its listener only
        // when its state changes, so the echo stops after one step and toggleAllPhotos runs once
        // per box.
        headerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleAllPhotos(isChecked);
                bottomCheckBox.setChecked(isChecked);
            }
        });
        bottomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleAllPhotos(isChecked);
                headerCheckBox.setChecked(isChecked);
            }
        });
        // The list is adjusted for the one photo, but the full recount that follows rebuilds it
        // from the model's flags anyway.
        adapter.setPhotoSelectListener(new SimilarPhotoAdapter.PhotoSelectListener() {
            @Override
            public void onPhotoSelected(MediaStoreData selectedPhoto) {
                if (toDeleteList.contains(selectedPhoto)) {
                    if (!selectedPhoto.isToDelete()) {
                        toDeleteList.remove(selectedPhoto);
                    }
                } else {
                    if (selectedPhoto.isToDelete()) {
                        toDeleteList.add(selectedPhoto);
                    }
                }
                updateSelectedSize(null, true);
            }
        });
    }

    /**
     * 搜索完成后，取反选中状态.
     */
    private void invertSelection() {
        // Sets every photo's flag to the inverse of isChecked. It runs once when the list is built
        // and again on leaving, so each visit starts from that default.
        if (null != similarPhotoGroups) {
            for (SimilarPhotoBean item : similarPhotoGroups) {
                for (MediaStoreData dataItem : item.getSimilarPhotos()) {
                    if (dataItem.isChecked()) {
                        dataItem.setToDelete(false);
                    } else {
                        dataItem.setToDelete(true);
                    }
                }
            }
        }
    }

    private void initModelListener() {
        photoManagerListener = new PhotoModel.PhotoManagerListener() {
            @Override
            public void onGroupFound(SimilarPhotoBean group) {
                selectGroup(group);
            }

            @Override
            public void onPhotoScanned(MediaStoreData dataItem) {
                // After the scan ends, these events would overwrite the full header with a photo
                // name, so they are ignored.
                if (!scanFinished) {
                    refreshHeader(dataItem, false);
                }
            }

            @Override
            public void onScanFinished() {
                scanFinished = true;
                // With no similar photos only the empty layout is shown; otherwise the full header
                // refresh and a full recount enable deleting.
                if (photoModel.getSimilarPhotoCount() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshHeader(null, true);
                    updateSelectedSize(null, true);
                }
            }
        };
        // Registered on the shared model, so it is removed in onBackPressed and again in
        // onDestroy.
        photoModel.addListener(photoManagerListener);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void initList() {
        adapter = new SimilarPhotoAdapter(this);
        similarPhotoGroups = photoModel.getSimilarPhotoGroups();
        adapter.setGroups(similarPhotoGroups);
        listView.setAdapter(adapter);
        //第一次获取到结果时所扫描到的总大小
        for (SimilarPhotoBean item : similarPhotoGroups) {
            // Sums the groups the model already holds, so the header total includes results found
            // before this screen opened.
            selectedFilesSize = selectedFilesSize + item.getSimilarPhotoSize();
        }
        //取反选中状态
        invertSelection();
        //扫描已完成
        if (photoModel.isScanFinished()) {
            // A scan that finished before this screen opened gets the same handling as
            // onScanFinished; otherwise a partial header refresh runs and deleting stays disabled.
            scanFinished = true;
            if (photoModel.getSimilarPhotoCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                refreshHeader(null, true);
                updateSelectedSize(null, true);
            }
        } else {
            refreshHeader(null, false);
            updateSelectedSize(null, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.to_install_textview: {//删除选中图片
                // Deleting goes through the confirm dialog in startClean.
                startClean();
            }
            break;
            default:
                break;
        }
    }

    private void startClean() {
        //弹出清理确认弹框
        if (toDeleteList != null && toDeleteList.size() >= 1) {
            // The dialog gets a copy, so recounts while it is open do not change its list.
            CleanConfirmDialog cleanConfirmDialog = new CleanConfirmDialog(SimilarPhotoActivity.this, R.style.dialog, new ArrayList<MediaStoreData>(toDeleteList));
            cleanConfirmDialog.setConfirmListener(new CleanConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm(long size, boolean needShowTip) {
                    // TOTAL_SIZE becomes the stored total minus the freed bytes, for example 500
                    // MB minus 120 MB gives 380 MB. The write is skipped when the stored total is
                    // smaller, so the value never goes negative.
                    long saveTotalSize = PrefUtils.getLong(CleanerApp.getInstance(), LibConstants.PhotoPrefs.TOTAL_SIZE, 0);
                    if (saveTotalSize >= size) {
                        PrefUtils.putLong(CleanerApp.getInstance(), LibConstants.PhotoPrefs.TOTAL_SIZE, (saveTotalSize - size));
                    }
                    // The groups are reloaded after deletion, and the total below is recomputed
                    // from them.
                    similarPhotoGroups = photoModel.refreshGroups();
                    // A copy of toDeleteList is handed over, since updateSelectedSize below clears
                    // and refills it.
                    PhotoManager.getInstance().getRecycleModel().addRecycledPhotos(new ArrayList<MediaStoreData>(toDeleteList));
                    selectedFilesSize = 0;
                    if (null != similarPhotoGroups) {
                        for (SimilarPhotoBean item : similarPhotoGroups) {
                            selectedFilesSize = selectedFilesSize + item.getSimilarPhotoSize();
                        }
                    }
                    // An empty result shows the empty layout. When needShowTip is false, a tip
                    // with the freed size is also shown and hidden again after 3000 ms.
                    if (selectedFilesSize == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        if (!needShowTip) {
                            tipLayout.setVisibility(View.VISIBLE);
                            savedTipTextView.setText(Html.fromHtml(getString(R.string.photo_saved_tip, SizeFormatter.formatSize(size))));
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tipLayout.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    }
                    // Marks the screen so leaving returns result 10001, and makes the next
                    // refreshHeader(null, true) a full refresh.
                    isRemoveItem = true;
                    refreshHeader(null, true);
                    updateSelectedSize(null, true);
                    adapter.setGroups(similarPhotoGroups);
                }
            });
            cleanConfirmDialog.show();
        } else {
            Toast.makeText(this, getString(com.valbelix.sty.R.string.need_select_can_upgrade), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ListView滚动的距离.
     *
     * @return 滚动距离
     */
    public int getListScrollOffset() {
        // Estimates the scroll distance from the first visible child, assuming every row is as
        // tall as that child. For example, at position 0 with its top at −40 the offset is 40. At
        // position 2 with 100 px rows, top −10 and an 800 px list, it is 800 + 200 + 10 = 1010.
        int height = 0;
        View firstView = listView.getChildAt(0);
        if (null != firstView) {
            int itemHeight = firstView.getHeight();
            int firstItemPosition = listView.getFirstVisiblePosition();
            int firstTop = firstView.getTop();
            if (firstItemPosition >= 1) {
                height = listView.getHeight();
            }
            height += firstItemPosition * itemHeight - firstTop;
        }
        return height;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The delete bar shows once the offset reaches headerHeight − footerHeight; for example, a
        // 300 px header and a 60 px bar give 240 px. The else-if test is just the opposite case.
        if (getListScrollOffset() >= (headerHeight - footerHeight)) {
            if (deleteBar.getVisibility() == View.INVISIBLE) {
                deleteBar.setVisibility(View.VISIBLE);
            }
        } else if (getListScrollOffset() < (headerHeight - footerHeight)) {
            if (deleteBar.getVisibility() == View.VISIBLE) {
                deleteBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isRemoveItem) {
            // Result code 10001 reports that photos were removed during this visit.
            setResult(10001);
        }
        // Before leaving, every photo's flag is reset to the inverse of isChecked.
        invertSelection();
        photoModel.removeListener(photoManagerListener);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also when the screen goes without Back, e.g. on rotation.
        photoModel.removeListener(photoManagerListener);
        super.onDestroy();
    }
}
