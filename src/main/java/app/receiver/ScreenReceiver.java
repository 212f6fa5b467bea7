/*
 * Routes four broadcast actions to their reminder handlers and ignores any other action, including
 * a null one. The MessageDispatcher instance for the context handles unlocks, alarms and the
 * home-key dismissal. Screen-on only refreshes QuickNotification.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cm.clnlib.push.PushConstants;
import com.lorvono.ui.Actions;
import com.lorvono.ui.MessageDispatcher;
import com.lorvono.ui.QuickNotification;
import com.valbelix.sty.constant.protoConstants;

/**
 * The reminders' triggers. CleanerApp registers it for the screen broadcasts; MessageDispatcher's
 * alarm sends it Actions.PUSH_ALARM. Unlocking runs the pop chain, the alarm runs the next push,
 * the screen turning on refreshes the notification bar shortcut, and the home key closes a pop
 * card that is showing.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        MessageDispatcher dispatcher = MessageDispatcher.getInstance(context);
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            dispatcher.onUserPresent();
        } else if (Actions.PUSH_ALARM.equals(action)) {
            dispatcher.onAlarm();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            QuickNotification.update(context, true);
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // ACTION_CLOSE_SYSTEM_DIALOGS also arrives for other reasons; only the home-key reason
            // in the extra closes the toast-type pop card.
            if (protoConstants.HOME_KEY.equals(intent.getStringExtra(protoConstants.REASON))) {
                dispatcher.dispatch(PushConstants.TipType.TOAST, PushConstants.ToastEvent.TOAST_DISMISS);
            }
        }
    }
}
