package com.lorvono.ui;

import com.valbelix.sty.R;

/**
 * The resource names some screens use, mapped onto the generated R. File-based resources
 * (layouts) cannot have capitals in their names, so the camel-case layout names point at the
 * snake-case files.
 */
public final class AppResources {

    public static final class layout {
        public static final int activity_lock_setting = R.layout.activity_lock_setting;
        public static final int activity_app_list = R.layout.activity_app_list;
        public static final int app_list_header = R.layout.app_list_header;
        public static final int activity_image_preview = R.layout.activity_image_preview;
        public static final int activityInputForm = R.layout.activity_input_form;
        public static final int activityThumbnailPreview = R.layout.activity_thumbnail_preview;
    }

    public static final class id {
        public static final int pattern_container = R.id.pattern_container;
        public static final int pattern_locker = R.id.pattern_locker;
        public static final int pin_container = R.id.pin_container;
        public static final int pin_locker = R.id.pin_locker;
        public static final int forgot_password = R.id.forgot_password;
        public static final int fingerprint_layout = R.id.fingerprint_layout;
        public static final int toolbar = R.id.toolbar;
        public static final int scan_button = R.id.scan_button;
        public static final int action_rate = R.id.action_rate;
        public static final int header_title = R.id.header_title;
        public static final int header_switch = R.id.header_switch;
        public static final int loading_layout = R.id.loading_layout;
        public static final int animation_view = R.id.animation_view;
        public static final int app_list = R.id.app_list;
        public static final int progress_bar = R.id.progress_bar;
        public static final int preview_image = R.id.preview_image;
        public static final int share_button = R.id.share_button;
        public static final int close_button = R.id.close_button;
        public static final int back = R.id.back;
        public static final int submit = R.id.submit;
        public static final int firstInput = R.id.firstInput;
        public static final int secondInput = R.id.secondInput;
        public static final int thumbnail = R.id.thumbnail;
        public static final int save = R.id.save;
        public static final int share = R.id.share;
    }

    public static final class string {
        public static final int app_name = R.string.app_name;
        public static final int fingerprint_hint = R.string.fingerprint_hint;
        public static final int fingerprint_lockout_pattern = R.string.fingerprint_lockout_pattern;
        public static final int fingerprint_lockout_pin = R.string.fingerprint_lockout_pin;
        public static final int reminder_title = R.string.reminder_title;
        public static final int reminder_content = R.string.reminder_content;
        public static final int header_switch_title = R.string.header_switch_title;
    }

    public static final class drawable {
        public static final int ic_default_app = R.drawable.ic_default_app;
    }

    public static final class mipmap {
        public static final int ic_launcher = R.mipmap.ic_launcher;
    }

    public static final class menu {
        public static final int app_list_menu = R.menu.app_list_menu;
    }
}
