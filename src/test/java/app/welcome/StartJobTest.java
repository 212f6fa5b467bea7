/*
 * Checks app start in Robolectric. It covers what the application sets up at start, the agreement
 * on a first run, the home menu after Agree, and skipping the agreement on later runs. A default
 * uncaught-exception handler installed once before the tests records crashed threads in a shared
 * list. The first test uses that list to check that a crash on another thread still reaches the
 * handler. The second test ticks the boxes in turn and checks Agree's clickable state and
 * background.
 */
package app.welcome;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvono.ui.ActivityRouter;
import com.valbelix.sty.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.main.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the agreement on a first run, the home screen with its side menu after Agree, and
 * straight on to the home screen on later runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /**
     * Synchronized because the crashing thread adds to it while the test thread reads it.
     */
    static final List<Thread> crashed = Collections.synchronizedList(new ArrayList<Thread>());

    /** The platform's crash handler, in place before the app starts, as on a device. */
    @BeforeClass
    public static void platformCrashHandler() {
        // Set before any test runs, so it is the default handler already in place when the app
        // starts.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashed.add(t);
            }
        });
    }

    private static MainActivity openHome(Intent intent) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void firstRunAgreesThenLaterRunsGoStraightToTheHomeScreenWithItsMenu() throws Exception {
        // CleanerApp initialised the app in its main process: the lock library knows the home.
        assertEquals(MainActivity.class, ActivityRouter.homeActivity);
        // A crash on another thread of the app still reaches the platform's handler.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("crash");
            }
        });
        worker.start();
        // join returns after the thread has died, and the uncaught handler runs on that thread
        // before it dies, so the check below cannot race.
        worker.join();
        assertTrue(crashed.contains(worker));

        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // On a first run the agreement layout rl_root_start is shown.
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_root_start).getVisibility());
        assertTrue(first.findViewById(R.id.tv_agree).performClick());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Agree starts MainActivity and finishes the welcome screen.
        assertTrue(first.isFinishing());

        RecyclerView menu = (RecyclerView) openHome(next).findViewById(R.id.recycle_recycleview);
        // The menu is checked only for at least 15 items.
        assertTrue(menu.getAdapter().getItemCount() >= 15);

        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The first run stored the agreement, so a second welcome hides rl_root_start and starts
        // MainActivity at once.
        assertEquals(View.GONE, second.findViewById(R.id.rl_root_start).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeIsDisabledUntilTheFirstBoxIsTickedAndTheSecondIsOptional() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View agree = welcome.findViewById(R.id.tv_agree);
        View boxA = welcome.findViewById(R.id.iv_check_a);
        View boxB = welcome.findViewById(R.id.iv_check_b);

        // Box A starts ticked, so this click unticks it and Agree turns gray and unclickable.
        // Ticking A again makes Agree blue and clickable even though box B was toggled in between.
        boxA.performClick();
        assertFalse(agree.isClickable());
        assertEquals(R.drawable.button_gray, shadowOf(agree.getBackground()).getCreatedFromResId());
        boxB.performClick();
        boxA.performClick();
        assertTrue(agree.isClickable());
        assertEquals(R.drawable.button_blue, shadowOf(agree.getBackground()).getCreatedFromResId());
        agree.performClick();
        assertNotNull(shadowOf(welcome).getNextStartedActivity());
    }
}
