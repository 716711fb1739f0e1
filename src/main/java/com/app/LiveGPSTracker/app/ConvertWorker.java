/*
 * Moves the contents of the app's data folder into a folder on the device's own storage as a
 * WorkManager background job, and writes a line for each step to convert.log in the destination
 * folder. The constructor picks the source and destination from the "type" input. API31_EXPORT
 * copies from a document tree whose URI is stored in preferences. FILE_EXPORT moves entries
 * through a plain File tree starting at the old folder path. doWork flags the job as running,
 * posts a start notification and broadcast, and runs the matching recursive beginTransaction
 * overload; it then closes the log, stores the destination as the app folder, rebuilds the travel
 * manager, and posts a finish notification and a broadcast carrying the log path.
 */
package com.app.LiveGPSTracker.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConvertWorker extends Worker {

    /**
     * Values of the "type" input; the constructor and doWork both test only for API31_EXPORT, so
     * any other value takes the FILE_EXPORT path.
     */
    public static final int API31_EXPORT = 0;
    public static final int FILE_EXPORT = 1;
    private final String Tag = getClass().getName();
    /**
     * Shared by the start and finish notifications, so the finish notification replaces the start
     * one.
     */
    private static final int NOTIFY_ID = 1111;
    private int type = API31_EXPORT;
    private String CHANNEL_ID = "Service_LGT";
    private String CHANNEL_NAME = "Main channel";
    /**
     * Appends to convert.log; it stays null if opening fails, and write() then only sends messages
     * to Logger.
     */
    private BufferedWriter writer = null;
    /**
     * Destination folder that every copied or moved path is rewritten into.
     */
    private String internalFolder = "";
    /**
     * Source folder path text that is replaced by internalFolder when destination paths are built.
     */
    private String appFolder = "";
    private File logFile;
    /**
     * Usable bytes at internalFolder, measured once in the constructor and not updated as files
     * are written, so each file is checked against the same starting figure.
     */
    long freeSpace = 0L;
    private SharedPreferences preferences;

    public ConvertWorker(@NonNull Context context,
                         @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        Commons.initLocale(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // With no "type" input the worker defaults to API31_EXPORT.
        if (getInputData() != null)
            type = getInputData().getInt("type", API31_EXPORT);

        // The stored folder stays the destination only if it matches one of the app's external
        // files directories; otherwise the first directory is used. For example, a stored path
        // equal to the second entry keeps that path, while a path outside the list falls back to
        // fldrs[0]. If the array is null or empty, internalFolder stays empty.
        if (type == API31_EXPORT) {
            appFolder = preferences.getString("prefs_app_folder", "");
            File[] fldrs = context.getExternalFilesDirs(null);
            if (fldrs != null && fldrs.length != 0) {
                boolean extFldr = false;
                for (File folder : fldrs) {
                    if (folder != null && folder.getAbsolutePath().equals(appFolder)) {
                        internalFolder = appFolder;
                        extFldr = true;
                    }
                }
                if (!extFldr)
                    internalFolder = fldrs[0].getAbsolutePath();
            }
        } else {
            // The previous folder saved under "old_app_folder" is the source, and the current
            // "prefs_app_folder" is the destination.
            appFolder = preferences.getString("old_app_folder", "");
            internalFolder = preferences.getString("prefs_app_folder", "");
        }
        freeSpace = new File(internalFolder).getFreeSpace();

        // The log lives in the destination folder and is opened in append mode, so repeated runs
        // add to the same file.
        logFile = new File(internalFolder + '/' + "convert.log");
        try {
            writer = new BufferedWriter(new FileWriter(logFile, true));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.v(Tag, "Start converting app folder to internal storage.", true);
        // commit() writes synchronously, so the "convert_data_process" flag is stored before any
        // copying starts; it is removed again near the end of doWork.
        preferences.edit().putBoolean("convert_data_process", true).commit();
        String folderTree = preferences.getString("app_folder_tree", "");
        showStartNotification();

        if (type == API31_EXPORT) {
            // The tree copy runs only when a tree URI is stored and the Commons permission check
            // passes; otherwise doWork goes straight to the finishing steps.
            if (!folderTree.isEmpty() && Commons.checkWriteMapsForgePermission(getApplicationContext())) {

                Uri treeUri = Uri.parse(folderTree);
                DocumentFile folder = DocumentFile.fromTreeUri(getApplicationContext(), treeUri);
                beginTransaction(folder);
            }

        } else {

            // "old_app_folder" is removed only when every entry under it was moved without error;
            // after any failure it is kept.
            if (beginTransaction(new File(appFolder)))
                preferences.edit().remove("old_app_folder").commit();
        }
        // Closing flushes the buffered log lines, so the file is complete before its path is
        // broadcast.
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The destination is stored as the app folder whether or not every file was moved.
        preferences.edit().putString("prefs_app_folder", internalFolder).commit();
        try {
            // A NullPointerException from this call is caught and printed so the job still
            // finishes.
            App_Application.getInstance().newTravelManager();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        showFinishNotification();
        preferences.edit().remove("convert_data_process").commit();
        // Receivers get the log path in the "file" extra.
        getApplicationContext().sendBroadcast(
                new Intent("finish_convert_data").putExtra("file", logFile.getAbsolutePath()));

        Logger.v(Tag, "End converting app folder to internal storage. LOG in " + logFile.getAbsolutePath(), true);
        // Reports success on every path; failures are recorded only in the log.
        return Result.success();
    }

    /**
     * Sends the message to Logger at debug level and appends it to convert.log if the writer is
     * open; the caller must supply its own newline, and IOExceptions are printed and ignored.
     */
    private void write(String message) {
        Logger.d(Tag, message, false);
        try {
            if (writer != null)
                writer.append(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 26 and later the channel is created before posting, because notifications on those
     * versions need a channel. The notification is ongoing and low importance, and the
     * "start_convert_data" broadcast follows it.
     */
    private void showStartNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        Notification notification = builder
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(
                        getApplicationContext().getResources(),
                        R.drawable.icon))
                .setContentText(getApplicationContext().getString(R.string.notify_load_track_message))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getApplicationContext().getString(R.string.notify_load_track_progress))
                .setOngoing(true)
                .build();
        notificationManager.notify(NOTIFY_ID, notification);
        getApplicationContext().sendBroadcast(
                new Intent("start_convert_data"));
    }

    /**
     * Reposts under NOTIFY_ID with completion text and ongoing turned off, replacing the start
     * notification.
     */
    private void showFinishNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        Notification notification = builder
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(
                        getApplicationContext().getResources(),
                        R.drawable.icon))
                .setContentText(getApplicationContext().getString(R.string.notify_load_track_complete))
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getApplicationContext().getString(R.string.notify_load_track_message))
                .setOngoing(false)
                .build();
        notificationManager.notify(NOTIFY_ID, notification);
    }

    /**
     * Recursively moves a plain folder's entries into matching paths under internalFolder. It
     * returns true if every entry moved, and false if any file is too large, any subfolder fails,
     * or any exception occurs. A missing folder, a non-directory, the destination itself, or an
     * empty folder returns true without doing anything.
     */
    private boolean beginTransaction(File folder) {
        boolean res = true;
        if (folder != null && folder.exists()
                && folder.isDirectory() && !folder.getAbsolutePath().equals(internalFolder)) {

            File[] files = folder.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    try {
                        if (!file.isFile()) {
                            // String.replace swaps every occurrence of appFolder for
                            // internalFolder. For example, "/sdcard/LGT/tracks" with appFolder
                            // "/sdcard/LGT" and internalFolder "/data/x" becomes "/data/x/tracks".
                            String internalPath = file.getAbsolutePath()
                                    .replace(appFolder, internalFolder);
                            File intFolder = new File(internalPath);
                            // mkdir creates a single level; its parent already exists because the
                            // walk goes top-down.
                            intFolder.mkdir();
                            boolean subRes = beginTransaction(file);
                            if (!subRes) res = false;
                            // The source directory is deleted only after its contents moved
                            // successfully; File.delete fails on a directory that still has
                            // entries.
                            if (subRes) {
                                write("Directory " + file.getAbsolutePath()
                                        + " was moved to " + intFolder.getAbsolutePath() + '\n');
                                file.delete();
                            } else {
                                write("Directory " + file.getAbsolutePath()
                                        + " was moved to " + intFolder.getAbsolutePath()
                                        + " but not deleted.\n");
                            }
                        } else {

                            // Files as large as or larger than the starting free space are skipped
                            // and mark the whole call as failed.
                            if (file.length() < freeSpace) {
                                String internalPath = file.getAbsolutePath()
                                        .replace(appFolder, internalFolder);
                                File dstFile = new File(internalPath);
                                // An existing destination file is removed first so the rename or
                                // copy below replaces it.
                                if (dstFile.exists())
                                    dstFile.delete();
                                // The rewritten path can still contain appFolder, for example when
                                // internalFolder itself contains that text; then a rename is
                                // tried. Otherwise the bytes are copied and the source is deleted.
                                if (internalPath.contains(appFolder)) {
                                    if (file.renameTo(dstFile))
                                        write("File " + file.getAbsolutePath()
                                                + " was moved to " + dstFile.getAbsolutePath() + '\n');
                                    else write("File " + file.getAbsolutePath()
                                            + " can't moved to " + dstFile.getAbsolutePath() + '\n');
                                } else {
                                    // Copies in 1024-byte chunks; an exception mid-copy reaches
                                    // the catch below, which marks the call failed.
                                    InputStream in = new FileInputStream(file);
                                    OutputStream out = new FileOutputStream(dstFile);
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    //copy the file content in bytes
                                    while ((length = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, length);
                                    }
                                    in.close();
                                    out.flush();
                                    out.close();
                                    write("File " + file.getAbsolutePath()
                                            + " was moved to " + dstFile.getAbsolutePath() + '\n');
                                    // The source file is deleted only after the copy finished and
                                    // the stream was closed.
                                    file.delete();
                                }
                            } else {
                                write("File " + file.getAbsolutePath()
                                        + " can't moved. No free space.\n");
                                res = false;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception for one entry is logged and sets the result to false, and
                        // the loop goes on with the next entry.
                        write("Error of moving files " + e.getMessage() + '\n');
                        res = false;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Copies a document tree into internalFolder without deleting the sources. Each document URI
     * is turned into an absolute path by FileUtils, and the "prefs_app_folder" text in that path
     * is replaced by internalFolder.
     */
    private boolean beginTransaction(DocumentFile folder) {
        boolean res = true;
        // Read at call time: doWork stores the new folder only after the copy, so during the copy
        // this still holds the source path.
        String folderAddr = preferences.getString("prefs_app_folder", "");
        String folderDest = internalFolder;
        if (folder != null && folder.exists() && folder.canRead()) {
            if (folder != null && folder.exists() && folder.canRead()) {

                DocumentFile[] files = folder.listFiles();
                if (files != null && files.length != 0) {
                    for (DocumentFile file : files) {
                        if (!file.isFile()) {
                            String internalPath = FileUtils.getAbsoluteFileFromTreeUri(getApplicationContext(), file.getUri()).replace(folderAddr, folderDest);
                            File intFolder = new File(internalPath);
                            // The destination directory is created only if missing, so a rerun
                            // reuses existing folders.
                            if (!intFolder.exists()) {
                                intFolder.mkdir();
                            }
                            write("Directory " + FileUtils.getAbsoluteFileFromTreeUri(getApplicationContext(), file.getUri())
                                    + " was moved to " + intFolder.getAbsolutePath());
                            res = beginTransaction(file);

                        } else {
                            // Files whose name contains ".db-journal" are neither copied nor
                            // logged to convert.log and do not affect the result.
                            if (!file.getName().contains(".db-journal")) {
                                Logger.d(Tag, "Copy file " + file.getName(), false);
                                // Same size check as the File overload, against the free space
                                // measured in the constructor.
                                if (file.length() < freeSpace) {
                                    try {
                                        String internalPath = FileUtils.getAbsoluteFileFromTreeUri(getApplicationContext(), file.getUri()).replace(folderAddr, folderDest);
                                        File dstFile = new File(internalPath);
                                        // Tree documents are read through the ContentResolver by
                                        // URI, while the destination is written as a plain file.
                                        InputStream in = getApplicationContext().getContentResolver().openInputStream(file.getUri());
                                        OutputStream out = new FileOutputStream(dstFile);
                                        byte[] buffer = new byte[1024];
                                        int length;
                                        //copy the file content in bytes
                                        while ((length = in.read(buffer)) != -1) {
                                            out.write(buffer, 0, length);
                                        }
                                        in.close();
                                        out.flush();
                                        out.close();
                                        write("File " + FileUtils.getAbsoluteFileFromTreeUri(getApplicationContext(), file.getUri())
                                                + " was moved to " + dstFile.getAbsolutePath() + " successfully.");

                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        write("File " + FileUtils.getAbsoluteFileFromTreeUri(getApplicationContext(), file.getUri())
                                                + " can't moved. Error: " + e.getMessage());
                                        res = false;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        write("File " + FileUtils.getAbsoluteFileFromTreeUri(getApplicationContext(), file.getUri())
                                                + " can't moved. Error: " + e.getMessage());
                                        res = false;
                                    }
                                } else {
                                    write("File " + FileUtils.getAbsoluteFileFromTreeUri(getApplicationContext(), file.getUri())
                                            + " can't moved. Error: No free space.");
                                    res = false;
                                }
                            }
                        }
                        if (res) Logger.d(Tag, "Source file " + file.getName() + " was deleted.", false);
                    }
                }
            }
        }
        return res;
    }
}
