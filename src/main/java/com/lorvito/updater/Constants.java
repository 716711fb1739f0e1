/*
 * Shared constants: theme ids, the update notification id and the preference keys written by the
 * update check.
 */
package com.lorvito.updater;

public interface Constants {
    int THEME_BLACK = 0;
    int THEME_WHITE = 1;

    int NOTIFICATION_FOR_UPDATE = 100006;


    String UPDATE_AVAILABLE = "update_available";
    String UPDATE_TIMESTAMP = "update_timestamp";
    String UPDATE_PARAMS = "update_params";
}
