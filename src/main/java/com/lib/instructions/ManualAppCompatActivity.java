/*
 * Shows the library's manual pages in a WebView, taking the page set from launch extras (mode,
 * hosting flag, platform) that are given to an HtmlLoader. onCreate wires the views and either
 * restores the saved history or starts a LoadUrl thread. That thread fetches and parses the page
 * off the UI thread, then pushes the HTML back into the WebView. A WebViewClient decides where
 * each tapped link goes: an external viewer, an e-mail app, WebView history, the in-app loader or
 * another app. curUrl and parentUrl are shared by the UI thread and LoadUrl threads, and are saved
 * and restored across recreation.
 */
package com.lib.instructions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lib.customtools.CustomTools;
import com.lib.customtools.R;
import com.lib.customtools.WebApi;

public class ManualAppCompatActivity extends AppCompatActivity {
    private final String Tag = "ManualActivity";

    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private ImageButton backBtn;
    private ImageButton nextBtn;
    private ImageButton updateBtn;

    /**
     * The page most recently sent to LoadUrl, or reached by the delayed update in onBackPressed;
     * onBackPressed compares it with the root URL to decide whether Back leaves the activity.
     */
    private String curUrl = "";
    /**
     * Handed to the loader with each fetch, then overwritten by LoadUrl with the URL it just
     * fetched; it starts as an empty string for a fresh launch.
     */
    private String parentUrl;

    /**
     * These keep their defaults (0, false, "") when the activity is started without extras;
     * start() is the method that writes the matching keys.
     */
    private int mode = 0;
    private HtmlLoader loader;
    private boolean isHosting = false;
    private String hostingPlatform = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_compat_layout);

        // The keys read here must match the ones written in start().
        if (getIntent() != null && getIntent().getExtras() != null) {
            mode = getIntent().getExtras().getInt("mode");
            isHosting = getIntent().getExtras().getBoolean("hosting");
            hostingPlatform = getIntent().getExtras().getString("platform");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        backBtn = (ImageButton) findViewById(R.id.back_button);
        nextBtn = (ImageButton) findViewById(R.id.forward_button);
        updateBtn = (ImageButton) findViewById(R.id.update_button);

        webView.getSettings().setJavaScriptEnabled(true);
        // Cached copies are used even when stale, so the update button clears the cache before
        // reloading to force a fresh fetch.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDisplayZoomControls(true);

        loader = new HtmlLoader(this, mode, isHosting, hostingPlatform);
        // After recreation the WebView rebuilds its own history from the bundle, so no new fetch
        // is started; only a first launch loads the root page.
        if (savedInstanceState != null) {
            curUrl = savedInstanceState.getString("url");
            webView.restoreState(savedInstanceState);
            parentUrl = savedInstanceState.getString("parent");
        } else {
            curUrl = loader.getRootUrl();
            parentUrl = "";
            new LoadUrl(curUrl).start();
        }
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true also removes cached files from disk, not only from memory.
                webView.clearCache(true);
                webView.reload();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is blocked while offline; returning true stops the WebView from
                // trying the URL itself.
                if (!CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_inent_connection));
                    return true;
                }
                // PDF links are wrapped in an embedded online viewer URL instead of being opened
                // directly.
                if (url.contains(".pdf")) {
                    if (url.contains(".pdf")) {
                        webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + url);
                        return true;
                    }
                } else if (url.startsWith(MailTo.MAILTO_SCHEME)) {
                    Activity activity = ManualAppCompatActivity.this;
                    if (activity != null) {
                        // The mailto fields are split out and passed to an ACTION_SEND intent; if
                        // no app can take it, the exception is swallowed and the page just
                        // reloads.
                        MailTo mailTo = MailTo.parse(url);
                        Intent i = newEmailIntent(activity, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                        try {
                            activity.startActivity(i);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        view.reload();
                        return true;
                    }
                } else if (url.startsWith("goback:")) {
                    // With no history, this case drops through to the default handling at the end
                    // of the method.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                } else if (url.contains(WebApi.getDomain(getApplicationContext()) + "/forum/viewtopic.php")
                        || url.contains(WebApi.getDomain(getApplicationContext()) + "/phpb/viewtopic.php")) {
                    url = url.replace("forum", "phpb");
                    url += "&type=text";
                    url = url.replace("http:", "https:");
                    url = url.replace("#p", "&p=");
                    curUrl = url;
                    new LoadUrl(curUrl).start();
                    return true;

                } else {
                    // Any other link is handed to whatever app handles ACTION_VIEW; it is never
                    // opened inside this WebView.
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    return true;
                }
                // Reached only by the goback: case when there is no history to go back to.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", curUrl);
        outState.putString("parent", parentUrl);
        // The WebView history goes into the same bundle, and onCreate restores it with
        // restoreState.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history until the current page is the root page; from the root,
        // it closes the activity.
        if (webView.canGoBack() && !curUrl.equals(loader.getRootUrl())) {
            webView.goBack();
            // goBack() does not switch pages at once, so the URL is read after a 300 ms delay for
            // getUrl() to show the page that was returned to.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    curUrl = webView.getUrl();
                    parentUrl = webView.getUrl();
                }
            }, 300);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a send intent typed message/rfc822, which is mainly matched by e-mail apps; the cc is
     * passed as one string, not an array like the recipient.
     */
    private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Launch helper whose extra keys are the ones onCreate reads back.
     */
    public static void start(Activity activity, int mode, boolean isHosting, String platform) {
        Intent intent = new Intent(activity, ManualAppCompatActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("hosting", isHosting);
        intent.putExtra("platform", platform);
        activity.startActivity(intent);
    }

    /**
     * Does the blocking fetch and parse off the UI thread, then posts the resulting HTML back to
     * the UI thread.
     */
    private class LoadUrl extends Thread {

        private final String url;

        public LoadUrl(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            super.run();
            String url = this.url;
            // Cuts from the first '#' to the last '&' inclusive, keeping one '&', e.g.
            // a?t=1#x&type=text becomes a?t=1&type=text.
            url = url.replaceAll("#.*&", "&");
            String html = loader.parseToHtml(loader.loadUrl(url, parentUrl));
            // This runs on the worker thread, so the next fetch sees the stripped URL as its
            // parent.
            parentUrl = url;
            // The base URL drops the &type=text marker so that relative links resolve against the
            // normal page address; the unmodified URL is recorded as the history entry.
            runOnUiThread(() -> webView.loadDataWithBaseURL(this.url.replace("&type=text", ""), html, "text/html", "utf-8", this.url));
        }
    }
}
