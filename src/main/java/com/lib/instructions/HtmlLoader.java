package com.lib.instructions;

import android.app.Activity;

import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Loads the pages of the online manual (forum topics asked with type=text, which gives the bare post text)
 * and wraps them into a page for the WebView of ManualAppCompatActivity.
 */
public class HtmlLoader {
    private static final String Tag = "HtmlLoader";
    private static final String MANUAL_PHP = "/phpb/viewtopic.php";

    private final String rootUrl;

    /**
     * @param mode            the manual topic to open first
     * @param isHosting       true when the app works with its own monitoring platform
     * @param hostingPlatform domain of that platform
     */
    public HtmlLoader(Activity activity, int mode, boolean isHosting, String hostingPlatform) {
        String domain;
        // The platform domain is used only when hosting is on and a non-empty domain is given.
        // Otherwise the app's default domain is used.
        if (isHosting && hostingPlatform != null && !hostingPlatform.isEmpty()) {
            domain = WebApi.HTTPS_PROTOCOL + hostingPlatform;
        } else {
            domain = WebApi.getHttpsDomainPath(activity);
        }
        // For example, mode 12 gives domain + "/phpb/viewtopic.php?t=12&type=text".
        rootUrl = domain + MANUAL_PHP + "?t=" + mode + "&type=text";
    }

    public String getRootUrl() {
        return rootUrl;
    }

    /**
     * @param url       page to load
     * @param parentUrl page the link was followed from, sent as referer
     * @return the page text, or "" if it can't be loaded
     */
    public String loadUrl(String url, String parentUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (parentUrl != null && !parentUrl.isEmpty()) {
                connection.setRequestProperty("Referer", parentUrl);
            }
            // A status other than 200 returns "" just as a failed connection does, so callers
            // cannot tell an error from an empty page.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w(Tag, "Page " + url + " answered " + connection.getResponseCode(), false);
                return "";
            }
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    page.write(buffer, 0, read);
                }
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return page.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            Logger.e(Tag, "Page " + url + " was not loaded", e, false);
            return "";
        } finally {
            if (connection != null) {
                // The connection is disconnected on every path, including the early return for a
                // non-200 status.
                connection.disconnect();
            }
        }
    }

    /**
     * Wraps the page text into a whole html page that fits the screen
     */
    public String parseToHtml(String text) {
        // A text that is already a whole page is passed through unchanged. The check is
        // case-sensitive, so "<HTML" is wrapped.
        if (text.contains("<html")) {
            return text;
        }
        // The viewport and the img rule keep the page and its images within the screen width.
        return "<html><head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style>"
                + "</head><body>" + text + "</body></html>";
    }
}
