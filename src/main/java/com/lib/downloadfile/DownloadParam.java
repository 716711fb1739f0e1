/*
 * Holds one download job: the source URL and the destination folder, which the download thread
 * reads while it walks its list.
 */
package com.lib.downloadfile;

@SuppressWarnings("unused")
public class DownloadParam {
    private String url;
    private String folder;

    public String get_folder() {
        return folder;
    }

    public String get_url() {
        return url;
    }

    public void set_folder(String pFolder) {
        this.folder = pFolder;
    }

    public void set_url(String pUrl) {
        this.url = pUrl;
    }
}
