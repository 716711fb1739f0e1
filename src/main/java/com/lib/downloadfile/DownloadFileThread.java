/*
 * Downloads a list of URLs one after another into folders on device storage, on a background
 * thread, and can show a progress dialog with a cancel button. The constructor builds and shows
 * that dialog on the calling thread. run() then walks the DownloadParam list. For each item it
 * opens an output target, either through a Storage Access Framework tree saved in preferences or
 * through plain files, and streams the response into it. A cancel flag is shared between the
 * dialog's click listener and the worker loop. When the loop ends, the dialog is dismissed and the
 * delegate gets one status code, both on the activity's UI thread.
 */
package com.lib.downloadfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.lib.customtools.FileUtils;
import com.lib.customtools.R;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadFileThread extends Thread {

    /**
     * Set this before start(). It is called only when activity is non-null, with one of the
     * DOWNLOAD_STATUS values.
     */
    public DownloadTaskComplete delegate = null;
    private final Context context;
    private final ArrayList<DownloadParam> urls;
    private final Activity activity;
    private final String progress_caption;
    private final boolean is_progress;
    /**
     * Only compared against FILE_REWRITE. Any other value reuses an existing document in the
     * document-tree branch.
     */
    private final int do_if_exist;

    private ProgressDialog progressDialog = null;
    private TextView custom_message;
    private ProgressBar custom_progress;
    /**
     * Set by the cancel label's click handler on the UI thread and polled by run() before each URL
     * and after each read, so a cancel takes effect at the next check, not at once.
     */
    private boolean is_cancel_task;
    private static final String Tag = "DownloadFileThread";

    private final int FILE_IGNORE = 1;
    private final int FILE_REWRITE = 2;

    /**
     * Codes handed to the delegate. run() yields OK unless a download failed or the task was
     * cancelled.
     */
    private final int DOWNLOAD_STATUS_OK = 1;
    private final int DOWNLOAD_STATUS_PART = 2;
    private final int DOWNLOAD_STATUS_INTERRUPT = 3;
    private final int DOWNLOAD_STATUS_FAIL = 4;

    public DownloadFileThread(Context pContext, ArrayList<DownloadParam> pUrl, String pCaption, Activity pActivity, boolean pIsProgress, int pDoIfExist) {
        this.context = pContext;
        this.urls = pUrl;
        this.activity = pActivity;
        this.progress_caption = pCaption;
        this.is_progress = pIsProgress;
        this.do_if_exist = pDoIfExist;

        Logger.v(Tag,"PreExecute start. Time = " + System.currentTimeMillis(),false);

        // Without a progress dialog the custom views stay null, and run() never touches them
        // because every UI update is guarded by is_progress.
        if (pIsProgress) {
            is_cancel_task = false;
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View ll = inflater.inflate(R.layout.custom_progress, null, false);

            Rect displayRectangle = new Rect();
            Window window = this.activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            custom_message = ll.findViewById(R.id.custom_message);
            TextView custom_caption = ll.findViewById(R.id.custom_caption);
            custom_caption.setText(pCaption);

            custom_progress = ll.findViewById(R.id.custom_progress);
            custom_progress.setIndeterminate(false);
            custom_progress.setMax(100);
            custom_progress.setProgress(0);

            TextView interrupt = ll.findViewById(R.id.progress_cancel);
            // Only flips the flag and greys the label. The dialog stays up until run() finishes
            // and dismisses it.
            interrupt.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 interrupt.setTextColor(Color.GRAY);
                                                 is_cancel_task = true;
                                             }
                                         });

            // The panel theme with a transparent window background lets the inflated layout supply
            // the whole look. setContentView comes after show(), so the dialog's own layout, set
            // when it is created, is replaced.
            progressDialog = new ProgressDialog(this.context, android.R.style.Theme_Panel);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The back button cannot dismiss the dialog, so the cancel label is the only way to
            // stop the task.
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(ll);
            // The dialog is 90% of the visible window frame wide, so a frame 1080 pixels wide
            // gives a dialog 972 pixels wide.
            progressDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void run() {
        super.run();

        Logger.v(Tag, "doInBackground start. Time = " + System.currentTimeMillis(), false);

        // Stays 0 while items succeed. A failure sets FAIL, and a later cancel can overwrite that
        // with INTERRUPT, but a later success does not clear it.
        int result_status = 0;
        for (int i = 0; i<urls.size(); i++) {
            // Checked before each item, so a cancel between items skips all remaining ones.
            if (is_cancel_task) {
                result_status = DOWNLOAD_STATUS_INTERRUPT;
                break;
            }
            DownloadParam param = urls.get(i);
            String pUrl = param.get_url();
            String pFolder = param.get_folder();
            String file_name = get_file_name(pUrl);
            try {
                OutputStream file_out = null;

                // When FileUtils reports that the newer storage API is needed, the target is a
                // DocumentFile under the tree URI stored in preferences. Otherwise a java.io.File
                // path is used directly.
                if (FileUtils.isNewApiRequired()) {
                    String sd_card_folder = PreferenceManager.getDefaultSharedPreferences(context).getString("prefs_app_folder", "");
                    String sd_card_folder_tree = PreferenceManager.getDefaultSharedPreferences(context).getString("app_folder_tree", "");

                    // Strips the stored app folder from the requested folder, so only the part
                    // below the tree root is walked. For a folder equal to that prefix plus
                    // "/maps/osm", the split gives "", "maps" and "osm", and the empty piece is
                    // skipped.
                    String relative_folder = pFolder.replace(sd_card_folder, "");
                    DocumentFile load_folder_document_file = null;
                    if (!sd_card_folder_tree.isEmpty()) {
                        load_folder_document_file = DocumentFile.fromTreeUri(context, Uri.parse(sd_card_folder_tree));
                        if (!relative_folder.isEmpty()){
                            String[] folder_array = relative_folder.split("/");
                            if (folder_array != null && folder_array.length != 0) {
                                DocumentFile subfolder_file = null;
                                boolean is_first_folder = true;
                                for (String sf : folder_array) {
                                    if (!sf.isEmpty()) {
                                        // The first segment is looked up, or created, directly
                                        // under the tree root.
                                        if (is_first_folder) {
                                            is_first_folder = false;
                                            subfolder_file = load_folder_document_file.findFile(sf);
                                            if (subfolder_file == null)
                                                subfolder_file = load_folder_document_file.createDirectory(sf);
                                        } else {
                                            // Later segments descend only while the current folder
                                            // exists and is writable. Otherwise that segment is
                                            // skipped and the current folder stays as it is.
                                            if (subfolder_file != null && subfolder_file.exists() && subfolder_file.canWrite()) {
                                                if (subfolder_file.findFile(sf) == null)
                                                    subfolder_file = subfolder_file.createDirectory(sf);
                                                else
                                                    subfolder_file = subfolder_file.findFile(sf);
                                            }
                                        }
                                    }
                                }
                                // If the first folder could not be found or created, the file goes
                                // into the tree root.
                                if (subfolder_file != null)
                                    load_folder_document_file = subfolder_file;
                            }
                        }

                    }

                    // A missing folder tree ends in a NullPointerException that is logged below
                    DocumentFile new_file = load_folder_document_file.findFile(file_name);
                    // With FILE_REWRITE an existing document is deleted and created again empty.
                    // With any other mode an existing document is reused as is.
                    if (do_if_exist == FILE_REWRITE) {
                        if (new_file != null && new_file.exists()) {
                            new_file.delete();
                            new_file = load_folder_document_file.createFile("*/*", file_name);
                        }
                    }
                    if (new_file == null)
                        new_file = load_folder_document_file.createFile("*/*", file_name);

                    // If no writable document results, file_out stays null and this URL is skipped
                    // without changing the status.
                    if (new_file != null && new_file.canWrite()) {
                        file_out = context.getContentResolver().openOutputStream(new_file.getUri());
                    }

                } else {
                    // The result of mkdirs is ignored; a folder that could not be made shows up as
                    // an IOException from the FileOutputStream below.
                    File myDir = new File(pFolder);
                    //noinspection ResultOfMethodCallIgnored
                    myDir.mkdirs();

                    File new_file = new File(myDir, file_name);
                    if (do_if_exist == FILE_REWRITE) {
                        if (new_file.exists())
                            //noinspection ResultOfMethodCallIgnored
                            new_file.delete();
                    }
                    // Opened in non-append mode, so an existing file is truncated here even when
                    // FILE_REWRITE is not set.
                    file_out = new FileOutputStream(new_file);
                }


                if (file_out != null) {
                    // The connection is opened only after an output target exists, so an item
                    // whose target cannot be opened never touches the network.
                    URL url = new URL(pUrl);
                    URLConnection conexion = url.openConnection();
                    conexion.connect();
                    // URLConnection returns -1 here when the server sends no length. Both the
                    // total size and the percentage below are derived from this value.
                    long fLength = conexion.getContentLength();

                    InputStream input = conexion.getInputStream();
                    byte data[] = new byte[1024];

                    double mb_current = 0;
                    // Integer division gives whole KiB, which are then divided by 1024 and rounded
                    // up to two decimals. For example, 5,300,000 bytes gives 5175 KiB and 5.06 MB.
                    double roundOffKbToMb = fLength / 1024;
                    BigDecimal bdCombinedKiloByte = new BigDecimal(roundOffKbToMb);
                    final double mb_file_size = bdCombinedKiloByte.divide(new BigDecimal(1024), 2, RoundingMode.CEILING).doubleValue();

                    int count;
                    int mb_total = 0;
                    double kb_current = 0;
                    int count_if = 0;
                    while ((count = input.read(data)) != -1) {

                        // A cancel after a read stops the loop. The bytes written so far stay in
                        // place, and the partial file is kept after the streams close.
                        if (is_cancel_task) {
                            result_status = DOWNLOAD_STATUS_INTERRUPT;
                            break;
                        }

                        file_out.write(data, 0, count);
                        if (is_progress) {
                            mb_total += count;
                            // The MB figure is refreshed on the 11th chunk and then every 10
                            // chunks, so it starts at 0.00 and lags behind the bar. The percentage
                            // is updated on every chunk.
                            if (count_if >= 10) {
                                roundOffKbToMb = (double) mb_total / 1024;
                                bdCombinedKiloByte = new BigDecimal(roundOffKbToMb);
                                mb_current = bdCombinedKiloByte.divide(new BigDecimal(1024), 2, RoundingMode.CEILING).doubleValue();
                                count_if = 0;
                            }
                            count_if++;

                            // Percentage of bytes received: 524,288 of 2,097,152 bytes gives 25.
                            kb_current = (double) mb_total / fLength * 100;
                            final int kb_current_fin = (int) kb_current;
                            final String progress = context.getString(R.string.progress_loaded) + " " + String.format("%.2f", mb_current) + " " + context.getString(R.string.mb) + " " + context.getString(R.string.progress_from) + " " + mb_file_size + " " + context.getString(R.string.mb) + " (" + (int) kb_current + "%)";
                            if (activity != null) {
                                // One UI update is posted for every 1024-byte chunk. The values
                                // are copied into finals because the lambda runs later on the UI
                                // thread.
                                activity.runOnUiThread(() -> {
                                    if (is_progress) {
                                        custom_progress.setProgress(kb_current_fin);
                                        custom_message.setText(progress);
                                    }
                                });
                            }
                        }
                    }
                    // Reached both at the normal end of the stream and after a cancel.
                    file_out.close();
                    input.close();
                }
            } catch (IOException e) {
                Logger.e(Tag, "", e, true);
                result_status = DOWNLOAD_STATUS_FAIL;
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
                result_status = DOWNLOAD_STATUS_FAIL;
            }
        }
        int result_status_fin;
        // Without a cancel, any recorded failure yields FAIL and otherwise OK. After a cancel, the
        // value stored when the loop stopped is passed on.
        if (!is_cancel_task && result_status != DOWNLOAD_STATUS_FAIL) {
            result_status_fin = DOWNLOAD_STATUS_OK;
        } else
            result_status_fin = result_status;

        Logger.v(Tag, "doInBackground end. Time = " + System.currentTimeMillis(), false);

        // Without an activity the dialog is not dismissed and the delegate is not called.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                Logger.v(Tag, "PostExecute start. Time = " + System.currentTimeMillis(), false);

                if (is_progress) {
                    try {
                        progressDialog.dismiss();
                    } catch (NullPointerException e) {
                        Logger.e(Tag, "", e, false);
                    }
                }
                try {
                    if (delegate != null)
                        delegate.download_process_finish(result_status_fin);
                } catch (NullPointerException e) {
                    Logger.e("Post Execute", "", e, false);
                }
            });
        }
    }

    /**
     * Returns the text after the last "/". A URL whose path ends in /a/b.zip gives b.zip, a string
     * with no slash is returned whole, and one ending in "/" gives an empty name.
     */
    private String get_file_name(String pUrl) {
        String file_name = "";
        try {
            file_name = pUrl.substring(pUrl.lastIndexOf("/") + 1);
        } catch (IndexOutOfBoundsException e) {
            Logger.e(Tag,"",e,true);
        }
        return file_name;
    }
}
