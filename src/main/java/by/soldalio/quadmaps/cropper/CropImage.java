/*
 * Keeps the call shape of an image-crop library while cropping nothing. activity(uri) wraps the
 * picked uri in a builder, start sends the uri back to the activity as a result, and
 * getActivityResult unwraps it again in onActivityResult. The uri travels in the EXTRA_RESULT_URI
 * extra of the result intent, so the caller reads back exactly the uri it passed in.
 */
package by.soldalio.quadmaps.cropper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Image crop request and its result. There is no crop screen: start hands the picked image back
 * unchanged, as the result of request CROP_IMAGE_ACTIVITY_REQUEST_CODE to the activity.
 */
public final class CropImage {

    /**
     * The activity must compare the request code in onActivityResult with this value to recognise
     * the returned image.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private static final String EXTRA_RESULT_URI = "by.soldalio.quadmaps.cropper.RESULT_URI";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        // A null intent gives a null result; an intent without the extra gives a result whose uri
        // is null.
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI));
    }

    public static final class ActivityBuilder {

        private final Uri mUri;

        private ActivityBuilder(Uri uri) {
            mUri = uri;
        }

        /**
         * Like every option setter below, it returns this same builder without storing its
         * argument, so a chain of calls reaches start holding only the uri.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            return this;
        }

        public ActivityBuilder setBorderLineColor(int color) {
            return this;
        }

        public ActivityBuilder setBorderCornerColor(int color) {
            return this;
        }

        public ActivityBuilder setGuidelinesColor(int color) {
            return this;
        }

        public void start(Activity activity) {
            Intent result = new Intent().putExtra(EXTRA_RESULT_URI, mUri);
            try {
                // The pending result goes to this activity's onActivityResult with request code
                // 203 and RESULT_OK. FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE keeps its
                // intent from being filled in at send time.
                activity.createPendingResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE, result,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send(Activity.RESULT_OK);
            } catch (PendingIntent.CanceledException e) {
                // If the pending intent was cancelled, no result reaches the activity; the failure
                // is only logged.
                Log.e(CropImage.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    public static final class ActivityResult {

        private final Uri mUri;

        private ActivityResult(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }

        /**
         * Nothing is cropped, so there is never a crop error.
         */
        public Exception getError() {
            return null;
        }
    }
}
