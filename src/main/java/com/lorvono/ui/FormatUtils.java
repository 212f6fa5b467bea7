/*
 * Stateless static helpers. The text formatters clamp negative input to zero before handing it to
 * DateUtils or SizeFormatter. queryAppSize runs on TaskRunner, tries the system's storage stats
 * first and then the package files, and hands one total to the listener.
 */
package com.lorvono.ui;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.valbelix.sty.Iface.GetAppSizeListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Texts for times, dates and sizes, the list positions on screen, and an app's size.
 */
public class FormatUtils {

    /**
     * The adapter positions of the rows at least partly on screen, top to bottom; empty when the
     * list has no rows laid out.
     */
    public static List<Integer> getVisiblePositions(Context context, RecyclerView recyclerView) {
        List<Integer> positions = new ArrayList<>();
        if (recyclerView == null) {
            return positions;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids take this path too; the manager
        // knows its first and last visible positions directly.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            int first = linear.findFirstVisibleItemPosition();
            int last = linear.findLastVisibleItemPosition();
            // Both ends are NO_POSITION when nothing is laid out, so checking first is enough.
            // With first 3 and last 6 the result is [3, 4, 5, 6].
            if (first != RecyclerView.NO_POSITION) {
                for (int i = first; i <= last; i++) {
                    positions.add(i);
                }
            }
            return positions;
        }
        // For other layout managers, walks the attached children and keeps each one that overlaps
        // the list's height, in child order.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            // A child that is only partly on screen counts: with a height of 1000, a child
            // spanning 950 to 1100 is kept and one starting at 1000 is not. Children without an
            // adapter position are skipped.
            if (position != RecyclerView.NO_POSITION && child.getBottom() > 0 && child.getTop() < recyclerView.getHeight()) {
                positions.add(position);
            }
        }
        return positions;
    }

    /** CPU time given in milliseconds, as "MM:SS" or "H:MM:SS". */
    public static String formatCpuTime(Context context, long cpuTimeMillis) {
        // Only whole seconds are shown. 2500 ms gives 2 s, shown as "00:02"; 3,725,000 ms gives
        // 3725 s, shown as "1:02:05".
        return DateUtils.formatElapsedTime(Math.max(cpuTimeMillis, 0L) / 1000L);
    }

    /** A time in milliseconds as a date in the given pattern and locale, e.g. "2024/03/01". */
    public static String formatDate(long time, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    /** A size in bytes with its unit, in the app's 1024-based units, e.g. "12.5 MB". */
    public static String formatSize(Context context, long size) {
        return SizeFormatter.formatSize(Math.max(size, 0L));
    }

    /**
     * Works out an installed app's size off the main thread and hands it to the listener (on that
     * thread). From Android 8 the system's storage stats give code, data and cache together; when
     * they can't be read (no usage access, or older Android) the size is that of the app's
     * package files. A package that is not installed gives 0. The item the size is for is not
     * read here; the caller keeps the result on it.
     */
    public static void queryAppSize(final String packageName, Object item, final PackageManager packageManager,
                                    final GetAppSizeListener listener) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                long size = 0L;
                try {
                    // Flags of 0 are enough, because only the package's paths, storage volume and
                    // name are read.
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                    size = storageStatsSize(info);
                    // Zero means the stats could not be read, so the package files are measured
                    // instead. An app whose stats really total zero is measured the same way.
                    if (size <= 0) {
                        size = packageFilesSize(info);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not installed still reaches the listener, with 0.
                    size = 0L;
                }
                // Without a listener the size is worked out and then dropped.
                if (listener != null) {
                    listener.onSuccess(size);
                }
            }
        });
    }

    private static long storageStatsSize(ApplicationInfo info) {
        Context context = ContextHolder.get();
        // StorageStatsManager exists from Android 8. Before that, or with no stored context,
        // returning 0 sends the caller to the file sizes.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0L;
        }
        try {
            StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            if (manager == null) {
                return 0L;
            }
            StorageStats stats = manager.queryStatsForPackage(info.storageUuid, info.packageName,
                    Process.myUserHandle());
            // Adds code, data and cache: 40 MB of code, 10 MB of data and 2 MB of cache give 52
            // MB.
            return stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes();
        } catch (Exception e) {
            // Reading another app's stats needs usage access; without it the query throws, and
            // that case ends here as 0.
            return 0L;
        }
    }

    private static long packageFilesSize(ApplicationInfo info) {
        long size = 0L;
        if (info.sourceDir != null) {
            // File.length returns 0 for a missing file, so a bad path adds nothing instead of
            // failing.
            size += new File(info.sourceDir).length();
        }
        // Split APKs exist from Android 5, and their sizes are added to the base APK's. Data and
        // cache are not counted on this path, so the total covers only the installed code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                size += new File(split).length();
            }
        }
        return size;
    }
}
