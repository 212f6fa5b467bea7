package com.lorvono;

import android.content.Context;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvono.ui.DensityUtils;
import com.lorvono.ui.PhotoCellView;
import com.lorvono.ui.SizeFormatter;
import com.valbelix.sty.R;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;
import com.valbelix.sty.view.listview.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The blurry-photo list: one group a day (its title, count and size, and a box that marks or
 * unmarks all its photos), its photos three to a row. A tap on a photo flips its mark (toDelete).
 * The list's pinned header shows the day of the group at the top: its first TextView gets the
 * group's title, its second one the count and size, its first CheckBox the group's state.
 */
public class BlurryPhotoAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
    private static final int COLUMNS = 3;

    public interface OnGroupChangeListener {
        void onGroupChanged();
    }

    public interface OnPhotoCheckListener {
        void onPhotoChecked(MediaStoreData data);
    }

    private final Context context;
    private final PinnedHeaderExpandableListView listView;
    private final List<PhotoGroup> groups = new ArrayList<>();
    private final SparseIntArray groupStates = new SparseIntArray();
    private OnGroupChangeListener onGroupChangeListener;
    private OnPhotoCheckListener onPhotoCheckListener;

    public BlurryPhotoAdapter(Context context, PinnedHeaderExpandableListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /** Shows these groups (a copy of the list is kept), all opened. */
    public void setGroups(List<PhotoGroup> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        for (PhotoGroup group : this.groups) {
            group.setChecked(group.isAllToDelete());
        }
        notifyDataSetChanged();
        for (int i = 0; i < this.groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    public void setOnGroupChangeListener(OnGroupChangeListener listener) {
        this.onGroupChangeListener = listener;
    }

    public void setOnPhotoCheckListener(OnPhotoCheckListener listener) {
        this.onPhotoCheckListener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /** One child a row of COLUMNS photos. */
    @Override
    public int getChildrenCount(int groupPosition) {
        return (groups.get(groupPosition).getItems().size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public PhotoGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /** The photos of one row. */
    @Override
    public List<MediaStoreData> getChild(int groupPosition, int childPosition) {
        List<MediaStoreData> items = groups.get(groupPosition).getItems();
        int start = childPosition * COLUMNS;
        return items.subList(start, Math.min(start + COLUMNS, items.size()));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtils.dp2px(context, 8);
        row.setPadding(pad * 2, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView info = new TextView(context);
        row.addView(info);
        CheckBox box = new CheckBox(context);
        box.setFocusable(false);
        row.addView(box);
        bindGroup(groupPosition, title, info, box);
        return row;
    }

    private void bindGroup(final int groupPosition, TextView title, TextView info, CheckBox box) {
        PhotoGroup group = groups.get(groupPosition);
        if (title != null) {
            title.setText(group.getTitle());
        }
        if (info != null) {
            info.setText(context.getString(R.string.e_photo_group_info, group.getItems().size(),
                    SizeFormatter.formatSize(group.getSize())));
        }
        if (box != null) {
            box.setChecked(group.isChecked());
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGroup(groupPosition);
                }
            });
        }
    }

    /** Marks every photo of the group, or unmarks them all when all were marked. */
    private void toggleGroup(int groupPosition) {
        PhotoGroup group = groups.get(groupPosition);
        boolean mark = !group.isAllToDelete();
        for (MediaStoreData photo : group.getItems()) {
            photo.setToDelete(mark);
        }
        group.setChecked(mark);
        notifyDataSetChanged();
        if (onGroupChangeListener != null) {
            onGroupChangeListener.onGroupChanged();
        }
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setWeightSum(COLUMNS);
        for (final MediaStoreData photo : getChild(groupPosition, childPosition)) {
            PhotoCellView cell = new PhotoCellView(context);
            cell.bind(photo.getUri() == null ? null : photo.getUri().getPath(), photo.isToDelete(), null);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photo.setToDelete(!photo.isToDelete());
                    PhotoGroup group = groups.get(groupPosition);
                    group.setChecked(group.isAllToDelete());
                    notifyDataSetChanged();
                    if (onPhotoCheckListener != null) {
                        onPhotoCheckListener.onPhotoChecked(photo);
                    }
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return row;
    }

    /**
     * 0: no header (over a closed group's row); 2: pushed up by the next group (at a group's last
     * row); 1: shown.
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        }
        if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        }
        return 1;
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return;
        }
        List<TextView> texts = new ArrayList<>();
        List<CheckBox> boxes = new ArrayList<>();
        collect(header, texts, boxes);
        bindGroup(groupPosition, texts.size() > 0 ? texts.get(0) : null, texts.size() > 1 ? texts.get(1) : null,
                boxes.size() > 0 ? boxes.get(0) : null);
    }

    /** The header's TextViews (not CheckBoxes) and CheckBoxes, in layout order. */
    private static void collect(View view, List<TextView> texts, List<CheckBox> boxes) {
        if (view instanceof CheckBox) {
            boxes.add((CheckBox) view);
        } else if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, boxes);
            }
        }
    }

    @Override
    public void setGroupState(int groupPosition, int state) {
        groupStates.put(groupPosition, state);
    }

    @Override
    public int getGroupState(int groupPosition) {
        return groupStates.get(groupPosition, 0);
    }

    /** A tap on the pinned header marks or unmarks its group's photos. */
    @Override
    public void onHeaderClick(View v, int groupPosition) {
        if (groupPosition >= 0 && groupPosition < groups.size()) {
            toggleGroup(groupPosition);
        }
    }
}
