/*
 * Downloads a track file with HTTP GET on a background thread into the public Downloads directory,
 * then records its absolute path in Settings. The caller passes the URL string, a format marker
 * and a Context as the three execute arguments, in that order.
 */
package by.soldalio.quadmaps.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import by.soldalio.quadmaps.model.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class DownloadTask extends AsyncTask<Object, Integer, String> {

    protected Settings settings;

    @Override
    protected String doInBackground(Object... objects) {

        InputStream input;
        HttpURLConnection connection;
        FileOutputStream output;
        File file;

        try {

            settings = Settings.getInstance();
            // objects[0] must be a String URL. A malformed one throws MalformedURLException, which
            // is an IOException and is caught below.
            URL url = new URL((String)objects[0]);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            Context context = (Context)objects[2];
            String FILE;

            // "gpx" selects the .gpx extension; any other value, including null (which valueOf
            // turns into "null"), gives .kml. The name comes from the current time: month, day,
            // two-digit year, 12-hour hour, minutes, seconds.
            if (String.valueOf(objects[1]).equals("gpx")) {
                FILE = "Track-" + DateFormat.format("MMddyyhhmmss",new Date()) + ".gpx";
            } else {
                FILE = "Track-" + DateFormat.format("MMddyyhhmmss",new Date()) + ".kml";
            }

            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),FILE);

            // If a file with this name already exists it is kept, and the FileOutputStream below
            // overwrites its contents.
            file.createNewFile();

            output = new FileOutputStream(file);

            input = connection.getInputStream();

            byte[] buffer = new byte[4096];
            int bufferLength;

            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((bufferLength=input.read(buffer))!=-1) {

                output.write(buffer, 0, bufferLength);

            }

            output.close();
            input.close();

            // The path is saved only after both streams have closed. Any IOException skips this
            // step, and the method returns null just as it does on success.
            settings.setTrackFile(file.getAbsolutePath());
            settings.save();

            Log.e(file.getAbsolutePath(), " A new file is downloaded successfully");

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(Long result) {
    }
}
