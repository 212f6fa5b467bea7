/*
 * Drives the app lock's screens with synthetic touch events and PinLocker key presses. The lock
 * type, password and answer are shared between screens through PreferenceSettingUtils. Setup
 * starts from ResultActivity opened as from the side menu, which hands over to
 * PasswordQuestionActivity for the security answer; later openings go through LockSettingActivity
 * with unlockIntent. Native graphics mode lets a drawn pattern view be read back pixel by pixel.
 */
package app.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.msg.lck.Constant;
import com.msg.lck.utils.PreferenceSettingUtils;
import com.msg.lck.viewimp.view.PinLocker;
import com.valbelix.sty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.lock.ui.ResultActivity;
import app.lock2.PasswordQuestionActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App lock: password set on first use, unlock screen, forgotten password; wrong tries, lock types. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppLockJobsTest {
    /**
     * Patterns are lists of dot indices 0–8, row by row: RIGHT is the top row and then the
     * middle-right dot. The stored password "0125" in a later test is RIGHT's indices joined.
     */
    private static final int[] RIGHT = {0, 1, 2, 5}, WRONG = {0, 3, 6, 7};
    private static final int P = R.id.pattern_locker;
    /**
     * The application context is used to build intents for the screens under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The lock_mode extra of 1 is what opens LockSettingActivity as the unlock screen in these
     * tests.
     */
    private final Intent unlockIntent = new Intent(app, LockSettingActivity.class).putExtra("lock_mode", 1);

    /** A finger dragged through the dots (0-8, row by row) of the pattern view with this id. */
    private static void draw(Activity screen, int id, int... dots) {
        View view = screen.findViewById(id);
        // The view is cut into a 3 × 3 grid, and each touch lands in the centre of a cell. With a
        // 360-pixel-wide view, cell is 120, so dot 5 (column 2, row 1) is touched at (300, 180).
        float cell = view.getWidth() / 3f;
        // The loop runs dots.length + 1 times: DOWN on the first dot, MOVE through the rest, then
        // UP repeated on the last dot, which Math.min keeps in range.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, 0));
        }
    }

    private static void type(Activity screen, int id, String digits) {
        // K is appended so that every typed entry ends with the OK key; the digits themselves are
        // pressed one key at a time.
        for (char c : (digits + "K").toCharArray()) {
            ((PinLocker) screen.findViewById(id)).press(c == 'K' ? PinLocker.KEY_OK : String.valueOf(c));
        }
    }

    private static void answer(PasswordQuestionActivity screen, String answer) {
        ((EditText) screen.findViewById(R.id.applock_answer_input)).setText(answer);
        screen.findViewById(R.id.applock_question_ok).performClick();
        // Idling applies whatever the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private ResultActivity appLock() { // as the side menu opens it
        return open(ResultActivity.class, new Intent(app, ResultActivity.class).putExtra("process_type_source", 1));
    }

    @Test
    public void passwordSetOnFirstUseLocksAndTheQuestionResetsIt() {
        ResultActivity lock = appLock();
        draw(lock, R.id.applock_setup_pattern, RIGHT);
        // The same pattern is drawn twice to set it and confirm it.
        draw(lock, R.id.applock_setup_pattern, RIGHT);
        // The setup screen asks for a security answer through startActivityForResult; the test
        // opens that intent itself.
        PasswordQuestionActivity set = open(PasswordQuestionActivity.class, shadowOf(lock).getNextStartedActivityForResult().intent);
        answer(set, "Rex");

        // Opened again, it asks for the pattern: a wrong one turns red and the screen stays.
        lock = appLock();
        LockSettingActivity unlock = open(LockSettingActivity.class, shadowOf(lock).getNextStartedActivityForResult().intent);
        draw(unlock, P, WRONG);
        assertFalse(unlock.isFinishing());
        // Pixel (60, 60) of a 360-pixel view is the centre of dot 0, which WRONG passes through,
        // so its colour is the one shown for a wrong pattern.
        Bitmap seen = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        unlock.findViewById(P).draw(new Canvas(seen));
        assertEquals(0xFFE53935, seen.getPixel(60, 60));

        // Forgot password: a wrong answer, the right one, then a new pattern.
        unlock.findViewById(R.id.forgot_password).performClick();
        PasswordQuestionActivity forgot = open(PasswordQuestionActivity.class, shadowOf(unlock).getNextStartedActivity());
        answer(forgot, "Max");
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.applock_question_error).getVisibility());
        // " rex " is accepted for "Rex", so the answer is matched ignoring the spaces around it
        // and its case.
        answer(forgot, " rex ");
        draw(forgot, R.id.applock_reset_pattern, WRONG);
        // The reset pattern is drawn twice and becomes the new password; the reset screen then
        // finishes.
        draw(forgot, R.id.applock_reset_pattern, WRONG);
        assertTrue(forgot.isFinishing());
        // The still-open unlock screen now rejects the old pattern and accepts the new one.
        draw(unlock, P, RIGHT);
        assertFalse(unlock.isFinishing());
        draw(unlock, P, WRONG);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void fiveWrongPatternsPauseEveryUnlockScreenForThirtySecondsAndShortOnesDoNotCount() {
        // The lock type and password are written directly, which skips the setup screens.
        PreferenceSettingUtils.getInstance().setLockType(Constant.LOCK_TYPE.PATTERN.ordinal());
        PreferenceSettingUtils.getInstance().setPassword("0125");
        LockSettingActivity unlock = open(LockSettingActivity.class, unlockIntent);
        // A two-dot pattern is not counted as a try, so the four wrong ones that follow stay below
        // the limit of five and RIGHT still unlocks.
        draw(unlock, P, 0, 1);
        for (int i = 0; i < 4; i++) {
            draw(unlock, P, WRONG);
        }
        draw(unlock, P, RIGHT);
        assertTrue(unlock.isFinishing());

        unlock = open(LockSettingActivity.class, unlockIntent);
        // Five counted wrong tries start the pause; the right pattern is then ignored.
        for (int i = 0; i < 5; i++) {
            draw(unlock, P, WRONG);
        }
        draw(unlock, P, RIGHT);
        assertFalse(unlock.isFinishing());
        unlock = open(LockSettingActivity.class, unlockIntent); // closed and opened again: still paused
        draw(unlock, P, RIGHT);
        assertFalse(unlock.isFinishing());
        // Thirty seconds of looper time end the pause.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        draw(unlock, P, RIGHT);
        // A finished unlock sets this result code on the screen.
        assertEquals(9100, shadowOf(unlock).getResultCode());
    }

    @Test
    public void pinChosenOnFirstUseIsAskedOnThePinPad() {
        ResultActivity lock = appLock();
        lock.findViewById(R.id.applock_type_pin).performClick();
        // A three-digit PIN is rejected; the next two entries of 1234 set and confirm it.
        type(lock, R.id.applock_setup_pin, "123");
        type(lock, R.id.applock_setup_pin, "1234");
        type(lock, R.id.applock_setup_pin, "1234");
        assertEquals(Constant.LOCK_TYPE.PIN.ordinal(), PreferenceSettingUtils.getInstance().getLockType());

        LockSettingActivity unlock = open(LockSettingActivity.class, unlockIntent);
        assertEquals(View.GONE, unlock.findViewById(R.id.forgot_password).getVisibility()); // no question set
        // 0125 is not the PIN, so the screen stays.
        type(unlock, R.id.pin_locker, "0125");
        assertFalse(unlock.isFinishing());
        // The wrong PIN's dots stay, red, until the next key.
        PinLocker pad = unlock.findViewById(R.id.pin_locker);
        TextView dots = (TextView) pad.getChildAt(0);
        // The pad's first child shows one dot per digit; after a wrong PIN it still shows four, in
        // the error colour.
        assertEquals("\u25CF \u25CF \u25CF \u25CF " + 0xFFE53935, dots.getText() + " " + dots.getCurrentTextColor());
        pad.press("1");
        // The next key clears the old entry and starts again with one dark-grey dot.
        assertEquals("\u25CF " + Color.DKGRAY, dots.getText() + " " + dots.getCurrentTextColor());
        // Deleting that 1 empties the entry, so the full PIN can then be typed from the start.
        pad.press(PinLocker.KEY_DELETE);
        type(unlock, R.id.pin_locker, "1234");
        assertTrue(unlock.isFinishing());
    }
}
