/*
 * Callback that receives the download thread's final status code on the UI thread.
 */
package com.lib.downloadfile;

public interface DownloadTaskComplete {
    void download_process_finish(int result_status);
}
