/*
 * Shows an update prompt as a transparent panel dialog configured from intent extras: message
 * text, number of buttons, package id, download URL and folder, and a light or dark theme. The
 * user can close it, open the store page, or download the APK in the app through
 * DownloadFileThread, which reports back through download_process_finish. Closing through the
 * button or a dialog key event can record the next check time, then cancels the update
 * notification and finishes the activity. A successful download launches the installer, and a
 * failed one deletes the file.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lib.downloadfile.DownloadFileThread;
import com.lib.downloadfile.DownloadParam;
import com.lib.downloadfile.DownloadTaskComplete;
import com.lib.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Ask_Dlg extends Activity implements DownloadTaskComplete
{
    private static final String Tag = "ChangesDlg";

    private Dialog dlg = null;
    /**
     * Holds the single entry built in onCreate; download_process_finish reads index 0 for the URL
     * and the folder.
     */
    private ArrayList<DownloadParam> apk_url;
    private String package_name = "";
    private long file_size = 0;
    /**
     * When true, closing through close_window stores a next-check time one week ahead.
     */
    private boolean save_timestamp_onclose = false;

    private SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;

    @Override
    protected void attachBaseContext(Context newBase) 
    {
        super.attachBaseContext(ContextUtils.setLocale(newBase));
    }

    @Override
    public void onCreate( Bundle bn)
    {
        super.onCreate(bn);

        // pref_language is stored as a string index: 1 is en, 2 ru, 3 es and 4 et. Any other
        // positive number falls back to en, 0 or less keeps the current locale, and non-numeric
        // text is ignored.
        if(PreferenceManager.getDefaultSharedPreferences(Ask_Dlg.this).contains("pref_language"))
        {
            try{
                int i = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(Ask_Dlg.this).getString("pref_language", "1"));
                if(i>0)
                {
                    String lang = "en";
                    switch (i)
                    {
                        case 1:
                            lang = "en";
                            break;
                        case 2:
                            lang = "ru";
                            break;
                        case 3:
                            lang = "es";
                            break;
                        case 4:
                            lang = "et";
                            break;
                    }
                    Locale locale = new Locale(lang);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    // Rewrites the resources' configuration, so strings and layouts loaded below
                    // use the chosen language.
                    Ask_Dlg.this.getResources().updateConfiguration(config, Ask_Dlg.this.getResources().getDisplayMetrics());
                }
            }catch (NumberFormatException n_e){}
        }

        String dlg_msg = "";
        int btn_count = 1;
        int color_theme = 0;

        // If the extras bundle is missing, every read below throws a NullPointerException, which
        // is logged, and each value keeps its default: empty message, one button, dark layout. If
        // the bundle exists but a key is absent, Bundle returns 0, false or null instead, so
        // btn_count becomes 0 and all buttons stay visible.
        Bundle extra = null;
        try{ extra = this.getIntent().getExtras(); }
        catch (NullPointerException e){Logger.e(Tag,"",e,false);}
        try{dlg_msg = extra.getString("dlg_message");} catch(NullPointerException e){Logger.e(Tag,"",e,false);}
        try{btn_count = extra.getInt("btn_count");} catch(NullPointerException e){Logger.e(Tag,"",e,false);}
        try{package_name = extra.getString("package_name");} catch(NullPointerException e){Logger.e(Tag,"",e,false);}

        String path = "";
        
        try{path = extra.getString("app_folder");} catch(NullPointerException e){Logger.e(Tag,"",e,false);}
        String apk_path =""; 
        
        try{apk_path = extra.getString("apk_url");} catch(NullPointerException e){Logger.e(Tag,"",e,false);}
        try{file_size = extra.getLong("file_size");} catch(NullPointerException e){Logger.e(Tag,"",e,false);}
        
        try{save_timestamp_onclose = extra.getBoolean("save_timestamp");} catch(NullPointerException e){Logger.e(Tag,"",e,false);}
        try{color_theme = extra.getInt("color_theme");} catch(NullPointerException e){Logger.e(Tag,"",e,false);} catch (NumberFormatException n_e){Logger.e(Tag,"",n_e,false);}

        // The download list holds one element, which points apk_url at app_folder.
        DownloadParam apk = new DownloadParam();
        apk.set_url(apk_path);
        apk.set_folder(path);
        apk_url = new ArrayList<DownloadParam>();
        apk_url.add(apk);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        int layout_id = R.layout.ask_dlg;
        // color_theme 1 selects the white layout; any other value keeps the default one.
        if(color_theme == 1) layout_id = R.layout.ask_dlg_white;
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(layout_id, null, false);
        Rect display_rect = new Rect();
        Window window = this.getWindow();
        // Visible frame of this activity's window; both dialog dimensions are derived from its
        // width.
        window.getDecorView().getWindowVisibleDisplayFrame(display_rect);
        dlg = new Dialog(this,android.R.style.Theme_Panel);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(layout);
        int orientation = getResources().getConfiguration().orientation;
        Logger.i(Tag,String.valueOf(orientation),false);
        // Orientation 2 is landscape and 1 is portrait. For example, a 1000 px wide frame gives
        // 700 by 500 in landscape and 900 by 900 in portrait. Any other value keeps the dialog's
        // default size.
        if(orientation == 2)
        {
            Logger.i(Tag,"landscape",false);
            dlg.getWindow().setLayout((int)(display_rect.width()*0.7f),(int)(display_rect.width()*0.5f));
        }
        else if(orientation == 1)
        {
            dlg.getWindow().setLayout((int)(display_rect.width()*0.9f),(int)(display_rect.width()*0.9f));
            Logger.i(Tag,"portrait",false);
        }

        TextView text_msg = (TextView) dlg.findViewById(R.id.dlg_text);
        text_msg.setText(dlg_msg);

        Button btn_close = (Button) dlg.findViewById(R.id.close_dlg);
        btn_close.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
               close_window();
            }
        });
        View div_1 = dlg.findViewById(R.id.view_devider1);
        View div_2 = dlg.findViewById(R.id.view_devider2);

        Button btn_play_update = (Button) dlg.findViewById(R.id.update_from_play);
        Button btn_self_download = (Button) dlg.findViewById(R.id.update_from_apk);

        // btn_count 1 hides both update buttons and both dividers, leaving only close. A count of
        // 2 hides just the store button and its divider, and any other value shows all three.
        // Visibility 4 is View.INVISIBLE, so hidden views still take up their space.
        if(btn_count == 1)
        {
            btn_play_update.setVisibility(4);
            btn_self_download.setVisibility(4);
            div_1.setVisibility(4);
            div_2.setVisibility(4);
        }
        else if(btn_count == 2)
        {
            btn_play_update.setVisibility(4);
            div_1.setVisibility(4);
        }



        btn_play_update.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
                // Opens the store listing through the market URI scheme for the package named in
                // the extras.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + package_name));
                startActivity(goToMarket);
            }
        });


        btn_self_download.setOnClickListener(v -> {
            // Each tap starts a new download thread. This activity is passed as the delegate, so
            // download_process_finish runs when the thread reports a result.
            DownloadFileThread down = new DownloadFileThread(Ask_Dlg.this, apk_url, getString(R.string.progress_caption), Ask_Dlg.this, true, 2);
            down.delegate = Ask_Dlg.this;
            down.start();
        });

        // Fires for every key event on the dialog, not only back, and closes the activity.
        // Returning false still lets the dialog handle the event.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                close_window();
                return false;
            }
        });
        
        if(color_theme ==1)
        {
            div_1.setBackgroundColor(Color.rgb(150,150,150));
            div_2.setBackgroundColor(Color.rgb(150,150,150));
            text_msg.setTextColor(Color.BLACK);
            btn_close.setTextColor(Color.BLACK);
            btn_play_update.setTextColor(Color.BLACK);
            btn_self_download.setTextColor(Color.BLACK);
        }
        // Taps outside the panel do not dismiss it, so the dialog ends through its buttons or a
        // key.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    private void save_timestamp()
    {
        if(save_timestamp_onclose) // save the next date for the update check, seven days ahead
        {
            // 604800000 ms is 7 × 24 × 3600 × 1000, one week. The stored value is in epoch
            // milliseconds; the formatted date is only logged.
            Date date = new Date(System.currentTimeMillis()+604800000L);
            SimpleDateFormat viewDateFormatter = new SimpleDateFormat("dd.MM.yyyy");
            String str_last_date = viewDateFormatter.format(date.getTime());
            Logger.i(Tag,"next update check: "+str_last_date,true);
            settings_editor.putLong("update_timestamp", date.getTime());
            // commit writes synchronously, so the timestamp is stored before the activity
            // finishes.
            settings_editor.commit();
        }
    }

    /**
     * Common exit path for the close button and dialog key events: it saves the timestamp first,
     * then cancels the update notification, dismisses the dialog and ends the activity.
     */
    private void close_window()
    {
        save_timestamp();
        ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Constants.NOTIFICATION_FOR_UPDATE);

        if(dlg !=null) dlg.dismiss();
        this.finish();
    }


    @Override
    protected void onSaveInstanceState(Bundle bn)
    {
        super.onSaveInstanceState(bn);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bn)
    {
        super.onRestoreInstanceState(bn);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event)
    {
        Logger.v(Tag,"onKeyDown",false);
        switch (keyCode)
        {
            // Back received by the activity itself dismisses and finishes without saving the
            // timestamp or cancelling the notification.
            case KeyEvent.KEYCODE_BACK: {
                if(dlg!=null)dlg.dismiss();
                this.finish();
                break;
            }
            default:
                break;
        }
        Logger.v(Tag,"return super.onKeyDown(keyCode, event)",false);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void download_process_finish(int result_status)
    {
        // The file name is the text after the last slash of the URL, so a URL ending in
        // /dir/app.apk gives app.apk. A URL without a slash gives the whole string, and a null URL
        // leaves the name empty.
        DownloadParam down = apk_url.get(0);
        String filename = "";
        try{
            int name_pos = down.get_url().lastIndexOf("/");
            filename = down.get_url().substring(name_pos+1);
        }
        catch (IndexOutOfBoundsException e){ Logger.e(Tag,"",e,true);}
        catch (NullPointerException e){ Logger.e(Tag,"",e,true);}

        if(result_status == 1) // if download was successful then call installer
        {
            File file = new File(down.get_folder()+"/"+filename);
            try{
                // From API 24, file URIs cannot be handed to other apps, so the APK is shared
                // through a FileProvider content URI with read permission granted. The authority
                // must match a provider declared as the package name plus .fileprovider.
                if(Build.VERSION.SDK_INT>=24){
                    Uri apkUri = FileProvider.getUriForFile(this, this.getPackageName() +".fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(apkUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                else{
                    // On older versions the file URI is opened directly with the package-archive
                    // MIME type.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            catch(Exception e){ e.printStackTrace(); }
        }
        else if(result_status == 2)
        {
            // Status 2 removes the file at the same folder and name; any status other than 1 or 2
            // leaves the file in place.
            File source_file = new File(down.get_folder()+"/"+filename);  // main apk
            if(source_file.exists()) source_file.delete();      // delete only on fail
        }
    }
}
