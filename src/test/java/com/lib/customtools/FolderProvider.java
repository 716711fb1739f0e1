/*
 * Serves a directory on disk, root, as a documents provider. query answers a document uri with one
 * row, or a children uri with one row per entry in that folder. openFile opens the file under root
 * named by the document id, and call handles createDocument. Document ids are paths relative to
 * root joined with "/", so a folder "Tracks" has children such as "Tracks/day1.gpx". root must be
 * set before any call, because each method resolves ids against it.
 */
package com.lib.customtools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The host's side of a folder the user picked through the Storage Access Framework (Android 11+): a document
 * is a path under root, its children uri lists the folder, and DocumentsContract.createDocument makes a file or
 * a folder in it.
 */
public class FolderProvider extends ContentProvider {
    /**
     * The authority string of the platform's external storage documents provider, so document uris
     * built for that authority carry this value.
     */
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public File root;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String documentId = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        // A uri ending in "children" lists the folder; any other uri describes the document
        // itself.
        if (!uri.getLastPathSegment().equals("children")) addRow(cursor, documentId);
        else for (String name : new File(root, documentId).list()) addRow(cursor, documentId + "/" + name);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns strings such as "r", "w" or "rw" into open flags; a file missing under
        // root surfaces as FileNotFoundException.
        return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract.createDocument: the parent's uri as "uri", the new document's uri back */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // createDocument is the only provider call handled; any other method name answers null.
        if (!method.equals("android:createDocument"))
            return null;
        Uri parent = extras.getParcelable("uri");
        // The new id is the parent id, "/", then the display name: "Tracks" plus "a.gpx" gives
        // "Tracks/a.gpx".
        String documentId = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        File file = new File(root, documentId);
        try {
            // Folders are made with mkdir and files with createNewFile; either returns false when
            // the path already exists, and the caller then gets null.
            if (DocumentsContract.Document.MIME_TYPE_DIR.equals(extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE)) ? !file.mkdir() : !file.createNewFile())
                return null;
        } catch (IOException e) {
            return null;
        }
        Bundle out = new Bundle();
        // The returned uri is built from the parent's tree uri, so the new document falls under
        // the same tree grant.
        out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, documentId));
        return out;
    }

    /**
     * Values are added by column name, so a column missing from the caller's projection is dropped
     * by MatrixCursor.
     */
    private void addRow(MatrixCursor cursor, String documentId) {
        File file = new File(root, documentId);
        cursor.newRow()
                .add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, documentId)
                .add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(DocumentsContract.Document.COLUMN_MIME_TYPE, file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(DocumentsContract.Document.COLUMN_SIZE, file.length())
                .add(DocumentsContract.Document.COLUMN_FLAGS, file.isDirectory() ? DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE : DocumentsContract.Document.FLAG_SUPPORTS_WRITE);
    }

    /**
     * Only query, openFile and call carry behaviour; the remaining overrides answer null or 0.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
