/*
 * Binds a list of UIBean.NavigateItem to nav_item rows in a RecyclerView. Each row shows the
 * item's icon and its title string resource, plus a badge only when hasBadge is true. Tapping a
 * row passes that row's item to the IAdapterListerner given at construction. setItems swaps the
 * whole list and redraws every row.
 */
package com.lorvono.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.Iface.IAdapterListerner;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.UIBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu's entries: icon, title and the update badge; a tap goes to the listener.
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.Holder> {

    /** Told of item clicks besides the adapter listener; nothing more is needed yet. */
    public interface OnItemClickListener {
    }

    private final Context context;
    private final IAdapterListerner<UIBean.NavigateItem> listener;
    private List<UIBean.NavigateItem> items = new ArrayList<>();

    public NavigationAdapter(Context context, IAdapterListerner<UIBean.NavigateItem> listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<UIBean.NavigateItem> items) {
        // The caller's list itself is stored, not a copy; later changes to it show only after
        // another notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    public UIBean.NavigateItem getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The listener has nothing to be told; item clicks go to the adapter listener.
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.nav_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The item is captured at each bind, so a recycled row reports the item of its latest
        // binding, not its first.
        final UIBean.NavigateItem item = items.get(position);
        holder.icon.setImageResource(item.getIconId());
        holder.title.setText(item.getTitleId());
        // GONE rather than INVISIBLE, so a row without a badge gives its space back to the layout.
        holder.badge.setVisibility(item.hasBadge() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(item, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final View badge;

        Holder(View itemView) {
            super(itemView);
            // The views are looked up once per row view, so binding does no findViewById.
            icon = (ImageView) itemView.findViewById(R.id.nav_item_icon);
            title = (TextView) itemView.findViewById(R.id.nav_item_title);
            badge = itemView.findViewById(R.id.nav_item_badge);
        }
    }
}
