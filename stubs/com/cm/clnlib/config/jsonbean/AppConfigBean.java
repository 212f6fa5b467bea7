/*
 * Replacement of the outside library com.cm.clnlib (config module): the beans of the app config
 * that a remote-config server would send. Here nothing is fetched; every field holds the default
 * the app's code assumes when no config has arrived (see AdManager, InterstitialAdManager,
 * ScanTransitionDialog).
 */
package com.cm.clnlib.config.jsonbean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfigBean {
    public AdConfigBean adConfigBean = new AdConfigBean();
    public TransitionPageConfig transitionPageConfig = new TransitionPageConfig();
    public CleanConfigBean cleanConfigBean = new CleanConfigBean();

    /** Per-slot ad rule. */
    public static class AdPageRule {
        public String mSlot;
        public boolean isAvailable;
    }

    public static class AdConfigBean {
        /** Native-ad limits; AdManager's defaults: all four result slots, available, not on the first day. */
        public NativeAd nativeAd = new NativeAd();
        /** Promoted apps by key (LibConstants.PromoteApp / AppPackages); none without a server. */
        public Map<String, PromoteAdItem> importAd = new HashMap<>();
        private List<AdPageRule> adPageRules = new ArrayList<>();
        private ScreenConfig screenConfig = new ScreenConfig();
        private HlgAdConfig hlgAdConfig = new HlgAdConfig();

        public List<AdPageRule> getAdPageRules() {
            return adPageRules;
        }

        public ScreenConfig getScreenConfig() {
            return screenConfig;
        }

        public HlgAdConfig getHlgAdConfig() {
            return hlgAdConfig;
        }

        public static class NativeAd {
            private int topLimit = 4;
            private boolean available = true;
            private boolean firstTimeShow = false;

            public int getTopLimit() {
                return topLimit;
            }

            public boolean isAvailable() {
                return available;
            }

            public boolean isFirstTimeShow() {
                return firstTimeShow;
            }
        }

        public static class PromoteAdItem {
            private String packageName;
            private int appVersion;

            public String getPackageName() {
                return packageName;
            }

            public int getAppVersion() {
                return appVersion;
            }
        }

        /** Screen (splash) ad timing in ms; no countdown without a server. */
        public static class ScreenConfig {
            private long adCountDown = 0;
            private long pageCountDown = 0;

            public long getAdCountDown() {
                return adCountDown;
            }

            public long getPageCountDown() {
                return pageCountDown;
            }
        }

        /** Interstitial settings; InterstitialAdManager's defaults: interval 0, available. */
        public static class HlgAdConfig {
            private int showInterval = 0;
            private boolean available = true;

            public int getShowInterval() {
                return showInterval;
            }

            public boolean isAvailable() {
                return available;
            }
        }
    }

    /** Scan transition page; ScanTransitionDialog's floor of 1500 ms, progress shown. */
    public static class TransitionPageConfig {
        private boolean progressAvailable = true;
        private long pageShowTime = 1500L;

        public boolean isProgressAvailable() {
            return progressAvailable;
        }

        public long getPageShowTime() {
            return pageShowTime;
        }
    }

    /** Settings of the cleaning engine (CleanAgent.init). */
    public static class CleanConfigBean {
        /** Where the junk scan starts; null means the primary external storage. */
        public String storageRoot;
    }
}
