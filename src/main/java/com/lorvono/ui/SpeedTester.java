/*
 * Each start makes a new Run with its own thread, using the URL and duration read at that moment;
 * current holds the Run so that stop can cancel it. Cancelling sets a flag, disconnects the open
 * connection and interrupts the thread; the read loop, the error path and the closing sleep all
 * check the flag before reporting. Bytes add up across connections, and all times are measured
 * from a single start stamp.
 */
package com.lorvono.ui;

import android.content.Context;
import android.text.TextUtils;

import com.valbelix.sty.Iface.TestSpeedCallback;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.TestSpeedResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Wi-Fi check's download speed test. It downloads from the URL in the setting KEY_URL
 * (PrefUtils3; by default the string d_speed_test_url), again and again when the file ends, for
 * KEY_DURATION milliseconds (at least one second), counting the bytes that arrive. Every half
 * second after the first it reports onProgress, at the end onSuccess; a failed download reports
 * onError and then onSuccess with the bytes that arrived before it. Reports come on the tester's
 * thread; stop() ends the run with onCancel and nothing after it.
 */
public class SpeedTester {
    /** PrefUtils3 key of the download URL. */
    public static final String KEY_URL = "speed_test_url";
    /** PrefUtils3 key of how long the test downloads, in milliseconds. */
    public static final String KEY_DURATION = "speed_test_duration_ms";
    public static final long DEFAULT_DURATION = 5000;
    private static final long MIN_DURATION = 1000;
    private static final long REPORT_INTERVAL = 500;
    private static final int TIMEOUT = 10000;

    private final Context context;
    /**
     * volatile because stop can read it from another thread; only the synchronized start and stop
     * write it.
     */
    private volatile Run current;

    public SpeedTester(Context context) {
        // Holds the application context, so a tester that outlives an activity does not keep that
        // activity.
        this.context = context.getApplicationContext();
    }

    public static String getUrl(Context context) {
        return PrefUtils3.getString(context, KEY_URL, context.getString(R.string.d_speed_test_url));
    }

    public static void setUrl(Context context, String url) {
        PrefUtils3.putString(context, KEY_URL, url);
    }

    public static long getDuration(Context context) {
        // A stored value under one second is raised to 1000; for example, 300 gives 1000.
        return Math.max(MIN_DURATION, PrefUtils3.getLong(context, KEY_DURATION, DEFAULT_DURATION));
    }

    public static void setDuration(Context context, long millis) {
        PrefUtils3.putLong(context, KEY_DURATION, millis);
    }

    /** Starts a run, stopping one that is going. */
    public synchronized void start(TestSpeedCallback callback) {
        // Stopping first cancels any earlier run, so that run stops reporting progress and ends
        // with onCancel.
        stop();
        Run run = new Run(callback, getUrl(context), getDuration(context));
        current = run;
        run.thread.start();
    }

    /** Stops the run that is going, if any. */
    public synchronized void stop() {
        Run run = current;
        // Cleared before cancelling, so a second stop finds nothing to cancel.
        current = null;
        if (run != null) {
            run.cancel();
        }
    }

    private static final class Run implements Runnable {
        final Thread thread;
        private final TestSpeedCallback callback;
        private final String url;
        private final long duration;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Run(TestSpeedCallback callback, String url, long duration) {
            this.callback = callback;
            this.url = url;
            this.duration = duration;
            this.thread = new Thread(this, "SpeedTester");
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                // Disconnecting unblocks a read that is waiting on the network. The IOException
                // that follows is not reported, because cancelled is already set.
                c.disconnect();
            }
            // The interrupt cuts short the closing sleep.
            thread.interrupt();
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long downloaded = 0;
            long lastReport = start;
            byte[] buffer = new byte[16 * 1024];
            try {
                if (TextUtils.isEmpty(url)) {
                    throw new IOException("No speed test URL is set");
                }
                // Each pass is one full download; a file that ends before the duration is up is
                // fetched again.
                while (!cancelled && System.currentTimeMillis() - start < duration) {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    connection = c;
                    c.setConnectTimeout(TIMEOUT);
                    c.setReadTimeout(TIMEOUT);
                    // Caching is off, so a repeat fetch comes from the network and not from a
                    // local copy.
                    c.setUseCaches(false);
                    try {
                        int code = c.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + code + " from " + url);
                        }
                        long before = downloaded;
                        InputStream in = c.getInputStream();
                        try {
                            int n;
                            while (!cancelled && (n = in.read(buffer)) != -1) {
                                downloaded += n;
                                long now = System.currentTimeMillis();
                                // No progress is reported in the first second; after that, at most
                                // one report per half second, and only when a read returns. Reads
                                // at 1.0 s, 1.3 s and 1.6 s report at 1.0 s and 1.6 s.
                                if (now - start >= MIN_DURATION && now - lastReport >= REPORT_INTERVAL) {
                                    lastReport = now;
                                    if (!cancelled) {
                                        callback.onProgress(new TestSpeedResult(start, now, downloaded));
                                    }
                                }
                                // The duration is checked after each read, so a run can run over
                                // by the length of one read.
                                if (now - start >= duration) {
                                    break;
                                }
                            }
                        } finally {
                            in.close();
                        }
                        // Without this check, a 200 response with no body would reconnect in a
                        // tight loop until the duration ran out.
                        if (downloaded == before) {
                            throw new IOException("Empty response from " + url);
                        }
                    } finally {
                        c.disconnect();
                        // Cleared so that cancel does not disconnect a connection that has already
                        // finished.
                        connection = null;
                    }
                }
            } catch (IOException e) {
                // After an error the run still falls through to onSuccess with the bytes counted
                // so far.
                if (!cancelled) {
                    callback.onError(e);
                }
            }
            // A result always spans at least one second, the unit the speed is counted in.
            long end = System.currentTimeMillis();
            // An error after 200 ms sleeps for 800 ms, so the result spans 1000 ms.
            if (!cancelled && end - start < MIN_DURATION) {
                try {
                    Thread.sleep(MIN_DURATION - (end - start));
                } catch (InterruptedException e) {
                    // stopped
                }
                end = System.currentTimeMillis();
            }
            // Checked after the sleep, so a stop during the sleep reports onCancel instead of a
            // result.
            if (cancelled) {
                callback.onCancel();
                return;
            }
            callback.onSuccess(new TestSpeedResult(start, end, downloaded));
        }
    }
}
