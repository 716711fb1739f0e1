/*
 * Builds the whole screen in onCreate. It fills the fixed texts and shows the app name with the
 * installed version. Each row or icon is wired to open another activity, or a URL from WebApi in
 * whatever app handles ACTION_VIEW. attachBaseContext wraps the context with the app's locale
 * before the activity is created, and onCreate applies the locale again, so the strings follow the
 * chosen language.
 */
package com.app.lgt.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

/**
 * About screen (Settings → prefs_about, drawer → about): app name and version, list of changes, privacy policy,
 * terms of use and the social network pages of the app.
 */
public class AboutActivity extends AppCompatActivity {

    private static final String Tag = "LGTA_AboutActivity";

    @Override
    protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);
        // The locale must be applied here, before any resource is read; SplitCompat is installed
        // after super so the activity can reach code and resources from installed split modules.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // install 'split' for context
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.about);

        findViewById(R.id.ok).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title)).setText(R.string.about_title);

        // Stays empty if the package lookup fails, so the version line then ends with just the
        // caption.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(Tag, "", e, false);
        }
        ((TextView) findViewById(R.id.about_center)).setText(getString(R.string.app_name) + "\n"
                + getString(R.string.version_cap) + " " + version);

        ((TextView) findViewById(R.id.title1)).setText(R.string.changes_list_title);
        findViewById(R.id.change_layout).setOnClickListener(v ->
                startActivity(new Intent(this, Activity_VersionsList.class)));
        findViewById(R.id.policy_layout).setOnClickListener(v -> openUrl(WebApi.getPrivacyPolicyPath(this)));
        ((TextView) findViewById(R.id.title3)).setText(R.string.oferta_title);
        findViewById(R.id.oferta_layout).setOnClickListener(v -> openUrl(WebApi.getOfertaPath(this)));

        ((TextView) findViewById(R.id.about_social)).setText(R.string.about_social);
        setSocial(R.id.vk, WebApi.VK);
        setSocial(R.id.facebook, WebApi.FACEBOOK);
        setSocial(R.id.instagram, WebApi.INSTAGRAM);
        setSocial(R.id.telegram, WebApi.TELEGRAM);
        setSocial(R.id.twitter, WebApi.TWITTER);
        setSocial(R.id.youtube, WebApi.YOUTUBE);

        ((TextView) findViewById(R.id.about_copyright)).setText("© " + getString(R.string.logo_name));
    }

    // the icon opens the page of the network; networks without a page for the current language are hidden
    private void setSocial(int viewId, int type) {
        ImageView icon = findViewById(viewId);
        String url = WebApi.getSocialUrl(this, type);
        // An empty string from WebApi means there is no page; equals is called on url itself, so
        // getSocialUrl must not return null.
        if (url.equals("")) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setOnClickListener(v -> openUrl(url));
        }
    }

    private void openUrl(String url) {
        // startActivity throws ActivityNotFoundException when no installed app can handle the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
