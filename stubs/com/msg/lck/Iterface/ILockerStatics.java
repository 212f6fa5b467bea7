/*
 * Replacement of the outside app-lock library com.msg.lck: the statistics bridge the host app can
 * give the library (page, fragment and event reports, business and segment ids).
 */
package com.msg.lck.Iterface;

import android.app.Activity;
import android.app.Fragment;

import java.util.Map;

public interface ILockerStatics {
    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);

    void onFragmentStart(android.support.v4.app.Fragment fragment, String fragmentName);

    void onFragmentStop(android.support.v4.app.Fragment fragment, String fragmentName);

    void onFragmentStart(Fragment fragment, String fragmentName);

    void onFragmentStop(Fragment fragment, String fragmentName);

    void onPageBegin(String categoryName, String eventName);

    void onPageEnd(String categoryName);

    void onInterfaceBegin(String name);

    String getBid();

    String getsid();

    void sendCountableEvent(String categoryName, String eventName, String lable);

    void sendCountableEvent(String categoryName, String eventName, String lable, int id);

    void sendEvent(String categoryName, String eventName, String eventLable, Long productId, Map<String, Object> productData);
}
