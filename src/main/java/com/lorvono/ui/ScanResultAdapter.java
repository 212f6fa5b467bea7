/*
 * Holds a deep scan's findings, split into a junk list and a harmful list. It groups the junk by
 * category into rows for the list adapter, deletes files on request and picks the next screen on
 * back. setData may come before or after showResult. buildRows always rebuilds, in place, the same
 * rows list that showResult hands to the list adapter. refresh repaints only once showResult has
 * bound the views. Every deletion goes through delete, followed by buildRows and refresh, so
 * counts and sizes always match what is left on storage.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.constant.protoConstants;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The deep scan's result: setData takes what the scan found, showResult turns the scanning page
 * into the result list (the rows of com.valbelix.sty.adapter.ScanResultAdapter): the junk's total
 * size, one row per junk kind with its file count and size, one row per harmful .apk file, and,
 * when there is none, the "no virus among N files" row. Each row's Delete button deletes its files;
 * Clean all deletes everything listed.
 * <p>
 * handleBack: a scan still running is stopped and the page closes; once the result has been shown,
 * the common result page (app.process.ScanResultActivity, DEEP_SCAN) opens, and the page closes.
 */
public class ScanResultAdapter {
    /** Order in which the junk kinds are listed. */
    private static final String[] KINDS = {ScanManager.JUNK_APP_CACHE, ScanManager.JUNK_TEMP, ScanManager.JUNK_LOG,
            ScanManager.JUNK_THUMBNAIL, ScanManager.JUNK_APK, ScanManager.JUNK_AD};

    /**
     * Replaced by the host given to showResult, so later label lookups and handleBack use the page
     * actually shown. buildRows and kindLabel read resources through it, so it must be non-null
     * whenever setData or a deletion runs.
     */
    private Activity activity;
    /**
     * Only shown in the "scanned" line; deletions never change it.
     */
    private long totalFiles;
    private final List<ScanResultItem> junk = new ArrayList<>();
    private final List<ScanResultItem> harmful = new ArrayList<>();
    /**
     * Row 0 is always the GARBAGE total. Then come junk groups in KINDS order, then one row per
     * harmful item, and the VIRUS summary row only when nothing harmful is left.
     */
    private final List<ScanResultGroup> rows = new ArrayList<>();
    private com.valbelix.sty.adapter.ScanResultAdapter listAdapter;
    /**
     * Set only by showResult; until then refresh draws nothing and handleBack skips the result
     * page.
     */
    private boolean resultShown;
    private TextView sizeView;
    private TextView countView;
    private View emptyView;
    private View listView;
    private View cleanButton;

    public ScanResultAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * What the scan found: the number of files it walked, and the junk and harmful .apk files
     * (items of type ItemType.VIRUS are harmful, the rest junk).
     */
    public void setData(long total, List<ScanResultItem> items) {
        totalFiles = total;
        junk.clear();
        harmful.clear();
        if (items != null) {
            for (ScanResultItem item : items) {
                // Only the VIRUS type counts as harmful; every other type, including TYPE_NONE,
                // goes to junk.
                if (item.getType() == ItemType.VIRUS.getValue()) {
                    harmful.add(item);
                } else {
                    junk.add(item);
                }
            }
        }
        // Rows are rebuilt even before showResult, so the list is ready when the page appears.
        buildRows();
    }

    /** Bytes of the junk still listed. */
    public long getJunkSize() {
        // Harmful .apk files are left out of this total, so the header shows junk bytes only; with
        // no junk it is 0.
        long size = 0;
        for (ScanResultItem item : junk) {
            size += item.getSizeBytes();
        }
        return size;
    }

    /** Replaces the scanning page of host with the result list. */
    public void showResult(Activity host) {
        // A null host falls back to the activity given to the constructor; a finishing one is left
        // untouched.
        Activity a = host != null ? host : activity;
        if (a == null || a.isFinishing()) {
            return;
        }
        activity = a;
        // Inflated with no parent because setContentView attaches it as the whole window content.
        View page = LayoutInflater.from(a).inflate(R.layout.d_deep_scan_result, null);
        a.setContentView(page);
        Toolbar toolbar = (Toolbar) page.findViewById(R.id.d_deep_result_toolbar);
        toolbar.setTitle(R.string.d_deep_scan_result_title);
        if (a instanceof AppCompatActivity) {
            ((AppCompatActivity) a).setSupportActionBar(toolbar);
            ActionBar bar = ((AppCompatActivity) a).getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
            }
        }
        sizeView = (TextView) page.findViewById(R.id.d_deep_result_size);
        countView = (TextView) page.findViewById(R.id.d_deep_result_count);
        emptyView = page.findViewById(R.id.d_deep_result_empty);
        listView = page.findViewById(R.id.d_deep_result_list);
        cleanButton = page.findViewById(R.id.d_deep_result_clean);
        RecyclerView list = (RecyclerView) listView;
        list.setLayoutManager(new LinearLayoutManager(a));
        // The list adapter gets the shared rows list, so later rebuilds only need
        // notifyDataSetChanged.
        listAdapter = new com.valbelix.sty.adapter.ScanResultAdapter(a, rows, AppEntity.ProcessType.DEEP_SCAN);
        listAdapter.setItemClickListener(new com.valbelix.sty.adapter.ScanResultAdapter.ItemClickListener() {
            // Left empty so a tap on a row deletes nothing by itself.
            @Override
            public void onItemClicked(View v, String type) {
                // The rows act through their own Delete buttons.
            }
        });
        listAdapter.setActionListener(new com.valbelix.sty.adapter.ScanResultAdapter.ActionListener() {
            @Override
            public void onItemDismissed(String type, int position) {
                // A swipe dismissal and the row's action button both delete the row's files the
                // same way.
                deleteRow(position);
            }

            @Override
            public void onActionSelected(String type, int position) {
                deleteRow(position);
            }
        });
        list.setAdapter(listAdapter);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanAll();
            }
        });
        // Set before refresh, since refresh returns early while it is false.
        resultShown = true;
        refresh();
    }

    /** Deletes the files of the row at position (a junk kind or a harmful .apk). */
    public void deleteRow(int position) {
        // An out-of-range position, such as one from a stale row after a rebuild, is ignored.
        if (position < 0 || position >= rows.size()) {
            return;
        }
        Object data = rows.get(position).getData();
        // The GARBAGE row carries a Long and the VIRUS row carries null, so only group and harmful
        // rows can be deleted.
        if (!(data instanceof ScanResultItem)) {
            return;
        }
        ScanResultItem item = (ScanResultItem) data;
        // A harmful .apk row is a single item with no children; a junk group stands for its
        // children. Children whose file fails to delete stay in junk and show up again after the
        // rebuild.
        if (item.getChildren().isEmpty()) {
            delete(item);
        } else {
            for (ScanResultItem child : new ArrayList<>(item.getChildren())) {
                delete(child);
            }
        }
        buildRows();
        refresh();
    }

    /** Deletes every file listed. */
    public void cleanAll() {
        // Both loops walk copies because delete removes from harmful and junk; iterating the lists
        // themselves would throw ConcurrentModificationException.
        for (ScanResultItem item : new ArrayList<>(harmful)) {
            delete(item);
        }
        for (ScanResultItem item : new ArrayList<>(junk)) {
            delete(item);
        }
        buildRows();
        refresh();
    }

    /** Deletes one file; it leaves the lists once it is gone from storage. */
    private void delete(ScanResultItem item) {
        // An item with no path is dropped from the lists without touching storage.
        if (item.getPath() != null) {
            File f = new File(item.getPath());
            // A file that exists but cannot be deleted keeps its item listed. A file already gone
            // counts as deleted.
            if (f.exists() && !f.delete()) {
                return;
            }
        }
        // remove uses equals, which ScanResultItem does not override, so only this exact object is
        // removed.
        junk.remove(item);
        harmful.remove(item);
    }

    /** Stops a scan still running and lets go of the page. */
    public void release() {
        if (ScanManager.getInstance().isDeepScanning()) {
            ScanManager.getInstance().stopDeepScan();
        }
        // Dropping the adapter makes later refresh calls skip notifyDataSetChanged.
        listAdapter = null;
    }

    /** Back or the toolbar's home: see the class comment. */
    public void handleBack(Dialog dialog) {
        // The dialog is dismissed first so it does not outlive the finishing activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (activity == null) {
            return;
        }
        // A running scan is stopped and the page simply closes; no result page opens mid-scan.
        if (ScanManager.getInstance().isDeepScanning()) {
            ScanManager.getInstance().stopDeepScan();
        } else if (resultShown) {
            // Counts files still listed after deletions. For example, 2 junk files and 1 harmful
            // file left give 3.
            int remaining = junk.size() + harmful.size();
            ScanManager.getInstance().setDeepProblemCount(remaining);
            Intent intent = new Intent(activity, app.process.ScanResultActivity.class);
            intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.DEEP_SCAN);
            // Passes on the source this page was opened from; the sidebar value is used when its
            // intent has none.
            intent.putExtra(Constant.ProcessKey.ProcessTypeSource, activity.getIntent().getIntExtra(
                    Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar));
            // Only an empty result is marked SAFE; otherwise the result page gets no scan state.
            if (remaining == 0) {
                intent.putExtra(protoConstants.SCAN_STATE, protoConstants.SAFE);
            }
            activity.startActivity(intent);
        }
        // Reached in every case once an activity is known, including when the result was never
        // shown.
        activity.finish();
    }

    /**
     * Example: junk of 3 app-cache files of 100 bytes each plus 1 log file of 50 bytes, and no
     * harmful files. That builds GARBAGE(350), an app-cache group of 3 files and 300 bytes, a log
     * group of 1 file and 50 bytes, and the VIRUS row.
     */
    private void buildRows() {
        rows.clear();
        rows.add(new ScanResultGroup(Constant.ResultType.GARBAGE, getJunkSize()));
        // Seeding every kind with null in KINDS order fixes the row order whatever order the files
        // arrive in. Categories outside KINDS are appended after them in first-seen order.
        Map<String, ScanResultItem> groups = new LinkedHashMap<>();
        for (String kind : KINDS) {
            groups.put(kind, null);
        }
        for (ScanResultItem item : junk) {
            String kind = item.getCategory();
            ScanResultItem group = groups.get(kind);
            // A group is created on first use, with no path and size 0; sizes are added up below.
            if (group == null) {
                group = ScanResultItem.forFile(kind, null, kindLabel(kind), 0, 0);
                groups.put(kind, group);
            }
            group.getChildren().add(item);
            group.setSizeBytes(group.getSizeBytes() + item.getSizeBytes());
        }
        // Kinds that found no files stay null and get no row.
        for (ScanResultItem group : groups.values()) {
            if (group == null) {
                continue;
            }
            // Uses a plural resource, so one file and many files read correctly; e.g. "3 files · "
            // followed by the formatted 300 bytes.
            group.setDetail(activity.getResources().getQuantityString(R.plurals.d_deep_result_files,
                    group.getChildren().size(), group.getChildren().size()) + " · " + SizeFormatter.formatSize(group.getSizeBytes()));
            rows.add(new ScanResultGroup(Constant.ResultType.TROJAN_FILE, group));
        }
        for (ScanResultItem item : harmful) {
            rows.add(new ScanResultGroup(Constant.ResultType.TROJAN_FILE, item));
        }
        // The "no virus" row appears only once every harmful file is gone or none was found.
        if (harmful.isEmpty()) {
            rows.add(new ScanResultGroup(Constant.ResultType.VIRUS, null));
        }
    }

    /**
     * Any category not matched earlier, JUNK_AD included, falls through to the ad label.
     */
    private String kindLabel(String kind) {
        int res;
        if (ScanManager.JUNK_APP_CACHE.equals(kind)) {
            res = R.string.d_junk_app_cache;
        } else if (ScanManager.JUNK_TEMP.equals(kind)) {
            res = R.string.d_junk_temp;
        } else if (ScanManager.JUNK_LOG.equals(kind)) {
            res = R.string.d_junk_log;
        } else if (ScanManager.JUNK_THUMBNAIL.equals(kind)) {
            res = R.string.d_junk_thumbnail;
        } else if (ScanManager.JUNK_APK.equals(kind)) {
            res = R.string.d_junk_apk;
        } else {
            res = R.string.d_junk_ad;
        }
        return activity.getString(res);
    }

    private void refresh() {
        // Runs only after showResult has bound the views, which refresh then reads.
        if (!resultShown || activity == null) {
            return;
        }
        long size = getJunkSize();
        sizeView.setText(SizeFormatter.formatSize(size));
        countView.setText(activity.getString(R.string.d_deep_result_scanned, totalFiles));
        // With nothing left, the empty view shows and Clean all hides. The list stays visible,
        // since it still holds the GARBAGE and VIRUS rows.
        boolean nothing = junk.isEmpty() && harmful.isEmpty();
        emptyView.setVisibility(nothing ? View.VISIBLE : View.GONE);
        cleanButton.setVisibility(nothing ? View.GONE : View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}
