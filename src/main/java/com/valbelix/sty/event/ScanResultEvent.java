package com.valbelix.sty.event;

/**
 * Events between the scan screens and the result page.
 */
public class ScanResultEvent {

    /** The result page's safe layout is to be hidden. */
    public static class HideSafeResultActivity {
    }

    /** The result page finished building; the screens behind it may change their background. */
    public static class ProcessFinishedChangeBackground {
    }

    /** The scan's data changed; the scan screen shows it again. */
    public static class HandleDatas {
    }
}
