/*
 * Receives push intents, appends the current time as one line to gcm.txt in the app's external
 * files directory, then retargets the same intent at GcmIntentService and enqueues it as job work.
 * Errors while logging are only written to Log and never stop the enqueue.
 */
package by.soldalio.quadmaps.services.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        logAction(context);

        // setComponent replaces the intent's target, so GcmIntentService receives the original
        // extras and message type unchanged.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        GcmIntentService.enqueueWork(context, (intent.setComponent(comp)));
    }

    // Appends the time of each received message to gcm.txt
    protected void logAction(Context context) {
        File file = new File(context.getExternalFilesDir(null), "gcm.txt");

        // If the file cannot be created, the method returns early and writes nothing.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(GcmBroadcastReceiver.class.getSimpleName(), e.getMessage(), e);

                return;
            }
        }

        FileWriter fw = null;

        try {
            // true opens the file in append mode, so each call adds a line instead of overwriting
            // the file.
            fw = new FileWriter(file, true);
            fw.write((new Date()).toString() + "\n");
        } catch (IOException e) {
            Log.e(GcmBroadcastReceiver.class.getSimpleName(), e.getMessage(), e);
        } finally {
            // fw is still null when the FileWriter constructor threw, so there is nothing to
            // close.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    Log.e(GcmBroadcastReceiver.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }
    }
}
