/*
 * A BaseAdapter over the caller's list of MediaStoreData that draws each photo in a PhotoCellView,
 * with its toDelete flag as the tick. A tap flips the flag on the item itself, redraws the grid
 * and tells the optional listener. The mark therefore lives in the shared list, and the caller
 * reads marks from there.
 */
package com.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvono.ui.PhotoCellView;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;

import java.util.List;

/**
 * The recycle bin's grid: a square thumbnail for each recycled photo, ticked when the photo is
 * marked (toDelete) for the next delete or restore. A tap flips the mark.
 */
public class RecycleAdapter extends BaseAdapter {

    public interface OnSelectChangedListener {
        void onSelectChanged(MediaStoreData data);
    }

    private final Context context;
    private List<MediaStoreData> photos;
    private OnSelectChangedListener listener;

    /** Shows the given list itself, not a copy. */
    public RecycleAdapter(Context context, List<MediaStoreData> photos) {
        this.context = context;
        this.photos = photos;
    }

    /** Shows the given list itself (it may be the one already shown) and redraws. */
    public void setData(List<MediaStoreData> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public MediaStoreData getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell only when it is a PhotoCellView; anything else gets a new cell.
        PhotoCellView cell = convertView instanceof PhotoCellView ? (PhotoCellView) convertView : new PhotoCellView(context);
        final MediaStoreData photo = getItem(position);
        // A photo without a uri is bound with a null path.
        cell.bind(photo.getUri() == null ? null : photo.getUri().getPath(), photo.isToDelete(), null);
        // A new listener is set on every bind, so a reused cell always acts on the photo it now
        // shows.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo.setToDelete(!photo.isToDelete());
                notifyDataSetChanged();
                // The listener is optional and is called after the redraw.
                if (listener != null) {
                    listener.onSelectChanged(photo);
                }
            }
        });
        return cell;
    }
}
