/*
 * Backs a list of similar-photo groups that the adapter keeps in a list of its own. setGroups
 * replaces the groups and addGroup appends one. getView builds each row anew as a vertical layout
 * holding a title and horizontal lines of PhotoCellView cells. A tap on a cell flips the delete
 * mark on the shared MediaStoreData object, redraws the whole list, and only then tells the
 * listener, so the listener sees the new mark.
 */
package com.lorvono.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;
import com.valbelix.sty.modules.photomanager.bean.SimilarPhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The similar-photo list: one row a group, with its day, count and size over its photos, four to
 * a line. The photo to keep is labelled; photos marked for deletion are ticked, and a tap flips
 * the mark.
 */
public class SimilarPhotoAdapter extends BaseAdapter {
    /**
     * The number of cells on a line, and also each line's weight sum, so every cell takes a
     * quarter of the width.
     */
    private static final int COLUMNS = 4;

    public interface PhotoSelectListener {
        void onPhotoSelected(MediaStoreData selectedPhoto);
    }

    private final Context context;
    /**
     * Later edits to the caller's list do not change what is shown, but the group objects
     * themselves are shared with the caller.
     */
    private final List<SimilarPhotoBean> groups = new ArrayList<>();
    private PhotoSelectListener photoSelectListener;

    public SimilarPhotoAdapter(Context context) {
        this.context = context;
    }

    /** Shows these groups (a copy of the list is kept) and redraws. */
    public void setGroups(List<SimilarPhotoBean> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    /** Adds a group at the end, unless it is shown already, and redraws. */
    public void addGroup(SimilarPhotoBean group) {
        // contains compares with the group's equals, so an equal group that is already present is
        // skipped without a redraw.
        if (group != null && !groups.contains(group)) {
            groups.add(group);
            notifyDataSetChanged();
        }
    }

    public void setPhotoSelectListener(PhotoSelectListener listener) {
        this.photoSelectListener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public SimilarPhotoBean getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the groups are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: every call builds a new row along with all its cells.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dp2px(context, 8);
        row.setPadding(pad, pad, pad, pad);
        SimilarPhotoBean group = getItem(position);
        List<MediaStoreData> photos = group.getSimilarPhotos();

        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setText(context.getString(R.string.e_photo_group_title, group.getPhotoTime(), photos.size(),
                SizeFormatter.formatSize(group.getSimilarPhotoSize())));
        row.addView(title);

        LinearLayout line = null;
        for (int i = 0; i < photos.size(); i++) {
            // A new line starts at every fourth photo. With 6 photos, indices 0 and 4 open lines,
            // giving 4 cells and then 2. The last two cells are still a quarter wide each because
            // of the weight sum.
            if (i % COLUMNS == 0) {
                line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setWeightSum(COLUMNS);
                row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            line.addView(createCell(photos.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return row;
    }

    private View createCell(final MediaStoreData photo) {
        PhotoCellView cell = new PhotoCellView(context);
        // A photo without a uri is bound with a null path; a checked photo gets the best-photo
        // label.
        cell.bind(photo.getUri() == null ? null : photo.getUri().getPath(), photo.isToDelete(),
                photo.isChecked() ? context.getString(R.string.e_best_photo) : null);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark is stored on the photo object, so it survives the rebuild that
                // notifyDataSetChanged causes.
                photo.setToDelete(!photo.isToDelete());
                notifyDataSetChanged();
                if (photoSelectListener != null) {
                    photoSelectListener.onPhotoSelected(photo);
                }
            }
        });
        return cell;
    }
}
