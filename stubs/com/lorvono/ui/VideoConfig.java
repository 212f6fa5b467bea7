/*
 * Stand-in for the video feed SDK: the builder records the feed settings (config URL, product,
 * video URL, tab); apply() keeps them. No feed is fetched or shown.
 */
package com.lorvono.ui;

import android.content.Context;

public class VideoConfig {
    private static final VideoConfig INSTANCE = new VideoConfig();
    private Builder applied;

    public static VideoConfig getInstance() {
        return INSTANCE;
    }

    public Builder with(Context context) {
        return new Builder();
    }

    /** The settings last applied, or null. */
    public Builder getApplied() {
        return applied;
    }

    public class Builder {
        String configUrl;
        String productId;
        String videoUrl;
        String tabTitle;
        int tabIcon;

        public Builder setConfigUrl(String configUrl) {
            this.configUrl = configUrl;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public Builder setTab(String title, int iconRes) {
            this.tabTitle = title;
            this.tabIcon = iconRes;
            return this;
        }

        public void apply() {
            applied = this;
        }
    }
}
