/*
 * Launches the Ask_Dlg activity that prompts about an update. create_ask_dlg_intent packs the
 * message, btn_count, package name, folder, apk URL, file size, save_timestamp flag and theme into
 * Intent extras, and create_ask_dlg adds FLAG_ACTIVITY_NEW_TASK and starts it at once.
 */
package com.lorvito.updater;

import android.content.Context;
import android.content.Intent;

public class Updater {

    public static Intent create_ask_dlg_intent(Context context,
                                               int btn_count,
                                               String dlg_message,
                                               String package_name,
                                               String app_folder,
                                               String apk_url,
                                               long file_size,
                                               boolean save_timestamp,
                                               int color_theme) {
        // Returned without flags so the same intent can also back a notification instead of being
        // started directly.
        Intent dialog = new Intent(context, Ask_Dlg.class);
        dialog.putExtra("dlg_message", dlg_message);
        dialog.putExtra("btn_count", btn_count);
        dialog.putExtra("package_name", package_name);
        dialog.putExtra("app_folder", app_folder);
        dialog.putExtra("apk_url", apk_url);
        dialog.putExtra("file_size", file_size);
        dialog.putExtra("save_timestamp", save_timestamp);
        dialog.putExtra("color_theme", color_theme);
        return dialog;
    }

    public static void create_ask_dlg(Context context, int btn_count, String dlg_message,
                                  String package_name, String app_folder,
                                  String apk_url, long file_size, boolean save_timestamp,
                                  int color_theme) {
        Intent dialog = create_ask_dlg_intent(context, btn_count, dlg_message, package_name,
                app_folder, apk_url, file_size, save_timestamp, color_theme);
        // Needed because callers such as CheckVersionThread pass an application context, and
        // starting an activity from a non-activity context requires a new task.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialog);
    }
}
