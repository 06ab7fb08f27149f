package by.soldalio.quadmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File helpers for a picked profile picture.
 */
public class JSFileUtils {

    private JSFileUtils() {
    }

    /**
     * A file path for a picked image: the path of a file URI, otherwise a copy of the content in
     * the cache folder. An empty string when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        // A file URI already names a readable path on the device, so it is returned as is and
        // nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The millisecond timestamp gives each pick its own copy in the cache folder instead of
        // overwriting a single shared file.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try {
            FileUtils.copyInputStreamToFile(context.getContentResolver().openInputStream(uri), file);
            return file.getPath();
        } catch (IOException e) {
            // Callers get an empty string instead of an exception when the content cannot be
            // copied, so they must check for it.
            return "";
        }
    }

    /**
     * Scales the bitmap so that its longer side is maxSize, keeping its proportions.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width > height) {
            // Integer division rounds down, and Math.max keeps very thin images at least one pixel
            // high. For example, 4000x100 with maxSize 1000 gives 1000x25, and 4000x2 gives 1000x1
            // instead of 0.
            height = Math.max(1, height * maxSize / width);
            width = maxSize;
        } else {
            width = Math.max(1, width * maxSize / height);
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Saves the bitmap as a JPEG in folderName under the app's files and returns its path.
     */
    public static String saveCompressImage(Bitmap bitmap, String folderName, Context context) throws IOException {
        File folder = new File(context.getFilesDir(), folderName);
        // An existing folder is left as it is; mkdirs only creates the missing levels.
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 80 of 100. The stream is closed by try-with-resources even if
            // compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getPath();
    }
}
