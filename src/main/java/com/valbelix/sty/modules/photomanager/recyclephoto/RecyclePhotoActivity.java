/*
 * Shows the photos held by the recycle bin in a grid, lets the user tick them, and then
 * permanently deletes or restores the ticked ones after a confirmation dialog. onCreate runs
 * toolbar setup, view lookup, loading and listener binding in that order, and bindListeners needs
 * the adapter that loadPhotos creates. Selection lives only in each item's toDelete flag inside
 * the shared photoList, which the adapter, the select-all icon, the dialog totals and the removal
 * step all read. itemCount follows the number of remaining items so that the empty layout replaces
 * the grid when the last one is removed.
 */
package com.valbelix.sty.modules.photomanager.recyclephoto;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbelix.sty.R;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;
import com.lorvono.ui.BaseActivity;
import com.common.RecycleAdapter;
import com.common.RecycleManager;
import com.lorvono.ui.SizeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecyclePhotoActivity extends BaseActivity
        implements View.OnClickListener
{
    private Toolbar toolbar;
    private RelativeLayout emptyLayout;
    private RelativeLayout contentLayout;
    private GridView photoGrid;
    private RecycleAdapter adapter;
    private Button backButton;
    private Button deleteButton;
    private Button recoverButton;
    private List<MediaStoreData> photoList;
    private ImageView selectAllIcon;
    /**
     * Mirrors the select-all icon: the icon click flips it, and the adapter callback sets it only
     * when the list becomes fully ticked or fully unticked.
     */
    private boolean allSelected = false;
    private RecycleManager recycleManager;
    /**
     * Starts at the adapter's count and drops by one for each removed item; reaching zero switches
     * the screen to the empty layout.
     */
    private int itemCount = 0;

    // 初始化 Toolbar
    private void initToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.recycle_title));
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, or getSupportActionBar returns no bar; the home arrow
        // this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // 初始化视图
    private void initViews()
    {
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        emptyLayout = (RelativeLayout) findViewById(R.id.relative_empty);
        backButton = (Button) findViewById(R.id.button_back);
        selectAllIcon = (ImageView) findViewById(R.id.check_all);
        photoGrid = (GridView) findViewById(R.id.photo_grid);
        deleteButton = (Button) findViewById(R.id.button_delete);
        recoverButton = (Button) findViewById(R.id.button_restore);
        selectAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is applied to every item, so a click while only some items are
                // ticked and allSelected is false ticks them all.
                allSelected = !allSelected;
                setAllSelected(allSelected);
                if (allSelected) {
                    selectAllIcon.setImageResource(R.drawable.icon_checked);
                } else {
                    selectAllIcon.setImageResource(R.drawable.icon_check);
                }
            }
        });
    }

    // 设置所有选项的选中状态
    private void setAllSelected(boolean selected)
    {
        // Sets the same flag on every item, then notifies the adapter so that every cell redraws
        // its check mark.
        Iterator iterator = this.photoList.iterator();

        while(iterator.hasNext()) {
            ((MediaStoreData)iterator.next()).setToDelete(selected);
        }

        this.adapter.notifyDataSetChanged();
    }

    // 加载图片
    private void loadPhotos()
    {
        recycleManager = RecycleManager.getInstance(this);
        // The activity keeps and later mutates this same list (removeAll), and the adapter is
        // built on it, so both see the same items.
        photoList = recycleManager.getRecycledPhotos();
        adapter = new RecycleAdapter(this, photoList);
        photoGrid.setAdapter(adapter);
        itemCount = adapter.getCount();
        // The empty layout is only switched on here; for a non-empty bin the visibility from the
        // inflated layout is kept.
        if (itemCount == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    // 显示确认删除或恢复的对话框
    public void showConfirmDialog(boolean isDelete)
    {
        Dialog dialog = new Dialog(this, R.style.MyDialogStyleBottom);
        dialog.setContentView(R.layout.ml_dialog_recyclebin_delete);
        TextView textinfo = (TextView) dialog.findViewById(R.id.text_info);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_confirm = (Button) dialog.findViewById(R.id.btn_delete);
        // Totals only the ticked items: for example, two ticked photos of 1,000 and 2,500 bytes
        // give a count of 2 and a size of 3,500, which is then formatted for display.
        long size = 0;
        int selectedCount = 0;
        MediaStoreData mediaStoreData;
        for (Iterator iterator = this.photoList.iterator(); iterator.hasNext(); ) {
            mediaStoreData = (MediaStoreData) iterator.next();
            if (mediaStoreData.isToDelete()) {
                ++selectedCount;
                size += mediaStoreData.getSize();
            }
        }

        String size_text = SizeFormatter.formatSize(size);
        textinfo.setText(this.getString(R.string.dialog_message, new Object[]{Integer.valueOf(selectedCount), size_text}));
        // One dialog layout serves both actions; isDelete only picks the red delete or green
        // recover styling and the label of the confirm button.
        if (isDelete) {
            btn_confirm.setBackgroundResource(R.drawable.dialog_ml_delete_btn_bg_red);
            btn_confirm.setText(this.getString(R.string.delete));
        } else {
            btn_confirm.setBackgroundResource(R.drawable.dialog_ml_delete_btn_bg_green);
            btn_confirm.setText(this.getString(R.string.recover));
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the ticked items are deleted or restored and
                // removed from the grid.
                dialog.dismiss();
                RecyclePhotoActivity.this.removeSelectedItems(isDelete, textinfo);
            }
        });

        dialog.show();
    }

    // 删除或恢复选中的项目，并从列表中移除
    private void removeSelectedItems(boolean isDelete, TextView textinfo)
    {
        // Ticked items are collected first and removed with removeAll after the loop, because
        // removing from the list while its iterator is running would throw
        // ConcurrentModificationException.
        List<MediaStoreData> selectedRecycle = new ArrayList();
        Iterator iterator = this.photoList.iterator();

        while(iterator.hasNext()) {
            MediaStoreData mediaStoreData = (MediaStoreData)iterator.next();
            if (mediaStoreData.isToDelete()) {
                --this.itemCount;
                selectedRecycle.add(mediaStoreData);
                if (isDelete) {
                    // Deletion goes one item at a time, keyed by the item's date group, while
                    // restoring is a single call made after the loop with all collected items.
                    this.recycleManager.delete(mediaStoreData.getDateGroup());
                }
            }
        }

        if (!isDelete) {
            this.recycleManager.restore(selectedRecycle);
        }

        this.photoList.removeAll(selectedRecycle);
        // Hands the shortened list back to the adapter so the grid drops the removed cells.
        this.adapter.setData(this.photoList);
        if (this.itemCount == 0) {
            this.contentLayout.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    // 检查是否有选中的项
    private boolean hasSelected()
    {
        // Stops at the first ticked item and returns true; an empty list returns false, so delete
        // and restore show the toast instead.
        Iterator iterator = this.photoList.iterator();

        MediaStoreData mediaStoreData;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            mediaStoreData = (MediaStoreData)iterator.next();
        } while(!mediaStoreData.isToDelete());

        return true;
    }

    // 检查是否所有项都被选中
    private boolean isAllSelected()
    {
        // Returns false at the first unticked item; an empty list counts as all selected.
        Iterator iterator = this.photoList.iterator();

        MediaStoreData mediaStoreData;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            mediaStoreData = (MediaStoreData)iterator.next();
        } while(mediaStoreData.isToDelete());

        return false;
    }

    // 检查是否没有选中的项
    private boolean noneSelected()
    {
        // Returns false at the first ticked item; an empty list counts as none selected, so for an
        // empty list both this and isAllSelected are true.
        Iterator iterator = this.photoList.iterator();

        MediaStoreData mediaStoreData;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            mediaStoreData = (MediaStoreData)iterator.next();
        } while(!mediaStoreData.isToDelete());

        return false;
    }

    // 绑定监听器
    private void bindListeners()
    {
        this.backButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.recoverButton.setOnClickListener(this);
        // Only the two extremes update the icon: when a partial selection is reached, the icon and
        // allSelected keep their previous values.
        this.adapter.setOnSelectChangedListener(new RecycleAdapter.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(MediaStoreData data) {
                if (RecyclePhotoActivity.this.isAllSelected()) {
                    RecyclePhotoActivity.this.selectAllIcon.setImageResource(R.drawable.icon_checked);
                    RecyclePhotoActivity.this.allSelected = true;
                } else if (RecyclePhotoActivity.this.noneSelected()) {
                    RecyclePhotoActivity.this.selectAllIcon.setImageResource(R.drawable.icon_check);
                    RecyclePhotoActivity.this.allSelected = false;
                }

            }
        });
    }

    // 按钮点击事件处理
    public void onClick(View v)
    {
        // Delete and restore both need at least one ticked item; otherwise only a short toast is
        // shown and no dialog opens.
        switch(v.getId()) {
            case R.id.button_back:
                this.finish();
                break;
            case R.id.button_delete:
                if (!this.hasSelected()) {
                    Toast.makeText(this, this.getString(R.string.ml_toast_alert), Toast.LENGTH_SHORT).show();
                } else {
                    this.showConfirmDialog(true);
                }
                break;
            case R.id.button_restore:
                if (!this.hasSelected()) {
                    Toast.makeText(this, this.getString(R.string.ml_toast_alert), Toast.LENGTH_SHORT).show();
                } else {
                    this.showConfirmDialog(false);
                }
                break;
            default:
                break;
        }

    }


    // Activity 生命周期：onCreate 方法
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ml_activity_recyclebin);
        this.initToolbar();
        this.initViews();
        this.loadPhotos();
        this.bindListeners();
    }

    // 处理菜单项点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            // The toolbar's home arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // 处理返回键按下事件
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
