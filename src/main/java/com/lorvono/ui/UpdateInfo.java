/*
 * Plain fields that Gson fills by name from the server's JSON; a key that is absent leaves 0 or
 * null.
 */
package com.lorvono.ui;

/**
 * One version the update server offers, as it sends it:
 * {"versionCode": 12, "versionName": "1.2", "title": "...", "content": "...", "url": "..."}.
 * url is where the new version is got (a store page or a download); empty means the app's store page.
 */
public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public String title;
    public String content;
    public String url;
}
