/*
 * Two separate groups of int codes: track-file rotation modes and file write/check results.
 */
package com.lib.tracktools;

public interface Constants {

    int EVERY_DAY = 1;

    int EVERY_START = 2;

    int ONE_FILE = 3;

    int FILE_UNCHECKED = 0;

    int FILE_OK = 1;

    int FILE_EMPTY = 2;

    int FILE_CORRUPT = 3;

}
