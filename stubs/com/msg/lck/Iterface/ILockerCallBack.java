/*
 * Replacement of the outside app-lock library com.msg.lck: callbacks the host app gives the
 * library (entering the lock module, a watched app exiting, an app being launched).
 */
package com.msg.lck.Iterface;

import com.lorvono.ui.AppInfo;

public interface ILockerCallBack {
    void onAppEnter();

    void onAppExit(AppInfo app);

    void onAppLuncher(String packageName);
}
