package com.lorvono.ui;

import android.content.Context;

/**
 * The product's identity: product id, package and distribution channel.
 */
public class AppSettings {
    public static String channel = "default";
    public static String productId;
    public static String packageName;

    public static void init(Context context, String product, String pkg) {
        productId = product;
        packageName = pkg;
    }
}
