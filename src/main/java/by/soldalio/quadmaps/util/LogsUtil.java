/*
 * Appends timestamped entries to logs.log in the app's external files directory. Each log call
 * opens the file in append mode and writes a separator line, a DATE line, the message, then a
 * closing separator and two blank lines, all ending in CRLF, before closing it. An IOException is
 * sent to Logcat instead of being thrown.
 */
package by.soldalio.quadmaps.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogsUtil {

    public static final String LOG_FILE_NAME = "logs.log";

    private LogsUtil() {
    }

    private static File getFile(final Context context, final String fileName) throws IOException {
        // The directory from getExternalFilesDir(null) is turned into a string and joined with the
        // file name.
        final String dirPath = context.getExternalFilesDir(null) + "/";
        final File file = new File(dirPath + fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    private static void addHeader(final PrintWriter printWriter) {
        printWriter.write("==============================================================");
        printWriter.write("\r\n");
    }

    private static void addFooter(final PrintWriter printWriter) {
        printWriter.write("==============================================================");
        printWriter.write("\r\n");
        printWriter.write("\r\n");
        printWriter.write("\r\n");
    }

    private static void addDate(final PrintWriter printWriter) {
        // The pattern gives day.month.year, then 24-hour time to the millisecond; a new formatter
        // is built on each call.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
        printWriter.write("DATE: " + simpleDateFormat.format(new Date()));
        printWriter.write("\r\n");
    }

    private static void addField(final PrintWriter printWriter, final String field) {
        printWriter.write(field);
        printWriter.write("\r\n");
    }

    private static PrintWriter getPrintWriter(final File file) throws IOException {
        // Append mode keeps earlier entries, and the BufferedWriter holds output until it is
        // flushed.
        return new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
    }

    public static void log(final Context context, final String message) {
        try {
            PrintWriter printWriter = LogsUtil.getPrintWriter(LogsUtil.getFile(context, LogsUtil.LOG_FILE_NAME));
            LogsUtil.addHeader(printWriter);
            LogsUtil.addDate(printWriter);
            LogsUtil.addField(printWriter, message);
            LogsUtil.addFooter(printWriter);
            // Closing flushes the buffered entry to the file; without it the text may never be
            // written.
            printWriter.close();
        } catch (final IOException e) {
            Log.e(LogsUtil.class.getSimpleName(), e.getMessage(), e);
        }
    }

}
