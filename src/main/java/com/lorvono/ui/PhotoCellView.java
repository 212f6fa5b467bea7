/*
 * Builds its children in code: a centre-cropped thumbnail filling the cell over a light grey
 * background, and a non-clickable CheckBox pinned to the top right. At the bottom sits a white
 * centred label on a translucent black strip, hidden until bind gives it text. bind refreshes all
 * three so the cell can be reused in a list, and onMeasure makes the height follow the width.
 */
package com.lorvono.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One square photo cell of the photo screens' lists and grids: the thumbnail, a tick in the
 * top-right corner showing whether the photo is marked, and an optional label at the bottom.
 */
public class PhotoCellView extends FrameLayout {
    private final ImageView imageView;
    private final CheckBox checkBox;
    private final TextView labelView;

    public PhotoCellView(Context context) {
        super(context);
        // Two dp of padding on every side leaves a gap between neighbouring cells in a grid.
        int pad = DensityUtils.dp2px(context, 2);
        setPadding(pad, pad, pad, pad);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.LTGRAY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkBox = new CheckBox(context);
        // The whole cell takes the tap; the tick only shows the state.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setBackgroundColor(0x99000000);
        labelView.setGravity(Gravity.CENTER);
        labelView.setVisibility(View.GONE);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Shows the photo at path, the tick state and the label (none when label is null). */
    public void bind(String path, boolean checked, String label) {
        ImageLoader.with(getContext()).load(path).into(imageView);
        // The tick changes only here, since the CheckBox takes no taps of its own.
        checkBox.setChecked(checked);
        labelView.setText(label);
        // A null label also clears the old text, so a reused cell never shows the previous photo's
        // label.
        labelView.setVisibility(label == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The parent's height constraint is dropped, so the height follows whatever width the column
     * gives, e.g. a 120 px column makes a 120 px square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
