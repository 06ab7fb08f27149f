/*
 * Handles push messages queued by GcmBroadcastReceiver as JobIntentService work. onHandleWork
 * delegates to onHandleIntent, which sorts intents by GoogleCloudMessaging message type:
 * send-error and deleted types produce a plain notification, and regular messages go to
 * actionNotification. actionNotification parses the "message" JSON, maps messageKey to a
 * TypeNotification, builds the text and fills MainActivity intent extras through one helper per
 * type. It shows a notification only when that helper returns true. sendNotification builds the
 * notification and its channel, taking ids from a counter kept in SharedPreferences.
 */
package by.soldalio.quadmaps.services.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.MessageDialogEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Tracks;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends JobIntentService {

    /**
     * Job id used for every enqueue of this service through JobIntentService.enqueueWork, which
     * expects one fixed id per service class.
     */
    static final int SERVICE_JOB_ID = 50;
    public static final int MESSAGE_NOT = 0;
    /**
     * Passed with MessageDialogEvent when a new chat message arrives.
     */
    public static final int UNREAD_MESSAGE = 1;
    /**
     * Extra key under which sendNotification stores the notification id in the launch intent.
     */
    public static final String PARAM_NOTIFICATION_ID = "NotificationId";

    /**
     * Keys read from the JSON payload of a regular message.
     */
    public static final String PARAMETER_MESSAGE_KEY = "messageKey";
    public static final String PARAMETER_SENDER_ID = "senderId";
    public static final String PARAMETER_SENDER_DESC = "senderDescription";
    public static final String PARAMETER_VISITOR_DESC = "visitorDescription";
    public static final String PARAMETER_PLACE_ID = "placeId";
    public static final String PARAMETER_NEWS_ID = "newsId";
    public static final String PARAMETER_NEWS_LANG = "lang";
    public static final String PARAMETER_NEWS_HEADER = "header";
    public static final String PARAMETER_TRACK = "track";
    public static final String PARAMETER_TRACK_ID = "trackId";
    public static final String PARAMETER_TRACK_NAME = "trackName";

    /**
     * Constant names must equal the normalized messageKey; for example "track.request.access"
     * becomes TRACK_REQUEST_ACCESS. Renaming a constant changes which payload keys are accepted.
     */
    public enum TypeNotification {
        MESSAGE_NEW,
        PLACE_VISITED,
        NEWS_NEW,
        TRACK_REQUEST_ACCESS,
        TRACK_ACCESS_APPROVAL
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GcmIntentService.class, SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents with empty extras produce no notification but still release the wake lock below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // These status notifications target an empty Intent, get a fresh unique id through
                // the four-argument overload, and pass false so DEFAULT_ALL is not applied.
                sendNotification(this, "Send error: " + extras.toString(), new Intent(), false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(this, "Deleted messages on server: " + extras.toString(), new Intent(), false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                actionNotification(extras.getString("message"));
            }
        }

        // Releases the wake lock taken when WakefulBroadcastReceiver started this work. It runs
        // after every branch, including when nothing was shown.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    protected void actionNotification(String message) {
        try {
            JSONObject json = new JSONObject(message);
            Log.e("Notification Payload", message);

            boolean isNeedShow = false;
            String description = "";
            Settings settings = Settings.getInstance();
            // Reloads the stored settings so the preference and current-user checks in the helpers
            // read the saved values.
            settings.restore();
            Intent intent = new Intent(this, MainActivity.class);

            // The key is normalized to an enum name, e.g. "message.new" becomes "MESSAGE_NEW"; an
            // unknown key makes valueOf throw IllegalArgumentException, caught below with the
            // JSONException, so nothing is shown.
            String key = json.getString(PARAMETER_MESSAGE_KEY).replace(".", "_").toUpperCase();
            // MainActivity receives the normalized key, for example "NEWS_NEW", under
            // startPushFragment.
            intent.putExtra("startPushFragment", key);
            TypeNotification messageType = TypeNotification.valueOf(key);

            // The description is built before the helper runs. A missing field in either step
            // throws JSONException, which is caught below, so no notification is shown.
            switch (messageType) {
                case NEWS_NEW:
                    description = json.getString(PARAMETER_NEWS_HEADER);
                    isNeedShow = newNew(json, intent, settings);
                    break;

                case MESSAGE_NEW:
                    description = getResources().getString(R.string.push_message) + " " + json.getString(PARAMETER_SENDER_DESC);
                    isNeedShow = messageNew(json, intent, settings);
                    break;

                case PLACE_VISITED:
                    description = getResources().getString(R.string.push_place_visit) + " " + json.getString(PARAMETER_VISITOR_DESC);
                    isNeedShow = placeVisited(json, intent, settings);
                    break;

                // The nested trackDetails object is parsed with Gson into Tracks. Its name goes
                // into the text, and the whole object becomes the intent extra.
                case TRACK_ACCESS_APPROVAL: {
                    JSONObject data = json.getJSONObject("trackDetails");
                    Gson gson = new Gson();
                    Tracks track = gson.fromJson(data.toString(), Tracks.class);
                    description = getResources().getString(R.string.push_track_request_accepted_message) + " " + json.getString(PARAMETER_SENDER_DESC) + " " +
                            getResources().getString(R.string.push_track_for) + " " + track.getTrackName();
                    isNeedShow = trackRequestApproval(track, intent, settings);
                    break;
                }
                case TRACK_REQUEST_ACCESS:
                    description = getResources().getString(R.string.push_track_requested_message) + " " + json.getString(PARAMETER_SENDER_DESC) +
                            " " + getResources().getString(R.string.push_track_for) + " " + json.getString(PARAMETER_TRACK_NAME);
                    isNeedShow = trackRequest(json, intent, settings);

                    break;
            }

            if (isNeedShow) {
                // Passes true, so DEFAULT_ALL sound, vibration and lights apply, and a fresh
                // unique id is used.
                sendNotification(getApplicationContext(), description, intent, true);
            }

        } catch (JSONException | IllegalArgumentException e) {
            Log.e(GcmIntentService.class.getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Posts MessageDialogEvent before checking preferences, so subscribers are told about the
     * unread message even when the notification is suppressed.
     */
    private boolean messageNew(JSONObject json, Intent intent, Settings settings) throws JSONException {
        String userId = json.getString(PARAMETER_SENDER_ID);
        String senderDescription = json.getString(PARAMETER_SENDER_DESC);

        EventBus.getDefault().post(new MessageDialogEvent(userId, UNREAD_MESSAGE));

        boolean isNeedShow = settings.isPushMessage();
        intent.putExtra("pushObjectId", userId);
        intent.putExtra("pushObjectName", senderDescription);

        // Shown only when chat push is enabled and a user is logged in; in every other case the
        // result is false.
        if (isNeedShow && settings.getCurrentUserId() != null) {
            return true;
        } else {
            return false;
        }
    }

    private boolean placeVisited(JSONObject json, Intent intent, Settings settings) throws JSONException {
        String placeId = json.getString(PARAMETER_PLACE_ID);
        String visitorDescription = json.getString(PARAMETER_VISITOR_DESC);

        boolean isNeedShow = settings.isPushPlaceVisit();
        intent.putExtra("pushObjectId", placeId);
        intent.putExtra("pushObjectName", visitorDescription);

        if (isNeedShow && settings.getCurrentUserId() != null) {
            return true;
        } else {
            return false;
        }
    }

    private boolean newNew(JSONObject json, Intent intent, Settings settings) throws JSONException {
        // The language must be present in the payload, its value is not used
        json.getString(PARAMETER_NEWS_LANG);
        String newsId = json.getString(PARAMETER_NEWS_ID);
        String newsHeader = json.getString(PARAMETER_NEWS_HEADER);

        boolean isNeedShow = settings.isPushNews();
        intent.putExtra("pushObjectId", newsId);
        intent.putExtra("pushObjectName", newsHeader);

        if (isNeedShow && settings.getCurrentUserId() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same isPushTrackRequest preference as trackRequest, so one setting controls both
     * kinds of track notification.
     */
    private boolean trackRequestApproval(Tracks track, Intent intent, Settings settings) throws JSONException {
        boolean isNeedShow = settings.isPushTrackRequest();

        intent.putExtra("pushObject", track);

        if (isNeedShow && settings.getCurrentUserId() != null) {
            return true;
        } else {
            return false;
        }
    }

    private boolean trackRequest(JSONObject json, Intent intent, Settings settings) throws JSONException {
        String trackId = json.getString(PARAMETER_TRACK_ID);
        String senderDescription = json.getString(PARAMETER_SENDER_DESC);

        boolean isNeedShow = settings.isPushTrackRequest();
        intent.putExtra("pushObjectId", trackId);
        intent.putExtra("pushObjectName", senderDescription);

        if (isNeedShow && settings.getCurrentUserId() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defaults unique to true, so every call gets a new notification id.
     */
    public static void sendNotification(Context context, String description, Intent intent, boolean isNeedAlert) {
        sendNotification(context, description, intent, true, isNeedAlert);
    }

    public static void sendNotification(final Context context, String description, Intent intent, boolean unique, boolean isNeedAlert) {
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity instance in the task come to the
        // top, with the activities above it finished, instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int uniqueNotificationId;
        int flags;

        // Unique mode takes a new id from the counter and uses FLAG_ONE_SHOT, so notifications
        // stack and each PendingIntent fires once. Otherwise the fixed id 1 with
        // FLAG_UPDATE_CURRENT replaces the previous id-1 notification and refreshes its extras.
        // The counter starts at 2 (stored default 1 plus 1), so unique ids do not hit 1 until the
        // int wraps around.
        if (unique) {
            uniqueNotificationId = getUniqueId(context);
            flags = PendingIntent.FLAG_ONE_SHOT;
        } else {
            uniqueNotificationId = 1;
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        intent.putExtra(PARAM_NOTIFICATION_ID, uniqueNotificationId);

        // The notification id is also the request code, so PendingIntents for different ids stay
        // distinct and keep their own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueNotificationId,
                intent,  flags);

        final String NOTIFICATION_CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_push)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                        .setContentText(description)
                        .setSound(alarmSound, AudioManager.STREAM_NOTIFICATION)
                        .setSilent(false)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);

        // DEFAULT_ALL asks for the default sound, vibration and lights; on Android O and later the
        // channel settings govern these instead.
        if (isNeedAlert) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        // Channels exist from Android O on. Recreating an existing channel id is allowed, and the
        // system keeps the importance and behavior settings that were set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), importance);
            mChannel.canShowBadge();
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.WHITE);
            mChannel.setShowBadge(true);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager.notify(uniqueNotificationId, mBuilder.build());
    }

    /**
     * synchronized on the class, so concurrent callers in one process cannot read the same stored
     * value. commit() writes synchronously, so the next call reads the incremented id.
     */
    private static synchronized int getUniqueId(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(
                "pref", MODE_PRIVATE);
        int uniqueId = mPrefs.getInt("id", 1) + 1;

        SharedPreferences.Editor e = mPrefs.edit();
        e.putInt("id", uniqueId);
        e.commit();

        return uniqueId;
    }

}
