/*
 * Replacement of the outside library com.common.lib.analyse: the analytics bridge interface a host
 * app implements and hands to the statistics module (StatsManager.init).
 */
package com.common.lib.analyse;

import java.util.Map;

public interface IStatics {
    String getSegmentId();

    void sendEvent(String sEvent);

    void sendCategoryEvent(String categoryName, String eventName);

    void sendValueEvent(String categoryName, String eventName, Long id);

    void sendDataEvent(String categoryName, String eventName, Long productId, Map<String, Object> productData);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);
}
