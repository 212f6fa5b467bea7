/*
 * A RecyclerView adapter for the cooler's app rows. Each row binds the wrapper's icon, the app's
 * label (looked up from its package name) and a box that writes straight into the wrapper's
 * selected flag. The adapter keeps its own list, so removeItem and removeAll only change what is
 * shown, and they send the matching notification so the row animations run.
 */
package com.lorvono;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cooler's list of apps using the CPU: icon, name and a tick (the wrapper's selected flag).
 * It keeps its own copy of the items, so removing rows leaves the caller's list as it is.
 */
public class ProcessAdapter extends RecyclerView.Adapter<ProcessAdapter.Holder> {
    private final Context context;
    /**
     * The adapter's own copy of the rows. The wrappers inside are shared, so a tick changes the
     * caller's wrapper too.
     */
    private final List<AppEntity.ProcessInfoWrapper> items = new ArrayList<>();

    public ProcessAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list clears the rows.
     */
    public void setItems(List<AppEntity.ProcessInfoWrapper> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void removeAll() {
        // The count is taken before clearing, so the notification covers every removed row. For
        // example, 5 rows send the range from 0 to 5.
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void removeItem(int position) {
        // A position out of range is ignored.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cooler_process, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final AppEntity.ProcessInfoWrapper wrapper = items.get(position);
        // When processInfo is null, the package name is empty. The label lookup then fails and the
        // name shown is that empty string.
        String pkg = wrapper.processInfo == null ? "" : wrapper.processInfo.getProcess_PackgeName();
        holder.icon.setImageDrawable(wrapper.appIcon);
        holder.name.setText(appName(pkg));
        // The old listener is cleared before setChecked. Otherwise a recycled holder's listener
        // would write this row's state into the wrapper it was bound to before.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(wrapper.selected);
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wrapper.selected = isChecked;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the box, which fires the listener above and
                // updates the wrapper.
                holder.check.setChecked(!holder.check.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the app's label, or the package name itself when no installed app has that package.
     */
    private CharSequence appName(String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }

    /**
     * Caches the row's three views, so they are found only once per holder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.cooler_process_icon);
            name = (TextView) itemView.findViewById(R.id.cooler_process_name);
            check = (CheckBox) itemView.findViewById(R.id.cooler_process_check);
        }
    }
}
