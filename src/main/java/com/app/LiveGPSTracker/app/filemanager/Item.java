package com.app.LiveGPSTracker.app.filemanager;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * A file or folder of the file manager lists with its icon
 */
public class Item extends File {
    private final Drawable icon;

    /**
     * The path is kept as File gets it; the icon is stored unchecked and only handed back.
     */
    public Item(String path, Drawable icon) {
        super(path);
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }
}
