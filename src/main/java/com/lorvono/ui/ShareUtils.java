/*
 * Sends a file to other apps with ACTION_SEND. share turns the path into a uri through uriFor,
 * sets its type with mimeType, and then either sends the intent straight to one package or wraps
 * it in a chooser. Every failure shows the same failure toast and returns false: a missing file,
 * no uri for it, or no app to receive it.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.valbelix.sty.R;

import java.io.File;

/**
 * Shares a photo file with another app through the system's share sheet. The file is handed over
 * as a content uri of the app's FileProvider (authority: package name + ".fileprovider"), with
 * read permission for the receiving app.
 */
public class ShareUtils {

    /**
     * Shares the file at path. packageName, when not empty, sends it straight to that app; title is
     * the share sheet's title (a default when empty); subject and text, when not empty, go along.
     * Returns whether a share was started; a missing file shows a toast.
     */
    public static boolean share(Context context, String path, String packageName, String title, String subject, String text) {
        File file = path == null ? null : new File(path);
        // isFile is false both for a missing path and for a directory, so both end at the toast;
        // uriFor can also give null.
        Uri uri = file != null && file.isFile() ? uriFor(context, file) : null;
        if (uri == null) {
            Toast.makeText(context, context.getString(R.string.e_share_failed), Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving app can read the content uri only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        Intent start;
        if (!TextUtils.isEmpty(packageName)) {
            // With a package set, no chooser is shown; if that app cannot take the intent,
            // startActivity throws and the catch below reports failure.
            intent.setPackage(packageName);
            start = intent;
        } else {
            start = Intent.createChooser(intent, TextUtils.isEmpty(title) ? context.getString(R.string.e_share_photo) : title);
        }
        // A Context that is not an Activity needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(start);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.e_share_failed), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** The file's content uri; a file uri before Android 7, where no provider is needed. */
    static Uri uriFor(Context context, File file) {
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the paths the
            // provider is configured to serve.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // Before Android 7 a plain file uri can still be passed to other apps. From Android 7
            // on, such uris are refused across apps, so null makes share fail with the toast.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : null;
        }
    }

    /** The type by the file's extension, image/* when unknown. */
    static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "image/*";
    }
}
