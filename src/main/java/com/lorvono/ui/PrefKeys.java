package com.lorvono.ui;

/**
 * Grouped aliases of PopStrings key constants; each value is whatever PopStrings defines. Java
 * inlines static final String constants into callers, so if the PopStrings values are compile-time
 * constants, any class using these must be recompiled after a change. Changing a value also
 * changes the key that stored data is read under. The three update keys at the top are its own.
 */
public class PrefKeys {
    // Update notification limits (UpdateCheckReceiver): the key counted, its show count, the last show.
    public static final String LAST_SHOW_KEY = "update_last_show_key";
    public static final String SHOW_TIMES = "update_show_times";
    public static final String LAST_SHOW_TIME = "update_last_show_time";

    public static class TimeKeys {
        public static final String junkCleanPage = PopStrings.KEY_TIME_ONE;
        public static final String keyTimeTwo = PopStrings.KEY_TIME_TWO;
    }

    public static class AppKeys {
        public static final String batterySave = PopStrings.KEY_APP_ONE;
        public static final String keyAppTwo = PopStrings.KEY_APP_TWO;
        public static final String keyAppThree = PopStrings.KEY_APP_THREE;
        public static final String keyAppFour =  PopStrings.KEY_APP_FOUR;
        public static final String keyAppFive = PopStrings.KEY_APP_FIVE;
    }

    public static class HostKeys {
        public static final String cpuCoolerPage = PopStrings.KEY_HOST_ONE;
        public static final String keyHostTwo = PopStrings.KEY_HOST_TWO;
    }

    public static class ConfigKeys {
        public static final String keyConfigOne = PopStrings.KEY_CONFIG_ONE;
        public static final String keyConfigTwo = PopStrings.KEY_CONFIG_TWO;
    }

    public static class OptionKeys {
        public static final String keyOptionOne = PopStrings.KEY_OPTION_ONE;
        public static final String keyOptionTwo = PopStrings.KEY_OPTION_TWO;
        public static final String keyOptionThree = PopStrings.KEY_OPTION_THREE;
    }

    public static class DeviceKeys {
        public static final String permissionGuidePage = PopStrings.KEY_DEVICE_ONE;
        public static final String keyDeviceTwo = PopStrings.KEY_DEVICE_TWO;
        public static final String keyDeviceThree = PopStrings.KEY_DEVICE_THREE;
        public static final String keyDeviceFour = PopStrings.KEY_DEVICE_FOUR;
        public static final String keyDeviceFive = PopStrings.KEY_DEVICE_FIVE;
    }

    public static class NetworkKeys {
        public static final String keyNetworkOne = PopStrings.KEY_NETWORK_ONE;
        public static final String keyNetworkTwo = PopStrings.KEY_NETWORK_TWO;
        public static final String keyNetworkThree = PopStrings.KEY_NETWORK_THREE;
    }

    public static class ItemKeys {
        public static final String agreementShown = PopStrings.KEY_ITEM_ONE;
        public static final String agreementOptionB = PopStrings.KEY_ITEM_TWO;
        public static final String agreementSkipped = PopStrings.KEY_ITEM_THREE;
    }
}
