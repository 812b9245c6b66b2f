/*
 * Sends each message to logcat at the chosen level and appends it, with a timestamp and tag, to a
 * log file under the app's private files directory. The file sits in the ".adp" folder and is
 * named from the client's package name and the process id, so each process writes its own file.
 * Error entries get an "ERROR " prefix, and when a throwable is passed its stack trace is added.
 */
package com.lorredex.push;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;

public class FileLogger {
    public static final String TAG = "com.lorredex.push.PBC";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        addRecordToLog(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        addRecordToLog(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        addRecordToLog(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        addRecordToLog(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        addRecordToLog(tag, "ERROR " + msg);
    }

    public static void e(String tag, String msg, Throwable ex) {
        Log.e(tag, msg, ex);
        addRecordToLog(tag, "ERROR " + msg + "\n" + Log.getStackTraceString(ex));
    }

    /**
     * Reports every tag and priority as loggable, whatever the arguments.
     */
    public static boolean isLoggable(String tag, int priority) {
        return true;
    }

    // -------------------------------------- FS LOG ---------------------------
    public static FileHandler logger = null;
    private static final String processId = String.valueOf(android.os.Process.myPid());
    /**
     * Fixed when the class loads, so the name uses the value AdpPushClient.packageName had when
     * this class was first used.
     */
    private static String logFileBaseName = AdpPushClient.packageName +"_"+ processId;
    /**
     * Read once when the class loads, so later mount changes do not affect the flags set in
     * addRecordToLog.
     */
    static String storageState = Environment.getExternalStorageState();
    static boolean writable = false;
    static boolean readable = false;

    public static void addRecordToLog(String tag, String message) {
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            // we can read and write the media
            writable = true;
            readable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            // we can only read the media
            readable = true;
            writable = false;
        } else {
            // something else is wrong. it may be one of many other states, but all we need
            //  to know is we can neither read nor write
            readable = false;
            writable = false;
        }
        // Without a client singleton there is no context, so the record is dropped and only logcat
        // keeps it.
        final Context appContext = getAppContext();
        if (appContext == null) {
            return;
        }
        final File adpLogsDir = new File(appContext.getFilesDir(), ".adp");

        {

            if (!adpLogsDir.exists()) {
                adpLogsDir.mkdirs();
            }

            File logsFile = new File(adpLogsDir, logFileBaseName + ".log");

            // A failure from createNewFile is ignored, and the append below then runs anyway.
            if (!logsFile.exists()) {
                try {
                    logsFile.createNewFile();
                } catch (IOException e1) {
                }
            }

            // The file is opened in append mode and closed by try-with-resources on every call, so
            // each record costs one open and one close. Any write error is swallowed.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logsFile, true))) {
                // BufferedWriter for performance, true to set append to file
                // flag
                Date date = new Date();
                DateFormat formatter = SimpleDateFormat.getDateTimeInstance();
                String dateFormatted = formatter.format(date);
                // Each record ends with CRLF followed by newLine's separator, which leaves an
                // empty line between records.
                buf.write(dateFormatted + " [" + tag + "]: " + message + "\r\n");
                buf.newLine();
                buf.flush();

            } catch (Exception ex) {

            }
        }

    }

    /**
     * Returns null when there is no client singleton or fetching it throws, and addRecordToLog
     * then skips the file write.
     */
    private static Context getAppContext() {
        try {
            AdpPushClient pushClient = AdpPushClient.get();
            return pushClient == null ? null : pushClient.getApplicationContext();
        } catch (Exception ex) {
            return null;
        }
    }
}
