/*
 * Accepts files whose lowercased name ends with any of the given suffixes. It compares the end of
 * the name only, with no dot required, so "kml" also matches a name ending in "xkml".
 */
package com.lib.tracktools;

import java.io.File;
import java.io.FileFilter;

public class FileFilterImpl implements FileFilter {

    private final String[] extensions;

    public FileFilterImpl(final String extension) {
        this(new String[]{ extension }, null);
    }

    public FileFilterImpl(final String[] extensions, final Object ignored) {
        // The caller's array is copied, so later changes to it do not alter the filter; a null
        // array throws NullPointerException here.
        this.extensions = new String[extensions.length];
        for (int i = extensions.length - 1; i >= 0; i--) {
            this.extensions[i] = extensions[i];
        }
    }

    @Override
    public boolean accept(final File file) {
        for (final String extension : extensions) {
            // Only the file name is lowercased, so a suffix containing uppercase letters never
            // matches.
            if (file.getName().toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
