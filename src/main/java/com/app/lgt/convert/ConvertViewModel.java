/*
 * Holds the folder state for the conversion screen and queues the background conversion. The
 * constructor compares the stored app folder with the app's external files directories once,
 * fixing appFolder, internalFolder and isEqual; ConvertDbActivity reads them for its message and
 * cancel logic and calls startConvert to enqueue ConvertWorker. progress and freeSpaceAvailable
 * are LiveData the activity observes, and progress starts as false.
 */
package com.app.lgt.convert;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.LiveGPSTracker.app.ConvertWorker;
import com.lib.logger.Logger;

import java.io.File;

public class ConvertViewModel extends AndroidViewModel {

    private final String Tag = this.getClass().getName();

    /**
     * Application context, so the view model holds no reference to an activity that may be
     * recreated.
     */
    private Context context;
    private SharedPreferences preferences;

    private String appFolder;
    private String internalFolder;
    /**
     * True when the stored folder equals one of the external files directories; the activity's
     * cancel button then does nothing.
     */
    private boolean isEqual = false;
    private MutableLiveData<Boolean> progress = new MutableLiveData<>();
    private MutableLiveData<Boolean> freeSpaceAvailable = new MutableLiveData<>();

    public ConvertViewModel(Application application) {
        super(application);

        Logger.v(Tag, "onCreate", false);
        context = application.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        appFolder = preferences.getString("prefs_app_folder", "");
        File[] folders = context.getExternalFilesDirs(null);
        // Every directory is compared, and a match keeps the stored path as internalFolder.
        // Example: a stored path equal to the second entry gives internalFolder = appFolder and
        // isEqual = true. Without a match the first, primary entry is used; with no entries
        // internalFolder stays null.
        if (folders != null && folders.length != 0) {
            for (File f : folders) {
                if (f != null && f.getAbsolutePath().equals(appFolder)) {
                    internalFolder = appFolder;
                    isEqual = true;
                }
            }
            if (!isEqual) {
                internalFolder = folders[0].getAbsolutePath();
            }
        }
        // Starts as false so an observer attaching first sees no loading state; setValue must run
        // on the main thread.
        progress.setValue(false);
    }

    // Returns false as soon as one file in the folder is larger than the free space of the internal folder.
    private boolean isFreeSpace(DocumentFile inputPath) {
        // Free space is measured on internalFolder, the destination, and compared with each direct
        // child file in turn; subfolders are not entered. Example: 500 bytes free and files of 200
        // and 800 bytes returns false at the second file, while a null, missing or unreadable path
        // or an empty listing returns true.
        getAppFolder();
        final String externalFolder = getInternalFolder();
        File externalFile = new File(externalFolder);
        final long free_space = externalFile.getFreeSpace();
        boolean is_equals = true;
        if (inputPath != null && inputPath.exists() && inputPath.canRead()) {
            if (inputPath != null && inputPath.exists() && inputPath.canRead()) {
                Logger.v(Tag, inputPath.getName() + ": " + inputPath.length(), false);
                DocumentFile[] files = inputPath.listFiles();
                if (files != null && files.length != 0) {
                    for (DocumentFile file : files) {
                        if (file.isFile()) {
                            Logger.v(Tag, "--- " + file.getName() + ": " + file.length(), false);
                            if (file.length() > free_space) {
                                is_equals = false;
                            }
                        }
                        if (!is_equals) {
                            return is_equals;
                        }
                    }
                    return is_equals;
                }
            }
        }
        return is_equals;
    }

    /**
     * NOT_REQUIRED lets the work run with no network connection.
     */
    public void startConvert() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build();
        OneTimeWorkRequest dbLoadWorkRequest = new OneTimeWorkRequest.Builder(ConvertWorker.class)
                .setConstraints(constraints)
                .build();
        // All of this app's WorkManager work is cancelled first and only then is the request
        // enqueued, so the new request is not itself cancelled.
        WorkManager.getInstance(getApplication().getApplicationContext()).cancelAllWork();
        WorkManager.getInstance(getApplication().getApplicationContext()).enqueue(dbLoadWorkRequest);
    }

    public String getAppFolder() {
        return appFolder;
    }

    public MutableLiveData<Boolean> getFreeSpaceAvailable() {
        return freeSpaceAvailable;
    }

    public String getInternalFolder() {
        return internalFolder;
    }

    public MutableLiveData<Boolean> getProgress() {
        return progress;
    }

    public boolean isEqual() {
        return isEqual;
    }

    public void setAppFolder(String appFolder) {
        this.appFolder = appFolder;
    }

    public void setEqual(boolean equal) {
        isEqual = equal;
    }

    public void setInternalFolder(String internalFolder) {
        this.internalFolder = internalFolder;
    }
}
