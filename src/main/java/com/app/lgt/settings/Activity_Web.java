/*
 * Loads the page named by the launching intent's data URI into a WebView and turns taps on links
 * ending in ".map" into DownloadManager downloads. The target folder comes from the "map_folder"
 * extra. When that folder is empty, a folder picker is launched, and its result leads into
 * downloadMap. Each enqueued download id is appended to the comma-separated "download_ids"
 * preference, and a confirmation dialog appears when a map of the same name already exists in the
 * folder. A static pair of methods registers and unregisters a receiver that confirms cancellation
 * of broadcast download ids, and download_process_finish reports the final status in a dialog.
 */
package com.app.lgt.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.filemanager.FileActivity;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.downloadfile.DownloadTaskComplete;
import com.lib.logger.Logger;
import com.lib.logger.R;

import java.io.File;

public class Activity_Web extends AppCompatActivity implements DownloadTaskComplete {
    private static final String Tag = "LGT_Activity_Web";

    private WebView webView;
    /**
     * Set by Callback to the last tapped map link. downloadMap and get_file_name both read it, so
     * it must be set before either runs.
     */
    private String content_url;
    private BroadcastReceiver downloadReceiver;

    /**
     * The folder for maps. An empty value means no folder has been chosen yet, and the next map
     * tap then opens the folder picker.
     */
    private String map_path;

    private static final int APP_FOLDER_REQUEST = 2001;
    /**
     * The request code passed to FileActivity and matched in onActivityResult.
     */
    private static final int CHOOSE_FOLDER_REQUEST = 2002;

    private Toolbar toolbar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The locale is reapplied after a configuration change so that strings loaded afterwards
        // keep the chosen language.
        Commons.initLocale(this);
    }

    protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);

        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Commons.initLocale(this);

        this.setTitle(this.getString(R.string.app_name));

        setContentView(com.app.LiveGPSTracker.R.layout.web);
        toolbar = (Toolbar)findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The intent must carry a data URI, because it is loaded at the end of onCreate without a
        // null check.
        Uri data = this.getIntent().getData();

        Bundle extras = null;

        try {
            extras = getIntent().getExtras();
        }
        catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        // With no extras, extras is null, the NullPointerException is caught and map_path becomes
        // empty, so the first map tap asks for a folder.
        try {
            map_path = extras.getString("map_folder");
        }
        catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
            map_path = "";
        }

        webView = (WebView) findViewById(com.app.LiveGPSTracker.R.id.web_view);
        // Callback keeps navigation inside this WebView and intercepts map links.
        WebViewClient webViewClient = new Callback();
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(data.toString());

    }

    /**
     * Requires content_url to be set. The download is always written to the public Downloads
     * directory under the link's file name, while the existence check below looks in map_path.
     */
    private void downloadMap(){
        try {
            final DownloadManager.Request reqMap = new DownloadManager.Request(Uri.parse(content_url));

            reqMap.setDescription(get_file_name());
            reqMap.setTitle(this.getString(com.app.LiveGPSTracker.R.string.map_download_cation));
            reqMap.allowScanningByMediaScanner();
            // 0 is VISIBILITY_VISIBLE, so the system notification is shown while the download
            // runs.
            reqMap.setNotificationVisibility(0);

            reqMap.setDestinationUri(Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + get_file_name()));
            final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if(new File(map_path + "/" + get_file_name()).exists()) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(com.app.LiveGPSTracker.R.layout.dlg_two_buttons, null, false);
                final Dialog dlgdisclaimer = new Dialog(this, android.R.style.Theme_Panel);
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Panel));

                Rect displayRectangle = new Rect();

                dlgdisclaimer.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                dlgdisclaimer.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                dlgdisclaimer.setContentView(layout);
                dlgdisclaimer.setCancelable(true);
                dlgdisclaimer.setCanceledOnTouchOutside(false);

                // The size follows the visible frame width. A 1080-pixel portrait frame gives a
                // 972 by 972 dialog, and landscape takes 70% by 50% of the width; any other
                // orientation keeps the default size.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                    dlgdisclaimer.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int)(displayRectangle.width() * 0.5f));
                }
                else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dlgdisclaimer.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int)(displayRectangle.width() * 0.9f));
                }

                Button cancel_btn_dlg = (Button)dlgdisclaimer.findViewById(com.app.LiveGPSTracker.R.id.cancel_btn_dlg);


                Button apply_btn_dlg = (Button)dlgdisclaimer.findViewById(com.app.LiveGPSTracker.R.id.apply_btn_dlg);
                apply_btn_dlg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming deletes the old map first and then enqueues the same request
                        // as the path without a conflict below.
                        File map = new File(map_path + "/" + get_file_name());
                        map.delete();

                        long download_id = downloadManager.enqueue(reqMap);

                        // Ids are kept as one comma-separated string: an empty value becomes "17",
                        // and "17" then becomes "17,18" for the next id.
                        String ids = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("download_ids", "");
                        if(ids.equals(""))
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", String.valueOf(download_id)).commit();
                        else
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", ids + "," + String.valueOf(download_id)).commit();

                        CustomTools.ShowToast(getApplicationContext(), getString(com.app.LiveGPSTracker.R.string.map_begin_load));

                        dlgdisclaimer.dismiss();

                    }
                });

                cancel_btn_dlg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlgdisclaimer.dismiss();
                    }
                });

                dlgdisclaimer.setTitle(this.getString(com.app.LiveGPSTracker.R.string.map_loaded_title));
                TextView dialog_text = (TextView)dlgdisclaimer.findViewById(com.app.LiveGPSTracker.R.id.caption_text);
                dialog_text.setText(this.getString(com.app.LiveGPSTracker.R.string.map_loaded_exist));
                dlgdisclaimer.show();
            }
            else {
                // When no file exists, the request is enqueued at once, with the same id
                // bookkeeping and toast.
                long download_id = downloadManager.enqueue(reqMap);

                String ids = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("download_ids", "");
                if(ids.equals(""))
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", String.valueOf(download_id)).commit();
                else
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("download_ids", ids + "," + String.valueOf(download_id)).commit();

                CustomTools.ShowToast(getApplicationContext(), getString(com.app.LiveGPSTracker.R.string.map_begin_load));
            }
        }
        catch (SecurityException ex) {
            // A SecurityException raised while preparing or enqueuing the download is shown to the
            // user as a folder error rather than ending the activity.
            CustomTools.ShowToast(getApplicationContext(), getString(com.app.LiveGPSTracker.R.string.map_folder_error));
        }
    }

    /**
     * Decides every navigation itself. Returning true tells the WebView not to load the URL on its
     * own.
     */
    private class Callback extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A map link is recognised by its suffix alone. Its URL is stored so that downloadMap
            // and get_file_name can read it.
            if(url.endsWith(".map")){
                content_url = url;

                // With no folder chosen, the picker opens in Downloads, and the download resumes
                // from onActivityResult.
                if(map_path.equals(""))
                    FileActivity.start(Activity_Web.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), CHOOSE_FOLDER_REQUEST, false);
                else
                    downloadMap();
            }
            else{
                // Other links are loaded into the same view, so navigation stays in this activity.
                view.loadUrl(url);
            }

            return true;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks return early and leave map_path as it was.
        if(resultCode != RESULT_OK)
            return;

        if (requestCode == CHOOSE_FOLDER_REQUEST) {

            // If the result carries no extras, the exception is swallowed and downloadMap runs
            // with the previous map_path.
            try {
                Bundle extras = data.getExtras();
                map_path = extras.getString("folder");
            }
            catch(Exception ex) {

            }
            downloadMap();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the activity only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else
            super.onBackPressed();
    }

    @Override
	protected void onResume() {
		super.onResume();
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is in the foreground.
        downloadReceiver = registerDownloadReceivr(Activity_Web.this);

        toolbar.setTitle(com.app.LiveGPSTracker.R.string.pref_mapsforge_download_title);
	}

	public void onPause() {
		super.onPause();

        if(downloadReceiver != null)
            unregisterDownloadReceiver(this, downloadReceiver);
	}

    @Override
    public void download_process_finish(int result_status) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(com.app.LiveGPSTracker.R.layout.custom_alert, null, false);

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        final Dialog custom_alert = new Dialog(this, android.R.style.Theme_Panel);
        custom_alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        custom_alert.setContentView(layout);
        // The dialog takes 80% of the visible window width, and its height wraps the content.
        custom_alert.getWindow().setLayout((int) (displayRectangle.width() * 0.8f), android.app.ActionBar.LayoutParams.WRAP_CONTENT);
        custom_alert.setCancelable(false);
        custom_alert.setCanceledOnTouchOutside(false);

        TextView mes= (TextView)layout.findViewById(com.app.LiveGPSTracker.R.id.Alert_Message);

        if(result_status == 1)
            mes.setText(getString(com.app.LiveGPSTracker.R.string.map_download_success, get_file_name(), map_path));
        else if(result_status == 2) {
            mes.setText(getString(com.app.LiveGPSTracker.R.string.map_download_dropped));
            File map = new File(map_path + "/" + get_file_name());
            if(map.exists())
                map.delete();
        }


        TextView btn_yes = (TextView)layout.findViewById(com.app.LiveGPSTracker.R.id.Alert_Yes);
        btn_yes.setText(getString(com.app.LiveGPSTracker.R.string.ok));
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.weight = 2.2f;
        lParams.gravity = Gravity.CENTER;
        btn_yes.setLayoutParams(lParams);
        btn_yes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                custom_alert.dismiss();
            }
        });

        TextView btn_no = (TextView)layout.findViewById(com.app.LiveGPSTracker.R.id.Alert_No);
        // Only one button is needed, so the negative one is hidden.
        btn_no.setVisibility(View.GONE);


        custom_alert.show();

        // Once the download has ended, keep-screen-on is cleared on this activity's window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns the text after the last slash of content_url, so "maps/region/area.map" gives
     * "area.map". With no slash, lastIndexOf returns -1 and the whole URL is returned.
     */
    private String get_file_name(){
        String res = "";
        try{
            int pos = content_url.lastIndexOf("/");
            res = content_url.substring(pos+1);
        }
        catch(IndexOutOfBoundsException e){
            Logger.e(Tag, "", e, true);
        }

        return res;
    }

    /**
     * Static so that other activities can reuse it. The receiver handles the
     * "com.app.lgt.canceldownload" action: when a "dm_ids" long array is present, it asks for
     * confirmation, and OK removes each id from DownloadManager while Cancel does nothing. A
     * broadcast without the array is ignored.
     */
    public static BroadcastReceiver registerDownloadReceivr(final Activity activity){
        BroadcastReceiver result = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.app.lgt.canceldownload")){
                    final long[] downloadId = intent.getLongArrayExtra("dm_ids");
                    if(downloadId != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Panel));
                        builder.setTitle(activity.getString(com.app.LiveGPSTracker.R.string.map_loaded_title));
                        builder.setMessage(activity.getString(com.app.LiveGPSTracker.R.string.map_cancel_load));
                        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                                for(long id : downloadId)
                                    downloadManager.remove(id);
                            }
                        });

                        builder.setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }

                        });
                        builder.show();
                    }
                }
            }
        };

        try {
            Logger.v("", "register download receiver", false);
            // Registration happens only below API 24. On newer versions the receiver is returned
            // unregistered, and unregisterDownloadReceiver skips its call under the same check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                activity.registerReceiver(result, new IntentFilter("com.app.lgt.canceldownload"));
            }
        }
        catch (RuntimeException ex) {
            // A RuntimeException from registering is logged, and the receiver is still returned.
            Logger.v("", "register download receiver exception", false);
        }

        return result;
    }

    /**
     * Uses the same version check as registration. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, which the catch logs and absorbs.
     */
    public static void unregisterDownloadReceiver(Activity activity, BroadcastReceiver receiver){
        try {
            Logger.v("", "register download receiver", false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                activity.unregisterReceiver(receiver);
            }
        }
        catch (RuntimeException ex) {
            Logger.v("", "register download receiver exception", false);
            return;
        }

    }

}
