/*
 * Stand-in for the ad network service (ad loading and native ad binding). Nothing is fetched and
 * nothing pays: a load answers an AdObject that renders as a plain "Ad" placeholder view (put into
 * the request's container when one is given; a tap on it reports a click), or, with
 * fillEnabled set to false, reports "no ad" through onAdError. Callbacks come on the main thread.
 */
package com.lorvono.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class AdLoader {
    public static final int ERROR_NO_FILL = 3;
    public static final String NO_AD = "no ad";

    /** Setting: false makes every load report "no ad". */
    public static volatile boolean fillEnabled = true;

    private static AdLoader instance;
    private final Set<String> readySlots = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    /** Shows an already loaded ad in the request's container. */
    public static void load(Context context, AdObject ad, AdRequest request) {
        if (ad != null && request != null && request.container != null) {
            show(context, ad, request, null);
        }
    }

    /** Loads an ad for the request's slot; it is shown only when the request auto-loads into a container. */
    public void load(Context context, AdRequest request, AdListener<? super AdObject> listener) {
        deliver(context, request, listener, request != null && request.autoLoad);
    }

    /** Loads an ad for the request's slot and shows it in the request's container, if any. */
    public void loadAndShow(Context context, AdRequest request, AdListener<? super AdObject> listener) {
        deliver(context, request, listener, true);
    }

    /** Marks the slot as holding a loaded ad; nothing is shown. */
    public void preload(AdRequest request) {
        if (request != null && fillEnabled && request.slot != null) {
            synchronized (readySlots) {
                readySlots.add(request.slot);
            }
        }
    }

    public boolean isAdReady(String slot) {
        synchronized (readySlots) {
            return readySlots.contains(slot);
        }
    }

    private void deliver(final Context context, final AdRequest request, final AdListener<? super AdObject> listener,
                         final boolean showInContainer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request == null || request.slot == null || !fillEnabled) {
                    if (listener != null) {
                        listener.onAdError(null, ERROR_NO_FILL, NO_AD, null);
                    }
                    return;
                }
                boolean shown = showInContainer && request.container != null;
                synchronized (readySlots) {
                    // A shown ad is used up; one loaded without showing stays ready for its slot.
                    if (shown) {
                        readySlots.remove(request.slot);
                    } else {
                        readySlots.add(request.slot);
                    }
                }
                AdObject ad = new AdObject(request.slot);
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                if (shown) {
                    show(context, ad, request, listener);
                    if (listener != null) {
                        listener.onAdImpression(ad);
                    }
                }
            }
        });
    }

    private static void show(Context context, final AdObject ad, AdRequest request, final AdListener<? super AdObject> listener) {
        TextView view = ad.createView(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        });
        int w = request.widthDp > 0 ? dp(context, request.widthDp) : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = request.heightDp > 0 ? dp(context, request.heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
        request.container.removeAllViews();
        request.container.addView(view, new ViewGroup.LayoutParams(w, h));
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static class AdRequest {
        final String slot;
        final ViewGroup container;
        final boolean autoLoad;
        final int widthDp;
        final int heightDp;

        AdRequest(AdRequestBuilder b) {
            slot = b.slot;
            container = b.container;
            autoLoad = b.autoLoad;
            widthDp = b.widthDp;
            heightDp = b.heightDp;
        }

        public static class AdRequestBuilder {
            private final String slot;
            private ViewGroup container;
            private boolean autoLoad = true;
            private int widthDp;
            private int heightDp;

            public AdRequestBuilder(Context context, String slot) {
                this.slot = slot;
            }

            public AdRequestBuilder setContainer(ViewGroup container) {
                this.container = container;
                return this;
            }

            public AdRequestBuilder setAutoLoad(boolean autoLoad) {
                this.autoLoad = autoLoad;
                return this;
            }

            public AdRequestBuilder setViewBinder(NativeAdViewBinder viewBinder) {
                return this;
            }

            public AdRequestBuilder setAdSize(int widthDp, int heightDp) {
                this.widthDp = widthDp;
                this.heightDp = heightDp;
                return this;
            }

            public AdRequest build() {
                return new AdRequest(this);
            }
        }
    }
}
