/*
 * Defines the card lifecycle shared by the card views: the constructor keeps the context and data
 * and builds an inflater, createView inflates the root only once and then reuses it, and bind,
 * which subclasses override to read rootView, must run after createView.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 卡片类
 */
public abstract class BaseCard<T> {
    protected LayoutInflater inflater;
    public View rootView;
    public Context context;

    protected T data;

    public BaseCard(Context context, T data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    public View createView(ViewGroup parent) {
        if (rootView == null) {
            inflateView(parent);
        }
        onViewReady();
        return rootView;
    }

    /**
     * view 创建完成后调用
     */
    protected abstract void onViewReady();

    protected abstract void onActionDone();

    /**
     * 初始化 view
     */
    protected abstract void inflateView(ViewGroup parent);

    /**
     * 绑定数据
     */
    public void bind() {
    }
}
