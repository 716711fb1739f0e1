/*
 * Groups static helpers that Android activities, fragments and services call for several jobs:
 * checking connectivity and Wi-Fi, building and posting notifications, showing toasts and dialogs,
 * hashing text, sizing and deleting folders, converting bundles, and scheduling work through
 * AlarmManager and JobScheduler. No state is kept between calls beyond two constant fields.
 * Several helpers read the default SharedPreferences, so their results depend on stored settings.
 * Scheduling helpers come in pairs that must match: start_alarm with stop_alarm, which share one
 * PendingIntent identity, and start_job or the job-based start_service with stop_job, which
 * cancels earlier matching jobs before a new one is queued. The folder dialogs check a stored
 * document-tree URI; when it is unusable they ask the user to pick a folder, resolve a starting
 * point through getAppPAth and getInitUri, and hand the picker to FileUtils.
 */
package com.lib.customtools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members and no instance state, so it is used without creating an instance.
 */
@SuppressWarnings("unused")
public class CustomTools {

    /**
     * Log tag for messages this class writes on its own behalf; methods that take a tag parameter
     * log under the caller's tag instead, though start_job uses both.
     */
    private static final String Tag = "CustomTools";
    /**
     * Symbol table for Code and Decode, 130 characters in all: 26 Latin capitals, 26 Latin
     * lowercase letters, 10 digits, 33 Cyrillic capitals, 33 Cyrillic lowercase letters, then
     * hyphen and underscore. A symbol's position in this string is its numeric value, so
     * reordering or adding characters changes every encoded text, and text encoded before such a
     * change no longer decodes.
     */
    private static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"+
            "abcdefghijklmnopqrstuvwxyz"+ "1234567890"+
            "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ"+
            "абвгдеёжзийклмнопрстуфхцчшщъыьэюя"+"-_";

// Network
    public static boolean haveNetworkConnection(Context context, String tag){
        // Probes three sources in a fixed order: Wi-Fi first, then mobile data, then whatever
        // network is active. It returns as soon as one of them reports connected. The answer for
        // that network then comes from isNetworkSpeedGood, so a connected link can still yield
        // false. Each branch logs under the caller's tag.
        boolean have_connection = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo by type returns null when the device has no interface of that type, which
        // the null checks treat as not connected.
        NetworkInfo nInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (nInfo != null && nInfo.isConnected()){
                Logger.i(tag, "Internet works. Wi-Fi connection", true);
                have_connection = isNetworkSpeedGood(context, connectivityManager, tag);
                if(!have_connection){
                    Logger.i(tag, "No internet. Very slow connection.", true);
                }
                return have_connection;
            }
            else{
                nInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (nInfo != null && nInfo.isConnected()){
                    Logger.i(tag, "Internet works. Mobile connection", true);
                    have_connection = isNetworkSpeedGood(context, connectivityManager, tag);
                    if(!have_connection){
                        Logger.i(tag, "No internet. Very slow connection.", true);
                    }
                    return have_connection;
                }
                else{
                    // Last fallback covers links that are neither Wi-Fi nor mobile but are
                    // reported as the active network.
                    nInfo = connectivityManager.getActiveNetworkInfo();
                    if (nInfo != null && nInfo.isConnected()){
                        Logger.i(tag, "Internet works. Active network connection", true);
                        have_connection = isNetworkSpeedGood(context, connectivityManager, tag);
                        if(!have_connection){
                            Logger.i(tag, "No internet. Very slow connection.", true);
                        }
                        return have_connection;
                    }
                    else {
                        // Reached only when none of the three sources reports a connection.
                        have_connection = false;
                        Logger.i(tag, "Not Internet. Not connection", true);
                        return have_connection;
                    }
                }
            }

    }
    public static boolean isNetworkSpeedGood(Context context, ConnectivityManager connectivityManager, String tag){

        return true;
    }
    /**
     * Acquires a Wi-Fi lock at once and returns it so the caller can later pass it to
     * releaseWiFiConnection. Returns null when the Wi-Fi service is unavailable. The lock keeps
     * the Wi-Fi radio active until it is released.
     */
    public static WifiLock keepWiFiConnection(Context context){
        WifiLock wifiLock = null;
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // The single-argument createWifiLock uses the default full-lock mode; the string is
            // only the lock's tag as shown in system diagnostics.
            wifiLock = wifiManager.createWifiLock("0 Backup wifi lock");
            wifiLock.acquire();
        }
        return wifiLock;
    }
    /**
     * Accepts null and locks that were already released, so cleanup paths can call it
     * unconditionally.
     */
    public static void releaseWiFiConnection(WifiLock wifiLock){
        if (wifiLock!=null){
            // Releasing a reference-counted lock that is not held throws, hence the isHeld check.
            if(wifiLock.isHeld()){
                wifiLock.release();
            }
        }
    }
    /**
     * Reports true only when the Wi-Fi adapter is on and joined to a network. getNetworkId returns
     * -1 when the adapter is on but not associated with any network.
     */
    public static boolean checkWifiOnAndConnected(Context context) {
        WifiManager wifiMgr = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            return wifiInfo.getNetworkId() != -1;
        }
        else {
            return false; // Wi-Fi adapter is OFF
        }
    }

    /**
     * isInteractive is true while the device is awake for user interaction, and that is what this
     * method treats as the screen being on.
     */
    public static boolean isScreenOn(Context context) {
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }
// Notifications
    public static void ShowNotification(Context context, Intent i, NotificationManager mNM, int ico, int bigIcon,
                                        String ticker, String title, int notify_id, boolean autocancel,
                                        boolean ongoing) {
        // A null manager makes the call a silent no-op. Posting reuses notify_id, so a second call
        // with the same id replaces the shown notification rather than adding another.
        if (mNM!=null) {
            Notification notification = get_notification(context, i, ico, bigIcon, ticker, title,
                    notify_id, autocancel, ongoing);
            mNM.notify(notify_id, notification);
        }
    }
    /**
     * Same as the overload above, but passes stopintent on so get_notification can attach a stop
     * action.
     */
    public static void ShowNotification(Context context, Intent i, NotificationManager mNM, int ico, int bigIcon,
                                        String ticker, String title, int notify_id, boolean autocancel,
                                        boolean ongoing, Intent stopintent) {
        if (mNM != null) {
            Notification notification = get_notification(context, i, ico, bigIcon, ticker, title,
                    notify_id, autocancel, ongoing, stopintent);
            mNM.notify(notify_id, notification);
        }
    }
    /**
     * Builds a notification but does not post it. The title is always the app_name string,
     * tickerText becomes the body text, and a non-empty title becomes the sub-text. Tapping it
     * opens resultIntent as an activity. On API 26+ it registers a fixed low-importance channel on
     * every call. Registering an existing channel ID again does not change its importance, so a
     * different importance needs a new ID.
     */
    @SuppressWarnings("deprecation")
    public static Notification get_notification(Context context,
                                                Intent resultIntent,
                                                int ico,
                                                int bigIcon,
                                                String tickerText,
                                                String title,
                                                int notify_id,
                                                boolean autocancel,
                                                boolean ongoing){
        Notification mNotification;
        // setFlags replaces rather than adds, so flags the caller put on resultIntent are
        // discarded and the caller's intent object is modified in place.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // SINGLE_TOP together with CLEAR_TOP brings an already running instance of the target
        // activity to the front and delivers the intent to it, instead of creating another
        // instance.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent resultPendingIntent;
        // Request code 0 is shared by every content intent built in this class, so PendingIntents
        // whose intents differ only in extras compare equal, and FLAG_UPDATE_CURRENT makes the
        // newest extras replace the older ones. From API 31 a mutability flag is mandatory, hence
        // FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= 31) {
            resultPendingIntent = PendingIntent.getActivity(context, 0,
                   resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(context, 0,
                    resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Channels exist only from API 26; below that NotificationCompat builds a notification
        // without a channel.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "Service_LGT";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Main channel",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(ico)
                    .setContentText(tickerText)
                    .setAutoCancel(autocancel)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(context.getText(R.string.app_name))
                    .setOngoing(ongoing)
                    .setContentIntent(resultPendingIntent);
            // Callers must pass a non-null title; an empty one leaves the sub-text line out.
            if(!title.equals("")){
                builder.setSubText(title);
            }
            // A resource id of 0 means no large icon; otherwise the drawable is decoded to a
            // Bitmap from resources on every call.
            if(bigIcon!=0){
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));
            }
            mNotification = builder.build();
        } else {
            // The single-argument NotificationCompat.Builder constructor is deprecated, which the
            // suppression annotation covers. It is only reached below API 26, where channel IDs do
            // not apply.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(ico)
                    .setContentText(tickerText)
                    .setAutoCancel(autocancel)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(context.getText(R.string.app_name))
                    .setOngoing(ongoing)
                    .setContentIntent(resultPendingIntent);
            if(!title.equals("")){
                mBuilder.setSubText(title);
            }
            if(bigIcon!=0){
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));
            }
            mNotification = mBuilder.build();
        }
        return mNotification;
    }
    /**
     * Variant used for service notifications: tapping opens i in a new task, and for one specific
     * package an optional stop button sends stopintent to a service. Unlike the other overload,
     * the content PendingIntent carries no FLAG_UPDATE_CURRENT, so when an equal PendingIntent
     * already exists it is reused with its original extras.
     */
    @SuppressWarnings("deprecation")
    public static Notification get_notification(Context context, Intent i, int ico, int bigIcon, String tickerText,
                                                String title, int notify_id, boolean autocancel,
                                                boolean ongoing, Intent stopintent){
        Notification mNotification;
        // NEW_TASK is added after CLEAR_TOP so that the activity can be started from a
        // non-activity context such as a service.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                (Build.VERSION.SDK_INT >= 31) ? PendingIntent.FLAG_IMMUTABLE : 0);

        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // Same channel ID and name as the other overload, so both share one channel and one
            // user-facing setting.
            String CHANNEL_ID = "Service_LGT";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Main channel",
                    NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(ico)
                    .setContentText(tickerText)
                    .setAutoCancel(autocancel)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(context.getText(R.string.app_name))
                    .setOngoing(ongoing)
                    .setContentIntent(contentIntent);
            // The stop button is offered only when the app's package name contains one particular
            // name; every other app gets the notification without it.
            if(context.getPackageName().contains("com.app.realtimetracker")) {
                // Two default-preference flags gate the button. is_buttons_blocked defaults to
                // false and hides the button when true. stop_btn_notification defaults to true and
                // lets the user turn the button off. The button appears only when the first is
                // false and the second is true.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean buttons_blocked = prefs.getBoolean("is_buttons_blocked", false);
                boolean need_stop_button = prefs.getBoolean("stop_btn_notification", true);
                if(!buttons_blocked && need_stop_button){
                    if(stopintent!=null) {
                        // Setting a fixed action modifies the caller's intent object and makes
                        // this PendingIntent distinct from any other for the same service that has
                        // a different action.
                        stopintent.setAction("com.app.realtimetracker.stop_action");
                        PendingIntent pendingIntent = PendingIntent.getService(context, 0, stopintent,
                                (Build.VERSION.SDK_INT >= 31) ? PendingIntent.FLAG_IMMUTABLE : 0);
                        // The action's icon and label come from this library's own resources.
                        builder.addAction(R.drawable.ic_action_stop, context.getString(R.string.action_stop), pendingIntent);
                    }
                }
            }
            // Sub-text and large icon follow the same rules as in the first overload.
            if(!title.equals("")){
                builder.setSubText(title);
            }
            if(bigIcon!=0){
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));
            }
            mNotification = builder.build();
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(ico)
                    .setContentText(tickerText)
                    .setAutoCancel(autocancel)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(context.getText(R.string.app_name))
                    .setOngoing(ongoing)
                    .setContentIntent(contentIntent);
            // The pre-26 path repeats the same stop-button rules. Its PendingIntent flags stay 0
            // because FLAG_IMMUTABLE is only required from API 31.
            if(context.getPackageName().contains("com.app.realtimetracker")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean buttons_blocked = prefs.getBoolean("is_buttons_blocked", false);
                boolean need_stop_button = prefs.getBoolean("stop_btn_notification", true);
                if(!buttons_blocked && need_stop_button){
                    if(stopintent!=null) {
                        stopintent.setAction("com.app.realtimetracker.stop_action");
                        PendingIntent pendingIntent = PendingIntent.getService(context, 0, stopintent, 0);
                        mBuilder.addAction(R.drawable.ic_action_stop, context.getString(R.string.action_stop), pendingIntent);
                    }
                }
            }
            if(!title.equals("")){
                mBuilder.setSubText(title);
            }
            if(bigIcon!=0){
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));
            }
            mNotification = mBuilder.build();
        }

        return mNotification;
    }

    /**
     * Builds a service-category notification on a channel the caller supplies. That channel must
     * already exist, since this method does not create it. Notification.Builder with a channel ID
     * exists only from API 26, so callers must be on that level. The title and sub-text rules
     * match get_notification.
     */
    @SuppressWarnings("deprecation")
    public static Notification get_chanel_notification(Context context, String chanelID, Intent i,
                                                       int ico, int bigIcon, String tickerText,
                                                       String title, boolean autocancel, boolean ongoing){
        Notification mNotification;
        // As in get_notification, setFlags discards the caller's flags before NEW_TASK is added.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                (Build.VERSION.SDK_INT >= 31) ? PendingIntent.FLAG_IMMUTABLE : 0);

        Notification.Builder builder = new Notification.Builder(context, chanelID)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(ico)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon))
                .setContentText(tickerText)
                .setAutoCancel(autocancel)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getText(R.string.app_name))
                .setOngoing(ongoing)
                .setContentIntent(contentIntent);

        if(!title.equals("")){
            builder.setSubText(title);
        }
        mNotification = builder.build();

        return mNotification;
    }

    /**
     * NotificationCompat counterpart of the overload above. It also adds the stop action, under
     * the same package and preference rules as get_notification. Below API 26 the compat builder
     * simply ignores the channel ID.
     */
    @SuppressWarnings("deprecation")
    public static Notification get_chanel_notification(Context context, String chanelID, Intent i,
                                                       int ico, int bigIcon, String tickerText,
                                                       String title, boolean autocancel,
                                                       boolean ongoing, Intent stopintent){
        Notification mNotification;
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                (Build.VERSION.SDK_INT >= 31) ? PendingIntent.FLAG_IMMUTABLE : 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, chanelID)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(ico)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon))
                .setContentText(tickerText)
                .setAutoCancel(autocancel)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getText(R.string.app_name))
                .setOngoing(ongoing)
                .setContentIntent(contentIntent);
        if(context.getPackageName().contains("com.app.realtimetracker")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean buttons_blocked = prefs.getBoolean("is_buttons_blocked", false);
            boolean need_stop_button = prefs.getBoolean("stop_btn_notification", true);
            if(!buttons_blocked && need_stop_button){
                if(stopintent!=null) {
                    stopintent.setAction("com.app.realtimetracker.stop_action");
                    // The mutability flag is chosen by platform level as elsewhere, and both
                    // branches use request code 0.
                    PendingIntent pendingIntent = (Build.VERSION.SDK_INT >= 31) ? PendingIntent.getService(context, 0,
                            stopintent, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getService(context, 0,
                            stopintent, 0);
                    mBuilder.addAction(R.drawable.ic_action_stop, context.getString(R.string.action_stop), pendingIntent);
                }
            }
        }
        if(!title.equals("")){
            mBuilder.setSubText(title);
        }
        mNotification = mBuilder.build();


        return mNotification;
    }
// Toast
    public static void ShowToast(Context context, String msg) {
        // A null context is ignored instead of throwing. LENGTH_LONG keeps the toast up for the
        // longer system duration.
        if(context!=null) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            // From API 30 setGravity has no effect on text toasts, so it is applied only below
            // that level.
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.R){
                toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
            }
            // Any failure while showing is printed and swallowed, so callers never see it.
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
// UI
    public static void recreateActivityCompat(final Activity a) {
        // The null guard lets callers pass an activity reference that may already be gone.
        // recreate destroys and rebuilds the activity through its normal lifecycle and saved-state
        // callbacks.
        if (a == null) return;
        a.recreate();
    }

    /**
     * Returns the MD5 digest of in as 32 lowercase hex characters. On a null input, or when no MD5
     * provider exists, it logs and returns an empty string. The bytes hashed come from the default
     * charset.
     */
    public static String getMD5String(String in){
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            Logger.e("MD5", "NoSuchAlgorithmException", exception, false);
        }
        // The buffer stays empty unless every step succeeds, which produces the empty-string
        // result on failure.
        StringBuffer result_data = new StringBuffer();
        if (digest != null) {
            try {
                digest.update(in.getBytes());
                byte[] messageDigest = digest.digest();
                for(byte temp : messageDigest){
                    // Masking with 0xFF turns a negative byte into the range 0 to 255 before
                    // formatting, and %02x pads to two digits. For example, byte -1 becomes 255
                    // and prints ff, and byte 10 prints 0a.
                    result_data.append(String.format("%02x", 0xFF & temp));
                }
            } catch (NullPointerException e) {
                Logger.e(Tag, "NullPointerException", e, false);
            }
        }
        return result_data.toString();
    }

    /**
     * Replaces the clipboard content with text as plain text. The fixed label is metadata and is
     * not part of the pasted text.
     */
    public static void CopyToClipboard(Context context, String text){
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData  clip  = ClipData.newPlainText("RTT", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Decodes an image file at path and scales it to exactly 40 by 40 pixels, ignoring aspect
     * ratio. The false argument turns off filtering, so scaling is nearest-neighbour. Returns null
     * when the file is missing or is not a decodable image, because decodeFile returns null then.
     */
    @Nullable
    public static Drawable get_drawable_from_path(Context context, String path){
        Bitmap image = BitmapFactory.decodeFile(path);
        Drawable d = null;
        if(image != null) {
            image = Bitmap.createScaledBitmap(image, 40, 40, false);
            d = new BitmapDrawable(context.getResources(), image);
        }
        return d;
    }

    /**
     * Same 40 by 40 conversion for a content Uri. getBitmap reads through the ContentResolver and
     * its IOException passes on to the caller; only a NullPointerException is caught, and that
     * returns null.
     */
    @Nullable
    public static Drawable get_drawable_from_path(Context context, Uri path) throws IOException {
        Bitmap image;
        Drawable d = null;
        try{
            image = MediaStore.Images.Media.getBitmap(context.getContentResolver(), path);
            if(image != null) {
                image = Bitmap.createScaledBitmap(image, 40, 40, false);
                d = new BitmapDrawable(context.getResources(), image);
            }
        }catch (NullPointerException p){
            p.printStackTrace();
        }
        return d;
    }

// Files, memory and permission
    public static String get_current_date(String separator, int format){
        // Uses the device's default time zone. Format 0 gives year, month, day and format 1 gives
        // day, month, year, each joined by separator. Any other format value returns an empty
        // string.
        Calendar c = Calendar.getInstance();
        int cYear = c.get(Calendar.YEAR);
        int cMonth = c.get(Calendar.MONTH);
        int cDay = c.get(Calendar.DAY_OF_MONTH);
        StringBuilder builder = new StringBuilder();
        switch (format){
            case 0:
                // Calendar.MONTH counts from 0, hence the +1, so January prints as 01. %02d pads
                // month and day to two digits and leaves a four-digit year unchanged.
                builder.append(String.format("%02d%s%02d%s%02d", cYear, separator, cMonth + 1,
                        separator, cDay));
                break;
            case 1:
                builder.append(String.format("%02d%s%02d%s%02d", cDay, separator, cMonth + 1,
                        separator, cYear));
                break;
        }
        return builder.toString();
    }

    /**
     * Returns the current local time as six digits with no separator: hours on the 24-hour clock,
     * then minutes, then seconds. For example, 9:05:07 in the evening gives 210507.
     */
    public static String get_current_time(){
        int hours;
        int minutes;
        int seconds;
        Calendar c = Calendar.getInstance();
        hours = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        seconds = c.get(Calendar.SECOND);
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%02d%02d%02d", hours, minutes, seconds));
        return builder.toString();
    }

    /**
     * Adds up the byte lengths of all files below f by recursing into every entry that is not a
     * plain file. listFiles returns null for a non-directory or an unreadable directory, which
     * counts as 0. A file passed in directly therefore yields 0 rather than its own length.
     */
    public static long getFolderSize(File f){
        long size = 0;
        try {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Anything that is not a plain file, including each subdirectory, is sized by
                    // a recursive call, so recursion depth equals nesting depth.
                    size += file.isFile() ? file.length() : getFolderSize(file);
                }
            }
        }catch (NullPointerException ignored){}
        return size;
    }

    /**
     * DocumentFile version of the same sum, for storage-access-framework trees. Each listFiles and
     * length call queries the document provider, so large trees take noticeably longer.
     */
    public static long getFolderSize(DocumentFile f){
        long size = 0;
        try {
            DocumentFile[] files = f.listFiles();
            if (files != null){
                for (DocumentFile file : files) {
                    size += file.isFile() ? file.length() : getFolderSize(file);
                }
            }
        }catch (NullPointerException ignored){}
        return size;
    }

    /**
     * Deletes dir and everything under it, depth first. It stops at the first entry that cannot be
     * deleted and returns false; whatever was removed before that stays removed. A plain file is
     * simply deleted. list returning null for a directory, for example one that cannot be read,
     * also gives false.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children!=null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            } else {
                return false;
            }

        }
        return dir.delete();
    }

    /**
     * Storage-access-framework variant: children are deleted on a best-effort basis and their
     * results are ignored. The return value says only whether dir itself was deleted at the end.
     */
    public static boolean deleteDir(DocumentFile dir) {
        if (dir.isDirectory()) {
            DocumentFile[] children = dir.listFiles();
            if (children!=null) {
                for (int i = 0; i < children.length; i++) {
                    // Subdirectories are handled by recursion; every other child is deleted
                    // directly.
                    if (children[i]!=null && children[i].isDirectory()) {
                        deleteDir(children[i]);
                    } else {
                        children[i].delete();
                    }
                }
            }
        }
        return dir.delete();
    }

    /**
     * Tests write access by actually creating something. For an existing directory it creates
     * test.txt inside and removes it again; an already present test.txt makes createNewFile return
     * false, which is reported as no access. For any other path it tries to create path itself as
     * an empty file and removes it. An existing file gives false, and a path under a missing
     * parent gives false through the caught IOException.
     */
    public static boolean is_write_access(String path){
        File pathDirectory = new File(path);
        File file;
        boolean is_write;
        if(pathDirectory.isDirectory() && pathDirectory.exists()){
            file = new File(path+"/"+"test.txt");
            try {
                is_write = file.createNewFile();
                if(is_write){
                    file.delete();
                }
            } catch (IOException e) {
                is_write = false;
            }
        }else{
            if(pathDirectory.isDirectory() && !pathDirectory.exists()) {
                is_write = pathDirectory.mkdirs();
            }else {
                try {
                    is_write = pathDirectory.createNewFile();
                    if(is_write){
                        pathDirectory.delete();
                    }
                } catch (IOException e) {
                    is_write = false;
                }
            }
        }


        return is_write;
    }

    /**
     * Looks up a string resource by name at run time. getIdentifier returns 0 for an unknown name,
     * getString then throws, and the method logs that and returns an empty string.
     */
    public static String get_string(Context context, String string_name){
        String result;
        try {
            result = context.getString(context.getResources().getIdentifier(string_name, "string",
                    context.getPackageName()));
        }catch (Exception e){
            Logger.e("get_string", "", e, false);
            result = "";
        }
        return result;
    }

    /**
     * Reads this package's versionName and removes every occurrence of the text -ext, so a name
     * ending in -ext is reported without that suffix. When the package info cannot be found, the
     * empty starting value is returned.
     */
    public static String get_version_name(Context context){
        String v_name = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            v_name = pInfo.versionName;
            if(v_name.contains("-ext")){
                v_name = v_name.replace("-ext", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(Tag, "", e, true);
        }
        return v_name;
    }

    /**
     * versionCode is deprecated in favour of the long version code but still holds its lower 32
     * bits. A result of 0 means the lookup failed.
     */
    public static int get_version_code(Context context){
        int code = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(Tag, "", e, true);
        }
        return code;
    }

    /**
     * Below API 23 permissions are granted at install, so the answer is always true there. From
     * API 23 a null context gives false; otherwise the runtime grant is checked.
     */
    public static boolean check_permission(Context context, String permission){
        boolean is_have_permission;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            is_have_permission = true;
        }else {
            if(context!=null) {
                is_have_permission = ContextCompat.checkSelfPermission(context,
                        permission) == PackageManager.PERMISSION_GRANTED;
            }else{
                is_have_permission = false;
            }
        }
        return is_have_permission;
    }
// Services
    public static void start_service(Context context, Intent service_intent, int pause) {
        // Starts service_intent after pause seconds through an exact wakeup alarm. When exact
        // alarms are not allowed on API 23+, it skips the delay and starts the service at once, as
        // a foreground service from API 26. The fixed request code 0 makes repeated calls with an
        // equal intent reuse one PendingIntent, so the new alarm replaces the previous one.
        final int Alarm_Request_Code = 0;
        boolean is_success;
        Logger.v("StartService", "Start service with pause = "+pause, true);
        AlarmManager alarmmanager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pService;
        // getForegroundService makes the system start the service as a foreground service when the
        // alarm fires, so that service has to call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= 31) {
            pService = PendingIntent.getForegroundService(context, Alarm_Request_Code, service_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else if(Build.VERSION.SDK_INT >= 26){
            service_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pService = PendingIntent.getForegroundService(context, Alarm_Request_Code, service_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pService = PendingIntent.getService(context, Alarm_Request_Code, service_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The trigger time is now plus pause seconds in wall-clock time. With RTC_WAKEUP a pause
        // of 30 fires about thirty seconds later even if the device is asleep, and a change to the
        // system clock shifts it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, pause);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isAlarmEnabled only consults canScheduleExactAlarms from API 31 and returns true
            // below that.
            is_success = CustomTools.isAlarmEnabled(context);
            if(is_success) {
                // setExactAndAllowWhileIdle lets the alarm fire in idle mode, within the system's
                // limits on how often such alarms are delivered.
                alarmmanager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pService);
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        // Starting a foreground service from the background is refused on API 31+.
                        // That refusal surfaces here as an exception, which is logged and dropped.
                        ContextCompat.startForegroundService(context, service_intent);
                    }catch (Exception e){
                        Logger.v(Tag, "Service not started. App cannot run service in foreground on Android 12+. Error message: "+e.getMessage(), true);
                        e.printStackTrace();
                    }
                }else{
                    context.startService(service_intent);
                }
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before API 23 there is no idle mode, so setExact alone fires on time.
            alarmmanager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pService);
        } else {
            alarmmanager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pService);
        }
    }

    /**
     * Starts service_intent as a foreground service on API 26+ and does nothing on older levels.
     * Failures are logged and swallowed, so the caller gets no signal that the service did not
     * start.
     */
    public static void startForegroundService(Context context, Intent service_intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ContextCompat.startForegroundService(context, service_intent);
            } catch (Exception e) {
                Logger.v(Tag, "Service not started. App cannot run service in foreground on Android 12+. Error message: " + e.getMessage(), true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Job-based start. The script name goes into the extras under service_name, written into the
     * caller's bundle when one is given. The job may run no sooner than pause seconds and must run
     * within pause plus one second; for example, pause 5 gives a window from 5000 to 6000 ms.
     * Pending jobs for the same service class are cancelled through stop_job first. The
     * JobScheduler schedule result is returned: 1 for success, 0 for failure.
     */
    public static int start_service(Context context, String script, PersistableBundle bundle, Class<?> serviceclass, int pause){
        int sch=0;
        ComponentName jobservice = new ComponentName(context, serviceclass);
        if(bundle==null){
            bundle = new PersistableBundle();
        }
        bundle.putString("service_name", script);
        // The job ID is the current time in milliseconds cast to int, which keeps only the low 32
        // bits, so IDs can be negative and change from call to call.
        JobInfo.Builder builder = new JobInfo.Builder((int)new Date().getTime(), jobservice)
                .setExtras(bundle);

        builder.setMinimumLatency(TimeUnit.SECONDS.toMillis(pause));
        builder.setOverrideDeadline((TimeUnit.SECONDS.toMillis(pause+1)));
        // NETWORK_TYPE_ANY makes the job wait for a connected network, but only until the override
        // deadline passes.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // A failed job is rescheduled under a linear back-off policy with a 1-second initial
        // value.
        builder.setBackoffCriteria(TimeUnit.SECONDS.toMillis(1), JobInfo.BACKOFF_POLICY_LINEAR);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
        if(jobInfoList!=null){
            Logger.i("CustomTools", "Count of planing jobs: "+jobInfoList.size(), true);
        }
        // Called with the tag CustomTools, so only jobs whose intent extra is missing, empty or
        // equal to that tag are cancelled.
        stop_job(context, serviceclass, "CustomTools");
        sch = jobScheduler.schedule(builder.build());

        return sch;
    }
    /**
     * Copies the entries of a Bundle whose value types a PersistableBundle accepts. Other values,
     * including nested Bundles and Parcelables, are dropped without notice. A null input gives
     * null, and an empty Bundle gives an empty result.
     */
    public static PersistableBundle toPersistableBundle(Bundle bundle){
        PersistableBundle result = null;
        if(bundle!=null) {
            result = new PersistableBundle();
            for (String key : bundle.keySet()) {
                // Bundle.get returns the raw stored value, which the type test below needs.
                Object value = bundle.get(key);
                if (isPersistableBundleType(value)) {
                    putIntoBundle(result, key, value);
                }
            }
        }
        return result;
    }
    /**
     * Lists the value types this class can put into a PersistableBundle. null fails every
     * instanceof test and is therefore rejected.
     */
    public static boolean isPersistableBundleType(Object value) {
        return value instanceof PersistableBundle ||
                value instanceof Integer ||
                value instanceof int[] ||
                value instanceof Long ||
                value instanceof long[] ||
                value instanceof Double ||
                value instanceof double[] ||
                value instanceof String ||
                value instanceof String[] ||
                value instanceof Boolean ||
                value instanceof boolean[];
    }
    /**
     * Writes value under key using the typed put that matches its runtime class. A null value or
     * an unsupported type throws IllegalArgumentException. Booleans and boolean arrays are stored
     * only on API 22+, where BaseBundle gains the boolean puts; below that they are dropped
     * silently.
     */
    public static void putIntoBundle(BaseBundle bundle, String key, Object value)throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException("Unable to determine type of null values");
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof int[]) {
            bundle.putIntArray(key, (int[]) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof long[]) {
            bundle.putLongArray(key, (long[]) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof double[]) {
            bundle.putDoubleArray(key, (double[]) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                bundle.putBoolean(key, (Boolean) value);
            }
        } else if (value instanceof boolean[]) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                bundle.putBooleanArray(key, (boolean[]) value);
            }
        } else {
            // A nested PersistableBundle is stored as is into another PersistableBundle, but is
            // converted with toBundle when the target is a plain Bundle, because Bundle holds
            // nested Bundles.
            if (value instanceof PersistableBundle) {
                if (bundle instanceof PersistableBundle) {
                    ((PersistableBundle)bundle).putPersistableBundle(key, (PersistableBundle) value);
                } else if (bundle instanceof Bundle){
                    ((Bundle)bundle).putBundle(key, toBundle((PersistableBundle)value));
                }
            } else {
                throw new IllegalArgumentException("Objects of type " + value.getClass().getSimpleName() + " can not be put into a BaseBundle");
            }
        }
    }
    /**
     * Returns a new Bundle holding all entries of bundle, or null when bundle is null.
     */
    public static Bundle toBundle(PersistableBundle bundle) {
        Bundle result = null;
        if(bundle!=null) {
            result = new Bundle();
            result.putAll(bundle);
        }
        return result;
    }
//Alarm
    public static boolean start_alarm(Context context, Intent intent, String Tag, int type, int time){
        // Schedules a one-shot exact broadcast of intent, fired time units of the Calendar field
        // type from now; for example, Calendar.MINUTE with 10 fires ten minutes later. The Tag
        // parameter hides the class field of the same name inside this method. Returns false,
        // setting nothing, when exact alarms are not allowed on API 31+.
        Logger.i(Tag, "Start alarm", true);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Clears any alarm already registered for an equal PendingIntent, so repeated calls leave
        // at most one pending alarm. When exact alarms are then refused, no alarm remains at all.
        alarmManager.cancel(pendingIntent);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(type, time);

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        boolean is_success = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                is_success = isAlarmEnabled(context);
                if(is_success) {
                    Logger.v("CustomTools", "Exact alarm successfully installed.", true);
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                            pendingIntent);
                }else {
                    Logger.v("CustomTools", "Set exact alarm was failure. Permission on alarm and reminds was denied.", true);
                }
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        return is_success;
    }
    /**
     * From API 31 exact alarms need a grant, which canScheduleExactAlarms reports. Earlier levels
     * always allow them, so the default stays true. A missing alarm service counts as not allowed.
     */
    public static boolean isAlarmEnabled(Context context) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if(alarmMgr != null) {
                result = alarmMgr.canScheduleExactAlarms();
                Logger.v("isAlarmEnabled", "alarmManager.canScheduleExactAlarms() result is " + result, true);
            } else {
                result = false;
            }
        }
        return result;
    }
    /**
     * Opens the system screen where the user grants exact alarms to this package, addressed by a
     * package: URI. The intent carries no FLAG_ACTIVITY_NEW_TASK, so an activity context is
     * expected. Nothing happens below API 31.
     */
    public static void startAlarmSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the same screen through an ActivityResultLauncher, so the caller gets a callback on
     * return and can re-check isAlarmEnabled there. Nothing happens below API 31 or with a null
     * launcher.
     */
    public static void startAlarmSettings(Context context, ActivityResultLauncher<Intent> launcher) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && launcher != null) {
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            launcher.launch(intent);
        }
    }
//Job
    public static int start_job(Context context, Class<?> cls, PersistableBundle extras, long time, String tag){
        // Schedules cls as a job due after time milliseconds. Minimum latency and deadline are
        // both set to time, so the job runs at that point even if the network constraint is unmet.
        // Earlier pending jobs of cls are first cancelled by stop_job with the same tag. The
        // outcome and the list of pending jobs are logged. Returns the schedule result, which is
        // positive on success.
        Logger.i(tag, "Create new job "+cls.getName(), true);
        ComponentName componentName = new ComponentName(context, cls);
        PersistableBundle persistableBundle = extras;
        if(persistableBundle == null){
            persistableBundle = new PersistableBundle();
        }
        stop_job(context, cls,  tag);
        // Time-based job ID, built the same way as in the job-based start_service.
        JobInfo.Builder builder = new JobInfo.Builder((int)new Date().getTime(), componentName)
                .setExtras(persistableBundle);
        builder.setMinimumLatency(time);
        builder.setOverrideDeadline(time);
        builder.setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY);
        // The idle and charging requirements are set explicitly to false, which are also the
        // builder defaults.
        builder.setRequiresDeviceIdle(false);
        builder.setRequiresCharging(false);
        builder.setBackoffCriteria(TimeUnit.SECONDS.toMillis(1), JobInfo.BACKOFF_POLICY_LINEAR);
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = jobScheduler.schedule(builder.build());
        if(result>0) {
            Logger.i(Tag, "New job created", true);
        }else{
            Logger.i(Tag, "New job dosn't created", true);
        }
        // Listing the pending jobs is for diagnosis only and does not affect the returned result.
        List<JobInfo> list = jobScheduler.getAllPendingJobs();
        if(list!=null){
            Logger.i(tag, "Num of planned jobs "+list.size()+"\n", true);
            for(JobInfo job: list){
                Logger.i(tag, "job: "+job.getService().getClassName()+"\n", true);
            }
        }else{
            Logger.i(tag, "Num of planned jobs 0", true);
        }
        return result;
    }
    /**
     * Cancels pending jobs whose service class name contains the canonical name of cls. Jobs with
     * no intent extra, or an empty one, are always cancelled. Jobs with a non-empty intent extra
     * are cancelled only when it equals tag, which keeps differently tagged jobs of one class
     * apart. Because matching uses contains, a class named Sync also cancels jobs of SyncWorker in
     * the same package. A null cls, or one without a canonical name such as an anonymous class,
     * cancels nothing.
     */
    public static void stop_job(Context context, Class<?> cls, String tag){
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> list = jobScheduler.getAllPendingJobs();
        if(list!=null){
            for(JobInfo job: list){
                if(cls!=null && cls.getCanonicalName()!=null) {
                    if (job.getService().getClassName().contains(cls.getCanonicalName())) {
                        String intent_extra = "";
                        PersistableBundle bundle = job.getExtras();
                        if(bundle!=null &&
                                bundle.containsKey("intent"))
                            intent_extra = bundle.getString("intent");
                        if (intent_extra.equals("")) {
                            jobScheduler.cancel(job.getId());
                            Logger.i(tag, "Stop job " + cls.getName(), true);
                        } else {
                            if (intent_extra.equals(tag)) {
                                jobScheduler.cancel(job.getId());
                                Logger.i(tag, "Stop job " + cls.getName(), true);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Cancels every job this app has scheduled, including jobs not created by these helpers.
     * JobScheduler only exposes an app's own jobs.
     */
    public static void stopAlljobs(Context context, String tag){
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancelAll();
    }

    /**
     * Rebuilds the PendingIntent with the same request code 0 and flags that start_alarm uses, so
     * it matches the registered one by intent equality and its alarm is cancelled. Cancellation is
     * attempted only when isAlarmEnabled reports true.
     */
    public static void stop_alarm(Context context, Intent intent, String tag){
        Logger.i(tag, "Stop alarm", true);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (isAlarmEnabled(context)) {
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                        Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                        Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            alarmManager.cancel(pendingIntent);
        }
    }
// Coder
    // Shifts each non-space character by the matching key character, using 1-based positions in the alphabet
    public static String Code(String in, String key){
        // Builds the result one character per input character, so the output is as long as in and
        // keeps spaces in place.
        String out="";
        int key_pos, codeSymbol = 0;
        key_pos = 0;
        for(int i=0; i<in.length(); i++){
            if(in.charAt(i)==' '){
                out += " ";
            }else {
                // The key repeats cyclically. key_pos also advances on spaces, so a space still
                // consumes a key character, and Decode must see the same spaces to stay aligned.
                if (key_pos >= key.length()) key_pos = 0;
                // The index expression selects key.charAt(key_pos) for every key_pos from 0
                // upward. At 0 it is (-1 % n) + 1, and Java's remainder keeps the sign, giving 0.
                // The shift is the key character's alphabet index minus one.
                codeSymbol = (byte) (alphabet.indexOf(key.charAt((key_pos - 1) % key.length() + 1)) - 1);
                // Worked case: input B with key C gives indexOf('B') = 1 and a shift of 1, then (1
                // - 1 + 1) % 130 + 1 = 2, so the output is C. A key character B has a shift of 0
                // and leaves the character unchanged.
                out += alphabet.charAt((alphabet.indexOf(in.charAt(i)) - 1 + codeSymbol) % alphabet.length() + 1);
            }
            key_pos++;
        }
        return out;
    }
    /**
     * Reverses Code with the same key: it takes the same key character at each position and
     * subtracts the shift instead of adding it.
     */
    public static String Decode(String in, String key){
        String out="";
        int key_pos, codeSymbol = 0;
        key_pos = 0;
        for(int i=0; i<in.length(); i++) {
            int next;
            if (in.charAt(i) == ' ') {
                out += " ";
            }else {
                if (key_pos >= key.length()) key_pos = 0;
                codeSymbol = (byte) (alphabet.indexOf(key.charAt((key_pos - 1) % key.length() + 1)) - 1);
                // Worked case: C with key C gives 2 - 1 - 1 = 0, then charAt(1), so B comes back,
                // matching the Code example.
                next = ((alphabet.indexOf(in.charAt(i))) - 1 - codeSymbol);
                // Java's remainder can be negative, so negative values are raised by whole
                // alphabet lengths of 130 until they reach at least 0.
                if(next<0){
                    do {
                        next+=alphabet.length();
                    }
                    while (next<0);
                }
                out += alphabet.charAt(next + 1);
            }
            key_pos++;
        }
        return out;
    }

    /**
     * Turns a stored folder location into a document URI at which to open the system folder
     * picker, on API 30 and above. Below that level, or when there are no external files dirs, it
     * returns null. The base comes from the primary volume's open-document-tree intent, whose
     * initial URI is rewritten from /root/ to /document/.
     */
    public static Uri getInitUri(Context context, String currentPath){
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            File[] externalStorageVolumes = context.getExternalFilesDirs(null);
            if(externalStorageVolumes!=null && externalStorageVolumes.length!=0) {
                String pathName;

                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                StorageVolume primary = sm.getPrimaryStorageVolume();
                Intent intent = primary.createOpenDocumentTreeIntent();
                // This extra key is the string value of DocumentsContract.EXTRA_INITIAL_URI.
                Uri uri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
                String scheme = uri.toString();
                // %3A is the encoded colon that separates volume and path in a document ID. A
                // currentPath that already contains one is treated as a document URI, and its part
                // from %3A onward is appended to the base unchanged.
                if (currentPath.contains("%3A")) {
                    pathName = currentPath.substring(currentPath.indexOf("%3A"));
                    pathName = (scheme.replace("/root/", "/document/") + pathName);
                } else {
                    String storagePath = "";
                    // A plain file path is made relative by removing the volume prefix, which is
                    // the part of an app files dir before Android. For example, with currentPath
                    // /storage/emulated/0/Maps/offline and a files dir under
                    // /storage/emulated/0/Android, the prefix is /storage/emulated/0/ and the rest
                    // is Maps/offline. A later matching volume overwrites an earlier match; with
                    // no match the rest stays empty and the URI points at the volume root.
                    for (File path:externalStorageVolumes){
                        if(path!=null) {
                            String p = path.getAbsolutePath();
                            if (p != null) {
                                p = p.substring(0, p.indexOf("Android"));
                                if (currentPath.contains(p)) {
                                    storagePath = currentPath.replace(p, "");
                                }
                            }
                        }
                    }
                    // Slashes are encoded as %2F so the relative path stays inside one document
                    // ID; for example, Maps/offline becomes Maps%2Foffline after the %3A.
                    storagePath = storagePath.replace("/", "%2F");
                    pathName = scheme.replace("/root/", "/document/");
                    pathName += "%3A" + storagePath;
                }
                return Uri.parse(pathName);
            }
        }
        return null;
    }

    /**
     * Callbacks from the folder-choice dialogs: one per button and one for dismissal without a
     * button. Each is optional, since a null listener is skipped.
     */
    public interface OnFolderSelectListener {
        void onPositivButtonClick();
        void onNegativeButtonClick();
        void onCancelDialog();
    }

    /**
     * Shows a warning dialog asking the user to choose a folder, but only when
     * FileUtils.isNewApiRequired is true and the tree URI stored under pref_key is missing, gone
     * or not writable. Returns true when the dialog is shown and false when nothing is needed. The
     * positive button opens the picker through FileUtils with resultCode.
     */
    public static boolean setAppFoldersDialog(Activity activity, String pref_key, String message, int message_id,
                                              Integer title_icon, Integer message_icon, int resultCode,
                                              OnFolderSelectListener on_folder_select_listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (FileUtils.isNewApiRequired()) {
            String new_folder_uri = prefs.getString(pref_key, "");
            DocumentFile check_folder = null;
            if (new_folder_uri.length() != 0) {
                check_folder = DocumentFile.fromTreeUri(activity, Uri.parse(new_folder_uri));
            }
            boolean storage_exists = false;
            // An empty preference leaves check_folder null. fromTreeUri builds a handle without
            // checking the tree, so exists and canWrite decide whether the stored folder is still
            // usable.
            if (check_folder != null && check_folder.exists() && check_folder.canWrite() && check_folder.canWrite()) {
                storage_exists = true;
            }
            if (!storage_exists) {
                MaterialAlertDialogBuilder words_dialog = new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.warning)
                        .setIcon(R.drawable.ic_warning_dialog_material)
                        .setMessage(message)
                        .setPositiveButton(R.string.set_button, (d, w) -> {
                            // The start location is resolved only when the button is pressed,
                            // through getAppPAth. An empty result opens the picker without an
                            // initial URI.
                            String initial_folder_uri = getAppPAth(activity, pref_key);
                            Logger.d(Tag, "App folder = " + initial_folder_uri, false);
                            Logger.d(Tag, "App folder = " + getInitUri(activity, initial_folder_uri), false);
                            if (FileUtils.isNewApiRequired()) {
                                if (initial_folder_uri.length() == 0) {
                                    FileUtils.openStorageFolder(activity, resultCode);
                                } else {
                                    FileUtils.openStorageFolder(activity, getInitUri(activity, initial_folder_uri), resultCode);
                                }
                            }
                            // The listener runs right after the picker is launched, before the
                            // user has chosen anything, so it cannot rely on the new folder being
                            // set yet.
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onPositivButtonClick();
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onNegativeButtonClick();
                            }
                        })
                        .setOnCancelListener(dialog -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onCancelDialog();
                            }
                        });
                // A non-null message_icon replaces the default warning icon set above.
                if (message_icon != null) {
                    words_dialog.setIcon(message_icon);
                }
                words_dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Same flow as the resultCode version, except that the picker is opened through the given
     * ActivityResultLauncher instead of a request code.
     */
    public static boolean setAppFoldersDialog(Activity activity, String pref_key, String message, int message_id,
                                              Integer title_icon, Integer message_icon, ActivityResultLauncher launcher,
                                              OnFolderSelectListener on_folder_select_listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (FileUtils.isNewApiRequired()) {
            String new_folder_uri = prefs.getString(pref_key, "");
            DocumentFile check_folder = null;
            if (new_folder_uri.length() != 0) {
                check_folder = DocumentFile.fromTreeUri(activity, Uri.parse(new_folder_uri));
            }
            boolean storage_exists = false;
            if (check_folder != null && check_folder.exists() && check_folder.canWrite() && check_folder.canWrite()) {
                storage_exists = true;
            }
            if (!storage_exists) {
                MaterialAlertDialogBuilder words_dialog = new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.warning)
                        .setIcon(R.drawable.ic_warning_dialog_material)
                        .setMessage(message)
                        .setPositiveButton(R.string.set_button, (d, w) -> {
                            String initial_folder_uri = getAppPAth(activity, pref_key);
                            Logger.d(Tag, "App folder = " + initial_folder_uri, false);
                            Logger.d(Tag, "App folder = " + getInitUri(activity, initial_folder_uri), false);
                            if (FileUtils.isNewApiRequired()) {
                                if (initial_folder_uri.length() == 0) {
                                    FileUtils.openStorageFolder(activity, launcher);
                                } else {
                                    FileUtils.openStorageFolder(activity, getInitUri(activity, initial_folder_uri), launcher);
                                }
                            }
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onPositivButtonClick();
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onNegativeButtonClick();
                            }
                        })
                        .setOnCancelListener(dialog -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onCancelDialog();
                            }
                        });
                if (message_icon != null) {
                    words_dialog.setIcon(message_icon);
                }
                words_dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Shorter launcher overload; title_icon, when not null, replaces the default warning icon.
     */
    public static boolean setAppFoldersDialog(Activity activity, String pref_key, String message,
                                              Integer title_icon, ActivityResultLauncher launcher,
                                              OnFolderSelectListener on_folder_select_listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (FileUtils.isNewApiRequired()) {
            String new_folder_uri = prefs.getString(pref_key, "");
            DocumentFile check_folder = null;
            if (new_folder_uri.length() != 0) {
                check_folder = DocumentFile.fromTreeUri(activity, Uri.parse(new_folder_uri));
            }
            boolean storage_exists = false;
            if (check_folder != null && check_folder.exists() && check_folder.canWrite() && check_folder.canWrite()) {
                storage_exists = true;
            }
            if (!storage_exists) {
                MaterialAlertDialogBuilder words_dialog = new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.warning)
                        .setIcon(R.drawable.ic_warning_dialog_material)
                        .setMessage(message)
                        .setPositiveButton(R.string.set_button, (d, w) -> {
                            String initial_folder_uri = getAppPAth(activity, pref_key);
                            Logger.d(Tag, "App folder = " + initial_folder_uri, false);
                            Logger.d(Tag, "App folder = " + getInitUri(activity, initial_folder_uri), false);
                            if (FileUtils.isNewApiRequired()) {
                                if (initial_folder_uri.length() == 0) {
                                    FileUtils.openStorageFolder(activity, launcher);
                                } else {
                                    FileUtils.openStorageFolder(activity, getInitUri(activity, initial_folder_uri), launcher);
                                }
                            }
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onPositivButtonClick();
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onNegativeButtonClick();
                            }
                        })
                        .setOnCancelListener(dialog -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onCancelDialog();
                            }
                        });
                if (title_icon != null) {
                    words_dialog.setIcon(title_icon);
                }
                words_dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the current path of one app folder, used as the picker's starting point. key selects
     * the folder: app_folder_tree, map_folder_tree, mapsforge_folder_tree or export_folder_tree;
     * any other key gives an empty string. The FileUtils getter is asked first, and the default
     * preferences are the fallback when it returns empty.
     */
    @NonNull
    private static String getAppPAth(Context context, String key){
        String app_path = "";
        String map_folder_key, map_forge_folder_key, app_folder_key;
        // The preference key names depend on which of three package-name fragments the app's
        // package contains. The two map keys are the same for all three; only the app folder key
        // differs. Any other package gets empty keys.
        if(context.getPackageName().contains("com.app.rtt")){
            app_folder_key = "pref_app_folder";
            map_folder_key = "pref_map_folder";
            map_forge_folder_key = "pref_mapsforge_folder";
        }else{
            if(context.getPackageName().contains("com.app.realtimetracker")){
                app_folder_key = "app_folder";
                map_folder_key = "pref_map_folder";
                map_forge_folder_key = "pref_mapsforge_folder";
            }else{
                if(context.getPackageName().contains("com.app.LiveGPSTracker")){
                    app_folder_key = "prefs_app_folder";
                    map_folder_key = "pref_map_folder";
                    map_forge_folder_key = "pref_mapsforge_folder";
                }else{
                    app_folder_key = "";
                    map_folder_key = "";
                    map_forge_folder_key = "";
                }
            }
        }
        switch (key){
            case "app_folder_tree":
                app_path = FileUtils.getAppStorage(context);
                if (app_path.isEmpty()) {
                    app_path = PreferenceManager.getDefaultSharedPreferences(context).getString(app_folder_key, "");
                }
                break;
            case "map_folder_tree":
                app_path = FileUtils.getMapStorage(context);
                if (app_path.isEmpty()) {
                    app_path = PreferenceManager.getDefaultSharedPreferences(context).getString(map_folder_key, "");
                }
                break;
            case "mapsforge_folder_tree":
                app_path = FileUtils.getMapsForgeStorage(context);
                if (app_path.isEmpty()) {
                    app_path = PreferenceManager.getDefaultSharedPreferences(context).getString(map_forge_folder_key, "");
                }
                break;
            case "export_folder_tree":
                app_path = FileUtils.getExportStorage(context);
                if (app_path.isEmpty()) {
                    // The export folder uses one fixed preference key for every package.
                    app_path = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_export_folder", "");
                }
                break;
        }
        return app_path;
    }

    /**
     * resultCode overload without message_id; message_icon, when not null, replaces the default
     * icon.
     */
    public static boolean setAppFoldersDialog(Activity activity, String pref_key, String message, Integer title_icon,
                                              Integer message_icon, int resultCode,
                                              OnFolderSelectListener on_folder_select_listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (FileUtils.isNewApiRequired()) {
            String new_folder_uri = prefs.getString(pref_key, "");
            DocumentFile check_folder = null;
            if (new_folder_uri.length() != 0) {
                check_folder = DocumentFile.fromTreeUri(activity, Uri.parse(new_folder_uri));
            }
            boolean storage_exists = false;
            if (check_folder != null && check_folder.exists() && check_folder.canWrite() && check_folder.canWrite()) {
                storage_exists = true;
            }
            if (!storage_exists) {
                MaterialAlertDialogBuilder words_dialog = new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.warning)
                        .setIcon(R.drawable.ic_warning_dialog_material)
                        .setMessage(message)
                        .setPositiveButton(R.string.set_button, (d, w) -> {
                            String initial_folder_uri = getAppPAth(activity, pref_key);
                            Logger.d(Tag, "App folder = " + initial_folder_uri, false);
                            Logger.d(Tag, "App folder = " + getInitUri(activity, initial_folder_uri), false);
                            if (FileUtils.isNewApiRequired()) {
                                if (initial_folder_uri.length() == 0) {
                                    FileUtils.openStorageFolder(activity, resultCode);
                                } else {
                                    FileUtils.openStorageFolder(activity, getInitUri(activity, initial_folder_uri), resultCode);
                                }
                            }
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onPositivButtonClick();
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onNegativeButtonClick();
                            }
                        })
                        .setOnCancelListener(dialog -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onCancelDialog();
                            }
                        });
                if (message_icon != null) {
                    words_dialog.setIcon(message_icon);
                }
                words_dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * resultCode overload in which title_icon, when not null, replaces the default icon.
     */
    public static boolean setAppFoldersDialog(Activity activity, String pref_key, String message,
                                              Integer title_icon, int resultCode,
                                              OnFolderSelectListener on_folder_select_listener) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (FileUtils.isNewApiRequired()) {
            String new_folder_uri = prefs.getString(pref_key, "");
            DocumentFile check_folder = null;
            if (new_folder_uri.length() != 0) {
                check_folder = DocumentFile.fromTreeUri(activity, Uri.parse(new_folder_uri));
            }
            boolean storage_exists = false;
            if (check_folder != null && check_folder.exists() && check_folder.canWrite() && check_folder.canWrite()) {
                storage_exists = true;
            }
            if (!storage_exists) {
                MaterialAlertDialogBuilder words_dialog = new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.warning)
                        .setIcon(R.drawable.ic_warning_dialog_material)
                        .setMessage(message)
                        .setPositiveButton(R.string.set_button, (d, w) -> {
                            String initial_folder_uri = getAppPAth(activity, pref_key);
                            Logger.d(Tag, "App folder = " + initial_folder_uri, false);
                            Logger.d(Tag, "App folder = " + getInitUri(activity, initial_folder_uri), false);
                            if (FileUtils.isNewApiRequired()) {
                                if (initial_folder_uri.length() == 0) {
                                    FileUtils.openStorageFolder(activity, resultCode);
                                } else {
                                    FileUtils.openStorageFolder(activity, getInitUri(activity, initial_folder_uri), resultCode);
                                }
                            }
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onPositivButtonClick();
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onNegativeButtonClick();
                            }
                        })
                        .setOnCancelListener(dialog -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onCancelDialog();
                            }
                        });
                if (title_icon != null) {
                    words_dialog.setIcon(title_icon);
                }
                words_dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Fragment version: the context comes from requireContext, which throws if the fragment is not
     * attached. The picker is started through FileUtils with the fragment rather than an activity.
     */
    public static boolean setAppFoldersDialog(Fragment fragment, String pref_key, String message, int message_id,
                                              Integer title_icon, Integer message_icon, int resultCode,
                                              OnFolderSelectListener on_folder_select_listener) {
        Context context = fragment.requireContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (FileUtils.isNewApiRequired()) {
            String new_folder_uri = prefs.getString(pref_key, "");
            DocumentFile check_folder = null;
            if (new_folder_uri.length() != 0) {
                check_folder = DocumentFile.fromTreeUri(context, Uri.parse(new_folder_uri));
            }
            boolean storage_exists = false;
            if (check_folder != null && check_folder.exists() && check_folder.canWrite() && check_folder.canWrite()) {
                storage_exists = true;
            }
            if (!storage_exists) {
                MaterialAlertDialogBuilder words_dialog = new MaterialAlertDialogBuilder(context)
                        .setTitle(R.string.warning)
                        .setIcon(R.drawable.ic_warning_dialog_material)
                        .setMessage(message)
                        .setPositiveButton(R.string.set_button, (d, w) -> {
                            // The context captured when the dialog was built is reused in the
                            // click handler, not fetched again from the fragment.
                            String initial_folder_uri = getAppPAth(context, pref_key);
                            Logger.d(Tag, "App folder = " + initial_folder_uri, false);
                            Logger.d(Tag, "App folder = " + getInitUri(context, initial_folder_uri), false);
                            if (FileUtils.isNewApiRequired()) {
                                if (initial_folder_uri.length() == 0) {
                                    FileUtils.openStorageFolder(fragment, resultCode);
                                } else {
                                    FileUtils.openStorageFolder(fragment, getInitUri(context, initial_folder_uri), resultCode);
                                }
                            }
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onPositivButtonClick();
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onNegativeButtonClick();
                            }
                        })
                        .setOnCancelListener(dialog -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onCancelDialog();
                            }
                        });
                if (message_icon != null) {
                    words_dialog.setIcon(message_icon);
                }
                words_dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Consent-style Fragment variant with a Spanned message. It has a single positive button
     * labelled i_agree_button and no negative button, so the dialog can be left without agreeing
     * only by cancelling it.
     */
    public static boolean setAppFolderDialog(Fragment fragment, String pref_key, Spanned message, int message_id,
                                               Integer title_icon, Integer message_icon, int resultCode,
                                               OnFolderSelectListener on_folder_select_listener) {
        Context context = fragment.requireContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (FileUtils.isNewApiRequired()) {
            String new_folder_uri = prefs.getString(pref_key, "");
            DocumentFile check_folder = null;
            if (new_folder_uri.length() != 0) {
                check_folder = DocumentFile.fromTreeUri(context, Uri.parse(new_folder_uri));
            }
            boolean storage_exists = false;
            if (check_folder != null && check_folder.exists() && check_folder.canWrite() && check_folder.canWrite()) {
                storage_exists = true;
            }
            if (!storage_exists) {
                MaterialAlertDialogBuilder words_dialog = new MaterialAlertDialogBuilder(context)
                        .setTitle(R.string.warning)
                        .setIcon(R.drawable.ic_warning_dialog_material)
                        .setMessage(message)
                        .setPositiveButton(R.string.i_agree_button, (d, w) -> {
                            String initial_folder_uri = getAppPAth(context, pref_key);
                            Logger.d(Tag, "App folder = " + initial_folder_uri, false);
                            Logger.d(Tag, "App folder = " + getInitUri(context, initial_folder_uri), false);
                            if (FileUtils.isNewApiRequired()) {
                                if (initial_folder_uri.length() == 0) {
                                    FileUtils.openStorageFolder(fragment, resultCode);
                                } else {
                                    FileUtils.openStorageFolder(fragment, getInitUri(context, initial_folder_uri), resultCode);
                                }
                            }
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onPositivButtonClick();
                            }
                        })
                        .setOnCancelListener(dialog -> {
                            if (on_folder_select_listener != null) {
                                on_folder_select_listener.onCancelDialog();
                            }
                        });
                if (message_icon != null) {
                    words_dialog.setIcon(message_icon);
                }
                // Any exception from show is printed and swallowed, and the method still returns
                // true.
                try {
                    words_dialog.show();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

// Note info dialog
    public static BottomSheetDialog showNoteMessageDialog(Activity activity, NoteInfo info) {
        // Returns null and shows nothing for a null note, a null activity, or an activity that is
        // finishing, since a window cannot be attached to a finishing activity.
        if(info == null || activity == null || activity.isFinishing()) return null;
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.note_alert_dilaog_layout);
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        // Skipping the collapsed state and starting expanded makes the sheet open fully and close
        // straight to hidden when dragged down.
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        String type = "";
        ImageView ico = dialog.findViewById(R.id.icon);
        TextView content = dialog.findViewById(R.id.text);
        TextView _title = dialog.findViewById(R.id.title);
        Button close = dialog.findViewById(R.id.close_button);
        // The close button is the only way out for ban notes, which turn off cancelling below.
        close.setOnClickListener(view -> dialog.dismiss());
           // The note type picks a heading and an icon. Message and ads notes get only an icon,
           // leaving type empty so the heading is hidden, and an unknown type gets neither.
           switch (info.getType()) {
               case NoteInfo.TYPE_ERROR:
                   type = activity.getString(R.string.error_message_title);
                   ico.setImageResource(R.drawable.ic_note_error);
                   break;
               case NoteInfo.TYPE_ALERT:
                   type = activity.getString(R.string.warning_title);
                   ico.setImageResource(R.drawable.ic_note_alert);
                   break;
               case NoteInfo.TYPE_NOTIFY:
                   type = activity.getString(R.string.notification_title);
                   ico.setImageResource(R.drawable.ic_note_notify);
                   break;
               case NoteInfo.TYPE_MESSAGE:
                   ico.setImageResource(R.drawable.ic_note_mail);
                   break;
               case NoteInfo.TYPE_ADS:
                   ico.setImageResource(R.drawable.ic_note_ads);
                   break;
               case NoteInfo.TYPE_BAN:
                   type = activity.getString(R.string.ban_title);
                   ico.setImageResource(R.drawable.ic_note_error);
                   // Ban notes cannot be dismissed by the back action or a tap outside the sheet.
                   dialog.setCancelable(false);
                   break;
               default:
                   break;
           }
        // Each backslash-apostrophe pair in the note text is turned into a double quote before the
        // text is parsed as HTML.
        String note_text = info.getText().replace("\\'", "\"");
           if (!type.isEmpty()) {
               _title.setText(type);
           } else {
               _title.setVisibility(View.GONE);
           }
           // The single-argument fromHtml is deprecated from API 24 but still parses in legacy
           // mode. LinkMovementMethod makes the links in the text respond to taps.
           content.setText(Html.fromHtml(note_text));
           content.setMovementMethod(new LinkMovementMethod());
           dialog.show();
        return dialog;
    }

// Overlay permission
    public static void checkOverlayPermission(Context context, ActivityResultLauncher<Intent> launcher){
        // On API 23+, when the app may not draw over other apps, it asks the user and on
        // confirmation opens the overlay settings page for this package, through launcher when
        // given or startActivity otherwise. Cancel just closes the dialog. Nothing happens when
        // the permission is already held or below API 23.
        if ((Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(context))) {
            new MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.system_dialog_message)
                    .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:"+context.getPackageName()));
                        if(launcher!=null){
                            launcher.launch(myIntent);
                        }else {
                            context.startActivity(myIntent);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }
}
