/*
 * Builds its content in onCreate. It first sums the sizes of all listed photos for the message,
 * then wires cancel and confirm buttons that close the dialog before telling the listener. Confirm
 * totals the sizes again but counts only photos whose uri path still names an existing file, so
 * the reported size can be smaller than the one shown. The listener is read when a button is
 * pressed, so setConfirmListener may be called at any time before that.
 */
package com.lorvono.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks before the listed photos go to the recycle bin, showing their count and size. Confirm
 * reports the bytes that will be freed: the size of the listed photos whose files are still
 * there. The second value tells that some listed files were gone already, so only part of the
 * selection is freed and the screens show no "saved" tip.
 */
public class CleanConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onCancel();

        void onConfirm(long size, boolean needShowTip);
    }

    private final List<MediaStoreData> photos;
    private ConfirmListener confirmListener;

    public CleanConfirmDialog(Context context, int themeResId, List<MediaStoreData> photos) {
        super(context, themeResId);
        // A null list becomes empty: the message then shows 0 photos of 0 bytes, and confirm
        // reports 0 freed with no partial flag.
        this.photos = photos == null ? new ArrayList<MediaStoreData>() : photos;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_dialog_clean_confirm);
        // A cancel of the dialog, such as back, reaches onCancel the same way the cancel button
        // does.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (confirmListener != null) {
                    confirmListener.onCancel();
                }
            }
        });
        // The shown size counts every listed photo, whether or not its file still exists; for
        // example, photos of 2, 3 and 5 MB show 10 MB.
        long size = 0;
        for (MediaStoreData photo : photos) {
            size += photo.getSize();
        }
        TextView message = findViewById(R.id.e_clean_confirm_message);
        message.setText(getContext().getString(R.string.e_clean_confirm_message, photos.size(), SizeFormatter.formatSize(size)));
        findViewById(R.id.e_clean_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onCancel();
                }
            }
        });
        findViewById(R.id.e_clean_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so anything the listener opens
                // does not sit behind this dialog.
                dismiss();
                long freed = 0;
                boolean partly = false;
                for (MediaStoreData photo : photos) {
                    // A photo counts as freed only when its uri has a path and that path is a
                    // regular file now. For example, with photos of 2, 3 and 5 MB where the 3 MB
                    // file is gone, onConfirm gets 7 MB and true.
                    if (photo.getUri() != null && photo.getUri().getPath() != null && new File(photo.getUri().getPath()).isFile()) {
                        freed += photo.getSize();
                    } else {
                        partly = true;
                    }
                }
                if (confirmListener != null) {
                    confirmListener.onConfirm(freed, partly);
                }
            }
        });
    }
}
