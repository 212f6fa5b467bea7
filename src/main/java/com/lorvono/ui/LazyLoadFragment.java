/*
 * Abstract fragment that sets isCreated once its activity is created; lazy loading starts enabled
 * and data starts unloaded.
 */
package com.lorvono.ui;

import android.os.Bundle;

public abstract class LazyLoadFragment extends BaseFragment {

    private boolean isCreated = false;

    private boolean isLazyLoadEnabled = true;

    private boolean isDataLoaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreated = true;
    }

}
