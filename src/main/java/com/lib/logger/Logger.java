/*
 * Mirrors each log call to android.util.Log. When the caller passes true and file logging is on,
 * it also builds a timestamped line and queues it on one daemon thread, which appends it to the
 * log file. The file is opened and closed again for every line. Settings live in static fields set
 * by the setters, and open() reads them when each queued line is written, not when it was posted.
 * flush lets a caller block until all earlier lines are written.
 */
package com.lib.logger;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * android.util.Log with an optional technical log file: a call whose last argument is true is also
 * written to the file when file logging is on (pref_log_mode). The file is fileName + ".txt" in the
 * folder set by setFilePath, or, on API 30+, in the Log folder of the SAF tree set by setLogFolder.
 */
public class Logger {

    private static boolean fileLogging = false;
    /**
     * Gates only the Logcat output of v and d, so their lines still reach the file whenever toFile
     * and fileLogging allow.
     */
    private static boolean debugLogging = true;
    private static String fileName = "tech";
    private static String filePath = "";
    private static String appVersion = "";
    private static Uri logFolder = null;
    private static Context context = null;
    /**
     * A single worker thread keeps file lines in the order the calls posted them.
     */
    private static final ThreadQueue queue = new ThreadQueue("Logger");

    public static void setFileLogging(boolean value) { fileLogging = value; }

    public static void setDebugLogging(boolean value) { debugLogging = value; }

    public static void setFileName(String name) { fileName = name; }

    public static void setFilePath(String path) { filePath = path; }

    public static void setAppVersion(String version) { appVersion = version; }

    public static void setContext(Context ctx) { context = ctx; }

    public static void setLogFolder(Uri tree) { logFolder = tree; }

    /** the travel's header (TravelManager.createTechLog) written to the file when the travel's log starts */
    public static void setTravelParams(String params) {
        // Goes through write with toFile set, so the header is dropped while fileLogging is off,
        // and appVersion must be set before this call.
        write("I", "Logger", "version " + appVersion + "\n" + params, true);
    }

    public static void v(String tag, String message, boolean toFile) {
        if (debugLogging) Log.v(tag, message);
        write("V", tag, message, toFile);
    }

    public static void d(String tag, String message, boolean toFile) {
        if (debugLogging) Log.d(tag, message);
        write("D", tag, message, toFile);
    }

    public static void i(String tag, String message, boolean toFile) {
        Log.i(tag, message);
        write("I", tag, message, toFile);
    }

    public static void w(String tag, String message, boolean toFile) {
        Log.w(tag, message);
        write("W", tag, message, toFile);
    }

    public static void w(String tag, String message, Throwable e, boolean toFile) {
        Log.w(tag, message, e);
        write("W", tag, message + "\n" + stackTrace(e), toFile);
    }

    public static void e(String tag, String message, boolean toFile) {
        Log.e(tag, message);
        write("E", tag, message, toFile);
    }

    public static void e(String tag, String message, Throwable e, boolean toFile) {
        Log.e(tag, message, e);
        write("E", tag, message + "\n" + stackTrace(e), toFile);
    }

    static String stackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    static void write(String level, String tag, String message, boolean toFile) {
        if (!toFile || !fileLogging) return;
        // The timestamp is taken when the call is made, not when the line is written, e.g.
        // "yyyy-MM-dd HH:mm:ss.SSS E/ExceptionHandler: message". A new SimpleDateFormat per call
        // avoids sharing that non-thread-safe class between callers.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + level + "/" + tag + ": " + message + "\n";
        queue.postRunnable(() -> append(line));
    }

    /** waits until the lines posted so far are written */
    static void flush() {
        try {
            // The empty task runs only after every task posted before it, so when get returns,
            // those lines are written. An interrupt or failure here is only sent to Logcat.
            queue.executor.submit(() -> { }).get();
        } catch (Exception e) {
            Log.e("Logger", "log file is not written", e);
        }
    }

    private static void append(String line) {
        // A null stream means there is nowhere to write, and the line is dropped silently. Write
        // errors go only to Logcat.
        try (OutputStream out = open()) {
            if (out != null) out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("Logger", "log file is not written", e);
        }
    }

    private static OutputStream open() throws Exception {
        // The SAF tree wins whenever both it and a context are set. filePath is used only
        // otherwise.
        if (logFolder != null && context != null) {
            DocumentFile tree = DocumentFile.fromTreeUri(context, logFolder);
            if (tree == null) return null;
            DocumentFile folder = tree.findFile("Log");
            // The Log subfolder, and below it the file, are looked up or created again on every
            // line.
            if (folder == null) folder = tree.createDirectory("Log");
            if (folder == null) return null;
            DocumentFile file = folder.findFile(fileName + ".txt");
            if (file == null) file = folder.createFile("text/plain", fileName + ".txt");
            // Mode "wa" opens the document for appending, so earlier lines stay.
            return file == null ? null : context.getContentResolver().openOutputStream(file.getUri(), "wa");
        }
        // An empty filePath with no SAF tree turns file output off even while fileLogging is true.
        if (filePath == null || filePath.isEmpty()) return null;
        File folder = new File(filePath);
        if (!folder.exists() && !folder.mkdirs()) return null;
        // Opened with append true, so each line is added to the end of the file.
        return new FileOutputStream(new File(folder, fileName + ".txt"), true);
    }

    /** One background thread that runs the posted jobs in order. */
    public static class ThreadQueue {
        private final ExecutorService executor;

        public ThreadQueue(String name) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, name);
                // A daemon thread does not keep the process alive, so queued lines can be lost at
                // exit unless flush runs first.
                t.setDaemon(true);
                return t;
            });
        }

        public void postRunnable(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
