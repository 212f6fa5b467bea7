/*
 * Shows day groups of blurry photos in a list with a pinned header, and lays out each group's
 * photos three to a child row. Each mark is stored on the photo's own toDelete flag. After a tap
 * on a photo, a group box or the pinned header, the group's checked flag is worked out again from
 * those marks, the list is redrawn and the matching listener is told. Group rows and the pinned
 * header go through the same binding path (configureHeader, then bindGroup), so both always show
 * the same title, count, size and box.
 */
package com.lorvono;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * Each group row and the list's pinned header (the day of the group at the top) are the same
 * layout, bonded_group_header: title, count and size, and the group's box.
 */
public class BlurryPhotoAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
    /**
     * The number of photos in one child row. getChildrenCount, getChild and the row's weight sum
     * are all derived from it.
     */
    private static final int COLUMNS = 3;

    /**
     * Told after a group's box or the pinned header marks or unmarks every photo of a group.
     */
    public interface OnGroupChangeListener {
        void onGroupChanged();
    }

    /**
     * Told after the mark of a single photo flips, and passed that photo.
     */
    public interface OnPhotoCheckListener {
        void onPhotoChecked(MediaStoreData data);
    }

    private final Context context;
    private final PinnedHeaderExpandableListView listView;
    private final List<PhotoGroup> groups = new ArrayList<>();
    /**
     * The header state of each group, keyed by group position and stored by the pinned list view
     * through setGroupState. A position that was never stored reads as 0.
     */
    private final SparseIntArray groupStates = new SparseIntArray();
    private OnGroupChangeListener onGroupChangeListener;
    private OnPhotoCheckListener onPhotoCheckListener;

    /**
     * The list view is kept so that setGroups can expand groups through it and getHeaderState can
     * ask whether a group is open.
     */
    public BlurryPhotoAdapter(Context context, PinnedHeaderExpandableListView listView) {
        this.context = context;
        this.listView = listView;
    }

    /** Shows these groups (a copy of the list is kept), all opened. */
    public void setGroups(List<PhotoGroup> groups) {
        // A null list only clears the groups. Otherwise the list itself is copied, but the
        // PhotoGroup objects are shared with the caller.
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        // The checked flag each group arrives with is replaced by the state of its photos' marks,
        // so a box agrees with its photos from the first time it is shown.
        for (PhotoGroup group : this.groups) {
            group.setChecked(group.isAllToDelete());
        }
        notifyDataSetChanged();
        // Groups are expanded only after the change notification, so the list already has the new
        // groups when it is asked to open them.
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
        // Rounds up the division. For example, 7 photos give (7 + 2) / 3 = 3 rows, and the last
        // row holds one photo. An empty group gives 0 rows.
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
        // For example, row 2 of a 7-photo group has start 6 and gives subList(6, 7), which holds
        // one photo. The result is a view of the group's own list, not a copy.
        int start = childPosition * COLUMNS;
        return items.subList(start, Math.min(start + COLUMNS, items.size()));
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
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
        // A recycled row is bound again through configureHeader. Child position -1 stands for the
        // group row itself, and 255 is full opacity.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.bonded_group_header, parent, false);
        configureHeader(row, groupPosition, -1, 255);
        return row;
    }

    /**
     * Any view may be null and is then skipped. The box's click listener is set again on every
     * bind, so a recycled row or the pinned header always toggles the group it currently shows.
     */
    private void bindGroup(final int groupPosition, TextView title, TextView info, CheckBox box) {
        PhotoGroup group = groups.get(groupPosition);
        if (title != null) {
            title.setText(group.getTitle());
        }
        if (info != null) {
            // The info text is built from the number of photos and the group's summed size,
            // formatted by SizeFormatter.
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
        // For example, with 3 of 4 photos marked, not all are marked, so all 4 become marked. With
        // all 4 marked, all become unmarked. An empty group counts as not all marked, so its box
        // turns checked while there are no photos to mark.
        PhotoGroup group = groups.get(groupPosition);
        boolean mark = !group.isAllToDelete();
        for (MediaStoreData photo : group.getItems()) {
            photo.setToDelete(mark);
        }
        group.setChecked(mark);
        // Redraws the rows and the group boxes, so every cell shows its new mark.
        notifyDataSetChanged();
        if (onGroupChangeListener != null) {
            onGroupChangeListener.onGroupChanged();
        }
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is not used, so a fresh row and fresh cells are built on every call.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // With a weight sum of 3 and a weight of 1 per cell, a short last row keeps its cells at
        // one third of the width instead of stretching them.
        row.setWeightSum(COLUMNS);
        for (final MediaStoreData photo : getChild(groupPosition, childPosition)) {
            PhotoCellView cell = new PhotoCellView(context);
            // The cell is given the path of the photo's URI, or null when the photo has no URI.
            cell.bind(photo.getUri() == null ? null : photo.getUri().getPath(), photo.isToDelete(), null);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the flip, the group's box is worked out again. For example, unmarking
                    // one photo of a fully marked group clears the group's box.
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
        // The order of the checks matters. Row 2 of a 3-row group gives 2, and row 0 gives 1. The
        // group row (-1) gives 0 when the group is closed and 1 when it is open. An empty group
        // has a count of 0, so its row (-1) equals 0 − 1 and matches the last-row check, giving 2.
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
        // A position out of range leaves the header as it was.
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return;
        }
        bindGroup(groupPosition, (TextView) header.findViewById(R.id.group_title),
                (TextView) header.findViewById(R.id.group_info), (CheckBox) header.findViewById(R.id.group_box));
        // The header is laid out again only when it is detached and already has a size. It is
        // measured at exactly its current width and height, so new texts never change its bounds.
        // jumpDrawablesToCurrentState skips the animation of the box.
        if (header.getParent() == null && header.getWidth() > 0) {
            // The pinned header is drawn, not attached: it is laid out again for its new texts,
            // and its box shows its state at once.
            header.measure(View.MeasureSpec.makeMeasureSpec(header.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(header.getHeight(), View.MeasureSpec.EXACTLY));
            header.layout(header.getLeft(), header.getTop(), header.getRight(), header.getBottom());
            header.jumpDrawablesToCurrentState();
        }
    }

    @Override
    public void setGroupState(int groupPosition, int state) {
        // Only stored here. The pinned list view reads the value back through getGroupState.
        groupStates.put(groupPosition, state);
    }

    @Override
    public int getGroupState(int groupPosition) {
        return groupStates.get(groupPosition, 0);
    }

    /** A tap on the pinned header marks or unmarks its group's photos. */
    @Override
    public void onHeaderClick(View v, int groupPosition) {
        // A tap with a group position out of range does nothing.
        if (groupPosition >= 0 && groupPosition < groups.size()) {
            toggleGroup(groupPosition);
        }
    }
}
