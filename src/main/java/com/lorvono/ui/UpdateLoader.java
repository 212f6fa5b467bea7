/*
 * load takes the context and URL on the calling thread. A new worker thread then fetches, parses
 * and filters, and deliver posts the outcome through a main-looper Handler. Every failure becomes
 * a null result and so onFailed.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fetches the update info from the URL in UpdateConfig (a setting) on a worker thread. The server
 * answers one UpdateInfo as a JSON object, or several as a JSON array. The versions newer than
 * the installed one are handed to the callback, newest first, on the main thread; the newest
 * version offered is also kept as UpdateChecker's latest version code.
 */
public class UpdateLoader {
    /**
     * Ten seconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Read only when the posted result runs, so the callback set at delivery time, not at load
     * time, is the one called.
     */
    private UpdateLoadCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setCallback(UpdateLoadCallback callback) {
        this.callback = callback;
    }

    public void load() {
        final Context context = ContextHolder.get();
        // Read before the thread starts, so a URL set later does not affect a load already begun.
        final String url = UpdateConfig.getInstance().getUrl();
        // Each load starts its own thread, so overlapping loads each deliver their own result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<UpdateInfo> result = null;
                if (!TextUtils.isEmpty(url)) {
                    try {
                        result = newerThanInstalled(context, parse(fetch(url)));
                    } catch (Exception e) {
                        result = null;
                    }
                }
                deliver(result);
            }
        }, "update-loader").start();
    }

    private void deliver(final List<UpdateInfo> result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (result == null) {
                    callback.onFailed();
                } else {
                    callback.onLoaded(result);
                }
            }
        });
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200 aborts, including other 2xx codes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Runs both on success and on every throw, so the connection is always released.
            conn.disconnect();
        }
    }

    static List<UpdateInfo> parse(String body) {
        Gson gson = new Gson();
        List<UpdateInfo> list = new ArrayList<>();
        JsonElement root = JsonParser.parseString(body);
        // A top-level string, number or null matches neither branch and yields an empty list. That
        // list reaches onLoaded as no update.
        if (root.isJsonArray()) {
            JsonArray array = root.getAsJsonArray();
            for (JsonElement e : array) {
                // A JSON null element becomes a null entry, which newerThanInstalled skips.
                list.add(gson.fromJson(e, UpdateInfo.class));
            }
        } else if (root.isJsonObject()) {
            list.add(gson.fromJson(root, UpdateInfo.class));
        }
        return list;
    }

    private static List<UpdateInfo> newerThanInstalled(Context context, List<UpdateInfo> offered) {
        int installed = 0;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed under its own name: every offer counts as newer
        }
        int latest = 0;
        List<UpdateInfo> newer = new ArrayList<>();
        for (UpdateInfo info : offered) {
            if (info == null) {
                continue;
            }
            // latest counts every offer, not just the newer ones, so it tracks the server's newest
            // version even when nothing is an update.
            latest = Math.max(latest, info.versionCode);
            if (info.versionCode > installed) {
                newer.add(info);
            }
        }
        // Stored only when some offer has a positive code, so an empty answer keeps the previous
        // latest code.
        if (latest > 0) {
            PrefUtils3.putInt(context, UpdateChecker.KEY_LATEST_VERSION_CODE, latest);
        }
        Collections.sort(newer, new Comparator<UpdateInfo>() {
            @Override
            public int compare(UpdateInfo a, UpdateInfo b) {
                // Sorts in descending order. Example: offers 9, 12 and 11 with installed version
                // 10 store latest 12 and return 12, then 11.
                return b.versionCode - a.versionCode;
            }
        });
        return newer;
    }
}
