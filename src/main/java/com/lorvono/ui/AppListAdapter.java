/*
 * Adapts a list of AppEntry values to an ExpandableListView, with apps as groups and their held
 * ReminderItems as children. The adapter keeps the caller's list and shows a copy of it, which
 * notifyDataSetChanged replaces, so changes to the caller's list appear only after that call.
 * Group and child views are inflated once and reused through convertView. Each bind sets every
 * field again.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The message locker's list: one group per app (icon, name, how many held), one child per held
 * notification (title, text, time). Tapping a held notification of another app opens that app.
 */
public class AppListAdapter extends BaseExpandableListAdapter {

    /** An action on the item at position (itemId -1: none). */
    public interface AppActionListener {
        void onItemAction(int position, int itemId);
    }

    private final Context context;
    /**
     * The caller's list, read again on every refresh.
     */
    private final List<AppEntry> source;
    /** What the list shows: the entries as they were at the last refresh (notifyDataSetChanged). */
    private List<AppEntry> entries;
    private final LayoutInflater inflater;

    public AppListAdapter(Context context, List<AppEntry> entries) {
        this.context = context;
        this.source = entries;
        // A shallow copy: the AppEntry objects, and their reminder lists, are still shared with
        // the caller.
        this.entries = new ArrayList<>(entries);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        // Copying before notifying makes the counts match the views the list asks for next. A
        // caller that edits the source without this call keeps seeing the old groups.
        entries = new ArrayList<>(source);
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return entries.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return entries.get(groupPosition).getReminders().size();
    }

    @Override
    public AppEntry getGroup(int groupPosition) {
        return entries.get(groupPosition);
    }

    @Override
    public ReminderItem getChild(int groupPosition, int childPosition) {
        return entries.get(groupPosition).getReminders().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change when the list is refreshed, which is why hasStableIds
        // returns false.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.msglocker_item_app, parent, false);
        AppEntry entry = getGroup(groupPosition);
        ImageView icon = (ImageView) view.findViewById(R.id.msglocker_app_icon);
        if (entry.getIcon() != null) {
            icon.setImageDrawable(entry.getIcon());
        } else {
            // Apps without a stored icon get the system's default activity icon rather than an
            // empty image.
            icon.setImageDrawable(context.getPackageManager().getDefaultActivityIcon());
        }
        ((TextView) view.findViewById(R.id.msglocker_app_name)).setText(
                entry.getAppName() != null ? entry.getAppName() : entry.getPackageName());
        ((TextView) view.findViewById(R.id.msglocker_app_count)).setText(String.valueOf(entry.getReminders().size()));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.msglocker_item_reminder, parent, false);
        final AppEntry entry = getGroup(groupPosition);
        ReminderItem item = getChild(groupPosition, childPosition);
        TextView title = (TextView) view.findViewById(R.id.msglocker_reminder_title);
        TextView content = (TextView) view.findViewById(R.id.msglocker_reminder_content);
        title.setText(item.getTitle());
        // An empty title or text is hidden (GONE) rather than left blank, so the row shrinks.
        // Visibility is set on every bind because a reused view may have been hidden before.
        title.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
        content.setText(item.getContent());
        // In the time below, a post time later than the current clock is capped to now, so a
        // notification stamped in the future shows the present time, with abbreviated date and
        // time.
        content.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.msglocker_reminder_time)).setText(
                DateUtils.formatDateTime(context, Math.min(item.getTime(), System.currentTimeMillis()),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        // A fresh listener is bound each time, since the reused row may now belong to another app.
        // entry is final so the listener can capture it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(entry.getPackageName());
            }
        });
        return view;
    }

    private void openApp(String packageName) {
        // Taps on this app's own notifications, or on rows with no package, do nothing. An app
        // with no launcher screen is skipped too.
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
