/*
 * Lets AgreementManager open the next screen and then close the start page.
 */
package com.lorvono.ui;

import android.content.Intent;

/**
 * The start page as AgreementManager drives it.
 */
public interface StartPageView {
    void startActivity(Intent intent);

    void finish();
}
