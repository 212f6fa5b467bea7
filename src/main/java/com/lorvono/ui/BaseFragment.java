/*
 * Empty abstract support-library Fragment base that adds nothing to Fragment.
 */
package com.lorvono.ui;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {


}
