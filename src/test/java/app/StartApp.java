/*
 * A Robolectric harness that launches one activity, replays taps or Back presses, follows each
 * activity started along the way, then renders the final screen to PNG and prints its visible
 * texts. start builds the intent from system properties; open creates and shows an activity;
 * follow drains the started-activity queue; save and printTexts write the output. The current
 * activity is carried through every step, so each tap acts on whatever screen the previous one led
 * to.
 */
package app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, under Robolectric: the manifest's launcher activity, or the
 * activity named by -Dactivity, with the extras of -Dextras ("key=s:text key=i:1 key=l:2 key=b:true
 * key=e:pkg.Enum.NAME"). Views named in -Dclicks (resource names, comma separated; on the screen, else
 * in the dialog over it; "back" presses Back) are tapped in turn; each activity started on the way is opened. The last screen is saved to target/screen.png
 * (a dialog showing over it to target/dialog.png) and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Frames run only as the clock moves, so a screen with endless animations still settles.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent();
        // With no activity property, the first launcher activity in this app's package is used.
        // The launcher intent itself is sent, so its action and category reach the activity.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            name = found.get(0).activityInfo.name;
            intent = launcher;
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        // Extras are split on whitespace, so a value cannot contain a space; trimming first avoids
        // an empty leading token.
        for (String extra : System.getProperty("extras", "").trim().split("\\s+")) {
            if (!extra.isEmpty()) {
                putExtra(intent, extra);
            }
        }
        Activity activity = open(intent);
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (click.trim().isEmpty()) {
                continue;
            }
            // The name is looked up as an id in the current activity's package. The dialog is
            // searched only when the screen has no such view and the latest dialog is still
            // showing.
            int id = activity.getResources().getIdentifier(click.trim(), "id", activity.getPackageName());
            View view = activity.findViewById(id);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (view == null && dialog != null && dialog.isShowing()) {
                view = dialog.findViewById(id);
            }
            // This check runs after the lookup, but "back" is never tapped as a view. It goes to a
            // showing dialog first, else to the activity, and then the clock moves one second so
            // the closing work runs.
            if (click.trim().equals("back")) {
                System.out.println("back");
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                activity = follow(activity);
                continue;
            }
            System.out.println("click " + click + (view == null ? ": not on screen" : ""));
            if (view != null) {
                view.performClick();
                ShadowLooper.idleMainLooper();
                activity = follow(activity);
            }
        }
        // Two seconds, on the clock and for real, so work on other threads can report back.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            activity = follow(activity);
        }
        save(activity);
    }

    private static Activity open(Intent intent) throws Exception {
        // The component's class is loaded by name and must be an Activity; asSubclass throws
        // otherwise.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        System.out.println("activity " + type.getName());
        // Only the activity is returned and the controller is dropped, so earlier screens are
        // never taken through pause or destroy.
        return controller.get();
    }

    private static Activity follow(Activity activity) throws Exception {
        // Each call makes at most five hops, so two screens that start each other cannot loop
        // forever. An intent without a component ends the chain, and each hop reads the newly
        // opened activity's queue.
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return activity;
            }
            activity = open(next);
        }
        return activity;
    }

    private static void putExtra(Intent intent, String extra) throws Exception {
        // After the '=' comes a one-letter type and a separator, so substring(2) is the value:
        // "count=i:3" gives key count, type i and value 3. Any other letter, including s, stores
        // the value as a string.
        String key = extra.substring(0, extra.indexOf('='));
        String typed = extra.substring(extra.indexOf('=') + 1);
        String value = typed.substring(2);
        switch (typed.charAt(0)) {
            case 'i': intent.putExtra(key, Integer.parseInt(value)); break;
            case 'l': intent.putExtra(key, Long.parseLong(value)); break;
            case 'b': intent.putExtra(key, Boolean.parseBoolean(value)); break;
            case 'e': {
                // The last dot splits the class from the constant: "pkg.Enum.NAME" loads pkg.Enum
                // and matches the constant named NAME. If nothing matches, no extra is put.
                int dot = value.lastIndexOf('.');
                Class<?> type = Class.forName(value.substring(0, dot));
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(value.substring(dot + 1))) {
                        intent.putExtra(key, (Serializable) constant);
                    }
                }
                break;
            }
            default: intent.putExtra(key, value);
        }
    }

    private static void save(Activity activity) throws Exception {
        save(activity.getWindow().getDecorView(), "target/screen.png", activity.getClass().getName());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), "target/dialog.png", "dialog " + dialog.getClass().getName());
        }
    }

    private static void save(View root, String path, String name) throws Exception {
        // The bitmap takes the root's laid-out size; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + " saved to " + file.getPath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts with some part inside the visible window are printed. The
        // visibility check above also skips whole hidden subtrees.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
