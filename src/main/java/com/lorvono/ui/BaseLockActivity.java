/*
 * Base for the lock screens. onCreate marks the window secure before any subclass sets its
 * content. Two helpers run the set-a-new-code flow on a PatternLocker or a PinLocker, and both
 * follow the same steps. Each turns setting mode on and shows a hint asking for a new code. A
 * listener switches the hint to the confirm prompt. An interface picks the hint after a failed
 * entry and runs done once an entry is accepted.
 */
package com.lorvono.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.msg.lck.Iterface.IPatternLocker;
import com.msg.lck.Iterface.IPinLocker;
import com.msg.lck.viewimp.view.PatternLocker;
import com.msg.lck.viewimp.view.PinLocker;
import com.valbelix.sty.R;

/**
 * Base of the app lock screens (unlock, security question, lock list). Their window is secure, so
 * neither screenshots nor the recent-apps thumbnail show what they hold.
 */
public class BaseLockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate so the flag is in place before a subclass shows anything.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Sets a new pattern on locker: hint asks for it, then for it again, or to retry after a
     * mismatch; done runs once it is stored.
     */
    protected void setNewPattern(final PatternLocker locker, final TextView hint, final Runnable done) {
        // Setting mode and the first hint are set before the listeners are attached, so the screen
        // shows the new-code prompt from the start.
        locker.setSettingMode(true);
        hint.setText(R.string.applock_pattern_new);
        locker.setOnConfirmNeededListener(new Runnable() {
            @Override
            public void run() {
                hint.setText(R.string.applock_pattern_confirm);
            }
        });
        locker.setInterface(new IPatternLocker() {
            @Override
            public void onTakePhoto() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSavePhoto() {
            }

            // While the locker is still confirming, a failed entry asks for the confirmation
            // again; otherwise the hint tells the user to retry.
            @Override
            public void onPwdError() {
                hint.setText(locker.isConfirming() ? R.string.applock_pattern_confirm : R.string.applock_pattern_retry);
            }

            // done runs only from here, on an accepted entry. The photo, too-many-errors and
            // jump-to-main callbacks are empty, so they do nothing while a code is being set.
            @Override
            public void onPwdCorrect() {
                done.run();
            }

            @Override
            public void onJumpToMain() {
            }

            @Override
            public void onErrorTooMore() {
            }

            @Override
            public void onDestroyView() {
            }
        });
    }

    /** As setNewPattern, for a PIN. */
    protected void setNewPin(final PinLocker locker, final TextView hint, final Runnable done) {
        locker.setSettingMode(true);
        hint.setText(R.string.applock_pin_new);
        locker.setOnConfirmNeededListener(new Runnable() {
            @Override
            public void run() {
                hint.setText(R.string.applock_pin_confirm);
            }
        });
        locker.setInterface(new IPinLocker() {
            @Override
            public void onTakePhoto() {
            }

            @Override
            public void onSavePhoto() {
            }

            // As in setNewPattern, the confirming state decides between asking to confirm again
            // and asking to retry.
            @Override
            public void onPwdError() {
                hint.setText(locker.isConfirming() ? R.string.applock_pin_confirm : R.string.applock_pin_retry);
            }

            // done runs only on an accepted PIN; the other callbacks, including onInputting, do
            // nothing here.
            @Override
            public void onPwdCorrect() {
                done.run();
            }

            @Override
            public void onJumpToMain() {
            }

            @Override
            public void onInputting() {
            }

            @Override
            public void onErrorTooMore() {
            }

            @Override
            public void onDestroyView() {
            }
        });
    }
}
