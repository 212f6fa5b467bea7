/*
 * A started service that does no work of its own: start sends it an intent carrying the given
 * action, onStartCommand ignores that intent, and binding returns null.
 */
package app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service, started when the app starts.
 */
public class CleanerService extends Service {

    public static void start(Context context, String action) {
        Intent intent = new Intent(context, CleanerService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
