/*
 * Lists the running apps with the CPU time each has used. The list is read once from
 * CPUManager.getCpuUsage when the screen is created and is not reloaded while the screen stays
 * open. An ArrayAdapter over that same list builds each row from the process's package name:
 * SizeFormatter supplies the icon, appLabel the title, and FormatUtils formats the CPU time for
 * the detail line.
 */
package app.monitor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cl.data.process.ProcessInfo;
import com.google.android.gms.cl.manager.CPUManager;
import com.lorvono.ui.CommonBaseActivity;
import com.lorvono.ui.FormatUtils;
import com.lorvono.ui.SizeFormatter;
import com.valbelix.sty.R;

import java.util.List;

/**
 * App monitor: the apps running now, busiest first, with the CPU time each has used.
 */
public class MonitorActivity extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_list);
        setTitle(R.string.nav_app_monitor);
        // Final because getView reads this list directly; since it is fetched only once, the
        // screen shows a snapshot taken at that moment.
        final List<ProcessInfo> apps = CPUManager.getCpuUsage(this);
        ListView list = (ListView) findViewById(R.id.a_list);
        // When the list has no items, the list view hides itself and shows this view instead.
        list.setEmptyView(findViewById(R.id.a_list_empty));
        list.setAdapter(new ArrayAdapter<ProcessInfo>(this, R.layout.a_item_app, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when there is one; a new row is inflated without
                // attaching it to parent, because ListView adds the row itself.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.a_item_app, parent, false);
                ProcessInfo app = apps.get(position);
                String pkg = app.getProcess_PackgeName();
                ((ImageView) row.findViewById(R.id.a_item_icon)).setImageDrawable(SizeFormatter.getAppIcon(MonitorActivity.this, pkg));
                ((TextView) row.findViewById(R.id.a_item_title)).setText(appLabel(pkg));
                ((TextView) row.findViewById(R.id.a_item_detail)).setText(getString(R.string.monitor_cpu_time, FormatUtils.formatCpuTime(MonitorActivity.this, app.getCpuTime())));
                return row;
            }
        });
    }

    /**
     * Returns the package's display label, or the package name itself when the lookup throws, for
     * example when the app was removed after the list was read.
     */
    private CharSequence appLabel(String packageName) {
        try {
            return getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0));
        } catch (Exception e) {
            return packageName;
        }
    }
}
