/*
 * Stand-in for the video feed SDK: the builder takes the feed settings (config URL, product,
 * video URL, tab); apply() does nothing. No feed is fetched or shown.
 */
package com.lorvono.ui;

import android.content.Context;

public class VideoConfig {
    private static final VideoConfig INSTANCE = new VideoConfig();

    public static VideoConfig getInstance() {
        return INSTANCE;
    }

    public Builder with(Context context) {
        return new Builder();
    }

    public class Builder {
        public Builder setConfigUrl(String configUrl) {
            return this;
        }

        public Builder setProductId(String productId) {
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            return this;
        }

        public Builder setTab(String title, int iconRes) {
            return this;
        }

        public void apply() {
        }
    }
}
