/*
 * Builds the side menu header from the nav_header_view layout, fills its icon and two text lines
 * from an AppEntity.NavHeadData, and forwards taps on the whole header to an IAdapterListerner.
 * The constructor wires the click handler before the first setData. setData can be called again
 * later to refresh the same view.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.sty.Iface.IAdapterListerner;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;

/**
 * The side menu's header: an icon, a title and a status line; a tap goes to the listener.
 */
public class NavHeaderView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView contentView;
    private AppEntity.NavHeadData data;
    private IAdapterListerner<AppEntity.NavHeadData> listener;

    public NavHeaderView(Context context, AppEntity.NavHeadData data) {
        super(context);
        // The layout is attached to this view at inflation, so the child lookups below find its
        // views inside this header.
        LayoutInflater.from(context).inflate(R.layout.nav_header_view, this, true);
        iconView = (ImageView) findViewById(R.id.nav_header_icon);
        titleView = (TextView) findViewById(R.id.nav_header_title);
        contentView = (TextView) findViewById(R.id.nav_header_content);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listener and data are read at tap time, so a listener set after construction, or
                // data replaced by setData, is what the tap reports. With no listener, a tap does
                // nothing.
                if (listener != null) {
                    listener.onClick(NavHeaderView.this.data, v);
                }
            }
        });
        setData(data);
    }

    public void setData(AppEntity.NavHeadData data) {
        this.data = data;
        iconView.setImageResource(data.mResId);
        titleView.setText(data.mTitle);
        contentView.setText(data.mContent);
    }

    public void setmIAdapterListerner(IAdapterListerner<AppEntity.NavHeadData> listener) {
        this.listener = listener;
    }
}
