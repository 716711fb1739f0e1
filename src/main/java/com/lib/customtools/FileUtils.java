/*
 * Stores the storage access framework folder trees the user picks in default shared preferences
 * and turns tree or document Uris into file system paths. A caller starts the folder picker with
 * one of the openStorageFolder overloads. It passes the returned Uri to writeStorageFolder, which
 * takes a lasting permission and saves the Uri text under a key, and the get…Storage methods read
 * that text back. Path conversion splits a document id such as "primary:Folder/Sub" into a volume
 * and a relative path, then looks the volume up through StorageManager.
 */
package com.lib.customtools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

import java.io.File;

/**
 * Storage helpers for scoped storage: from Android 11 the app folders are SAF trees
 * whose Uri is kept in the preferences under "app_folder_tree", "map_folder_tree",
 * "mapsforge_folder_tree" and "export_folder_tree".
 */
public class FileUtils {
    private static final String Tag = "FileUtils";
    /**
     * Volume id that document ids use for the primary shared storage.
     */
    private static final String PRIMARY_VOLUME_NAME = "primary";

    private static final String APP_FOLDER_TREE = "app_folder_tree";
    private static final String MAP_FOLDER_TREE = "map_folder_tree";
    private static final String MAPSFORGE_FOLDER_TREE = "mapsforge_folder_tree";
    private static final String EXPORT_FOLDER_TREE = "export_folder_tree";

    /**
     * Static helpers only, so there are no instances.
     */
    private FileUtils() {
    }

    /**
     * @return true on Android 11+, where the app folders are reached through SAF trees
     */
    public static boolean isNewApiRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static String getAppStorage(Context context) {
        return getStorage(context, APP_FOLDER_TREE);
    }

    public static String getMapStorage(Context context) {
        return getStorage(context, MAP_FOLDER_TREE);
    }

    public static String getMapsForgeStorage(Context context) {
        return getStorage(context, MAPSFORGE_FOLDER_TREE);
    }

    public static String getExportStorage(Context context) {
        return getStorage(context, EXPORT_FOLDER_TREE);
    }

    private static String getStorage(Context context, String key) {
        // Returns the saved tree Uri text, not a path, or "" when no folder was ever chosen for
        // that key.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * Takes the persistable read/write permission on the chosen tree and keeps its Uri under the key
     * @return false if the permission could not be taken
     */
    public static boolean writeStorageFolder(Context context, Uri treeUri, String key) {
        // The permission is taken first, so a Uri is saved only once its grant will survive
        // restarts.
        try {
            context.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            Logger.e(Tag, "Permission on " + treeUri + " was not granted", e, true);
            return false;
        }
        // commit writes at once, so a get…Storage call right after sees the new Uri.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, treeUri.toString()).commit();
        Logger.i(Tag, "Storage folder " + key + " = " + treeUri, true);
        return true;
    }

    public static void openStorageFolder(Activity activity, int requestCode) {
        // Without an initial Uri the picker opens wherever the system chooses.
        openStorageFolder(activity, null, requestCode);
    }

    public static void openStorageFolder(Activity activity, Uri initialUri, int requestCode) {
        activity.startActivityForResult(getOpenTreeIntent(initialUri), requestCode);
    }

    public static void openStorageFolder(Activity activity, ActivityResultLauncher<Intent> launcher) {
        openStorageFolder(activity, null, launcher);
    }

    public static void openStorageFolder(Activity activity, Uri initialUri, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(getOpenTreeIntent(initialUri));
    }

    public static void openStorageFolder(Fragment fragment, int requestCode) {
        openStorageFolder(fragment, null, requestCode);
    }

    public static void openStorageFolder(Fragment fragment, Uri initialUri, int requestCode) {
        fragment.startActivityForResult(getOpenTreeIntent(initialUri), requestCode);
    }

    private static Intent getOpenTreeIntent(Uri initialUri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Asks for lasting read and write access to the whole chosen tree, which
        // writeStorageFolder then takes with takePersistableUriPermission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        if (initialUri != null) {
            // Only a hint for where the picker opens.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        }
        return intent;
    }

    /**
     * Tree Uri (content://…/tree/primary%3ALiveGPSTracker) to the folder path (/storage/emulated/0/LiveGPSTracker)
     * @return the path or "" if the volume is unknown
     */
    public static String getFullPathFromTreeUri(Context context, Uri treeUri) {
        if (treeUri == null) {
            return "";
        }
        // The tree's root id, for example "primary:LiveGPSTracker", resolved by getPath.
        return getPath(context, DocumentsContract.getTreeDocumentId(treeUri));
    }

    /**
     * Document Uri of a file or folder inside a tree to its absolute path
     * @return the path or null if the volume is unknown or the Uri is no document
     */
    public static String getAbsoluteFileFromTreeUri(Context context, Uri documentUri) {
        if (documentUri == null) {
            return null;
        }
        String documentId;
        // Document Uris are checked first because a document inside a tree is also a tree Uri, and
        // getDocumentId gives the document's own id rather than the tree root.
        if (DocumentsContract.isDocumentUri(context, documentUri)) {
            documentId = DocumentsContract.getDocumentId(documentUri);
        } else if (DocumentsContract.isTreeUri(documentUri)) {
            documentId = DocumentsContract.getTreeDocumentId(documentUri);
        } else {
            // e.g. a MediaStore or another app's content Uri: no document of a storage volume
            return null;
        }
        String path = getPath(context, documentId);
        // getPath's "" for an unknown volume becomes null here, unlike getFullPathFromTreeUri.
        return path.isEmpty() ? null : path;
    }

    // "volume:relative/path" to the absolute path
    private static String getPath(Context context, String documentId) {
        // A limit of 2 keeps any later colons in the relative part. "primary:LiveGPSTracker/"
        // gives "primary" and "LiveGPSTracker/", "primary:" gives "primary" and "", and an id with
        // no colon gives one element.
        String[] split = documentId.split(":", 2);
        String volumePath = getVolumePath(context, split[0]);
        if (volumePath == null) {
            Logger.w(Tag, "Volume of " + documentId + " not found", false);
            return "";
        }
        // Trailing separators are cut from both parts so joining them never makes "//".
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }
        String documentPath = split.length > 1 ? split[1] : "";
        if (documentPath.endsWith(File.separator)) {
            documentPath = documentPath.substring(0, documentPath.length() - 1);
        }
        // A bare volume id such as "primary:" resolves to the volume root.
        if (documentPath.isEmpty()) {
            return volumePath;
        }
        return volumePath + File.separator + documentPath;
    }

    private static String getVolumePath(Context context, String volumeId) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) {
            return null;
        }
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            File directory = volume.getDirectory();
            // A volume with no directory cannot give a path and is skipped.
            if (directory == null) {
                continue;
            }
            // The primary volume is matched by the name "primary", and every other volume by its
            // UUID.
            if (volume.isPrimary() && PRIMARY_VOLUME_NAME.equals(volumeId)) {
                return directory.getPath();
            }
            if (volumeId.equals(volume.getUuid())) {
                return directory.getPath();
            }
        }
        // No volume matched, and getPath logs this and returns "".
        return null;
    }
}
