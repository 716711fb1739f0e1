package com.lib.customtools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Every URL helper is static and needs only a Context, so callers can use them without going
 * through getInstance.
 */
public class WebApi {
    private static WebApi mInstance;
    private static OkHttpClient.Builder httpClientBuilder;
    private Retrofit retrofit;
    private static final String Tag = "WebApi";
    public static final String HTTP_PROTOCOL = "http://";
    public static final String HTTPS_PROTOCOL = "https://";

    /**
     * Suffixes compared with the lower-cased pref_domain value; only RU changes any result, COM is
     * the default when the key is absent, and a stored NET value resolves exactly like COM.
     */
    private static final String RU = ".ru";
    private static final String COM = ".com";
    private static final String NET = ".net";
    /**
     * getSupportMail joins SUPPORT_MAIL, this divider and a host into one address string, e.g.
     * SUPPORT_MAIL + MAIL_DIVIDER + SUPPORT_MAIL_DOMAIN.
     */
    public static final String MAIL_DIVIDER = "@";
    public static final String SUPPORT_MAIL = "support";
    public static final String MONITORING_PLATFORM_NAME_RU = "Example Platform RU";
    public static final String MONITORING_PLATFORM_NAME_COM = "Example Platform";

    /**
     * Bare host names with no scheme or trailing slash; the *DomainPath getters prefix
     * HTTPS_PROTOCOL or HTTP_PROTOCOL. Endpoint scripts hang off the API hosts, while documents,
     * the support address and the monitoring-platform default use the main hosts.
     */
    public static final String API_DOMAIN_EN = "api-platform.example";
    public static final String API_DOMAIN_RU = "ru-platform.example";
    public static final String MAIN_DOMAIN_COM = "platform.example";
    public static final String MAIN_DOMAIN_RU = "ru-platform.example";
    /**
     * Fixed to the COM host, so getSupportMail(Context) gives the same address whatever
     * pref_domain holds.
     */
    public static final String SUPPORT_MAIL_DOMAIN = MAIN_DOMAIN_COM;

    /**
     * Key whose value is stored as a numeric string and parsed to an int by getCurrentLocale.
     */
    public static final String PREF_LANG = "pref_language";
    public static final String PAID_LINK= "paid";

    /**
     * Endpoint paths; each begins with a slash so it is concatenated straight onto a
     * scheme-plus-host base with no separator, e.g. HTTPS_PROTOCOL + API_DOMAIN_EN +
     * GET_CONFIG_PHP.
     */
    public static final String GET_CONFIG_PHP = "/rttconfig.php";
    public static final String GET_LOG_PHP = "/rttgetlog.php";
    public static final String TRACKER_SAVE_ZONE_PHP = "/tracker_saveZone.php";
    public static final String TRACKER_SAVE_SETTINGS_PHP = "/tracker_saveSettings.php";
    public static final String TRACKER_GET_ALARM_PHP = "/viewer4_get_alarm.php";
    public static final String TRACKER_GET_DAYS_PHP = "/getday.php";
    public static final String TRACKER_DELETE_POINTS_PHP = "/phpb/deletePoint.php";
    public static final String TRACKER_GET_TRACK_PHP = "/viewer_coos_track_more.php";
    public static final String TRACKER_GET_PARKING_PHP = "/getParkingPoint.php";
    public static final String VIEW_DEVICE_POSITION_PHP = "/viewer_coos_s.php";
    public static final String HIDE_TRACKER_PHP = "/devhdlist_set.php";
    public static final String SEND_ZIP_PHP = "/upkmlwpt_api.php";
    public static final String LGT_POINT_PHP = "/phpb/lgtpoint.php";
    public static final String TRIP_APP_PHP = "/trip_app_list.php";
    public static final String UP_LGT_DATA_PHP = "/uplgtdata.php";
    public static final String REG_DEVICE_PHP = "/regdevice.php";
    /**
     * Despite the _PHP suffix this and STAT_OBJECTS_PHP are versioned REST-style paths; they are
     * still appended to the same API base as the scripts.
     */
    public static final String MD_OPERATORS_PHP = "/api/v1.1/operators";
    public static final String REG_ACCOUNT_PHP = "/regacc.php";
    public static final String REG_ACCOUNT_END_PHP = "/regaccend.php";
    public static final String REG_CONFIRM_PHP = "/regaccchecenabled.php";
    public static final String REG_CHECK_USER_PHP = "/rttcheckuser.php";
    public static final String REG_CHECK_SERVER_PHP = "/regacccheckserver.php";
    public static final String REG_SEND_NEW_CODE_PHP = "/regaccresend.php";
    public static final String RTT_LINK_PHP = "/rttlink2.php";
    public static final String RTT_INFO_PHP = "/rttinfo.php";
    public static final String VIEW_DEVICE_PHP = "/viewer_devices.php";
    public static final String TPARAM_PHP = "/phpb/tparam.php";
    public static final String STAT_OBJECTS_PHP = "/api/v1.1/stationary_objects";
    public static final String GET_PLATFORM_PHP = "/rttchecksite.php";
    public static final String SET_ZONE_PHP = "/viewer_set_alarm.php";

    /**
     * Preference key holding a bare monitoring host; the getters below add the scheme themselves,
     * and when the key is absent they substitute the main host from getDomain.
     */
    public static final String MONITORING_PLATFORM = "m_platform";

    /**
     * Already a complete URL with its own scheme and host, so unlike the paths above it does not
     * depend on pref_domain.
     */
    public static final String MAPSFORGE_DOWNLOAD_PATH = "https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/";

    /**
     * Appended to the main host, not the API host, by getOfertaPath and getTermsPath; both oferta
     * constants hold the same path, so the locale branch in getOfertaPath yields the same URL
     * either way.
     */
    public static final String OFERTA_RU = "/docs/oferta.pdf";
    public static final String OFERTA_EN = "/docs/oferta.pdf";
    public static final String TERMS_OF_USE = "/docs/TermsOfUse.html";

    /**
     * Messenger links; the non-http forms use app URL schemes that resolve only when a matching
     * handler is installed, while TELEGRAM_BOT_WEB reaches the same bot name over http.
     */
    public static final String TELEGRAM_BOT_TG = "tg://resolve?domain=example_bot";
    public static final String TELEGRAM_BOT_WEB = "http://www.telegram.me/example_bot";
    public static final String VKONTAKTE_BOT = "https://vk.com/im?media=&sel=-12345678";
    public static final String VIBER_BOT = "viber://pa?chatURI=example_bot";

    /**
     * Social links chosen by getSocialUrl: a _RU value is returned only when getCurrentLocale
     * gives exactly "ru", otherwise the _EN value is returned.
     */
    public final static String VK_RU = "https://vk.com/example_ru";
    public final static String VK_EN = "";
    public final static String OK_RU = "https://ok.ru/example_ru";
    public final static String OK_EN = "";
    public final static String FACEBOOK_RU = "https://www.facebook.com/example_ru";
    public final static String FACEBOOK_EN = "https://www.facebook.com/example_en";
    public final static String INSTAGRAM_RU = "https://www.instagram.com/example_ru/";
    public final static String INSTAGRAM_EN = "https://www.instagram.com/example_en/";
    public final static String TWITTER_RU = "https://twitter.com/example_ru";
    public final static String TWITTER_EN = "https://twitter.com/example_en";
    public final static String TELEGRAM_RU = "tg://resolve?domain=example_ru";
    public final static String TELEGRAM_EN = "tg://resolve?domain=example_en";
    public final static String YOUTUBE_RU = "https://www.youtube.com/channel/example_ru";
    public final static String YOUTUBE_EN = "https://www.youtube.com/channel/example_en";

    /**
     * Type codes for getSocialUrl; being plain ints, any other value compiles and falls through to
     * an empty result.
     */
    public final static int VK = 0;
    public final static int FACEBOOK = 1;
    public final static int INSTAGRAM = 2;
    public final static int TWITTER = 3;
    public final static int TELEGRAM = 4;
    public final static int YOUTUBE = 5;
    public final static int OK = 6;

    /**
     * Creates the single instance on first call and returns it afterwards; the context passed on
     * later calls is ignored because the instance already exists.
     */
    public static WebApi getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WebApi(context);
        }

        return mInstance;
    }

    /**
     * The context argument is not stored, so the instance holds no reference to it.
     */
    private WebApi(Context mContext) {}

    /**
     * Returns the platform's default trust managers, or null when the default algorithm or key
     * store cannot be obtained, so callers must check for null before building an SSLContext.
     */
    public static TrustManager[] getTrustManager() {
        TrustManagerFactory trustManagerFactory = null;
        try {
            trustManagerFactory
                    = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted CA certificates
            // instead of a custom store.
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a TLS context that trusts only certificates chaining to the single CA read from
     * trustedCert, instead of the system CA set. The stream is consumed and closed here, so
     * callers must not reuse it; any parse, key-store or init failure propagates as a checked
     * exception.
     */
    private static SSLContext createCertificate(InputStream trustedCert) throws CertificateException,
            IOException, KeyStoreException, KeyManagementException, NoSuchAlgorithmException {

        KeyStore trustStore;
        Certificate ca;

        // generate a certificate
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        try {
            // The finally block closes the stream even when the certificate cannot be parsed.
            ca = cf.generateCertificate(trustedCert);
        } finally {
            trustedCert.close();
        }

        // creating a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        trustStore = KeyStore.getInstance(keyStoreType);
        // Loading with null initializes an empty in-memory store; without this call
        // setCertificateEntry throws KeyStoreException.
        trustStore.load(null, null);
        // The CA is the only entry, stored under alias "ca".
        trustStore.setCertificateEntry("ca", ca);

        // creating a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(trustStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers means no client certificate is presented, and a null SecureRandom lets
        // the provider pick its default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }

    /**
     * Returns the single X509TrustManager of the system default store; unlike getTrustManager it
     * never returns null but throws when the setup is not as expected.
     */
    private static X509TrustManager systemDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The cast below is valid only when there is exactly one manager and it is an
            // X509TrustManager; any other count or type is rejected with a message listing what
            // was found.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager)trustManagers[0];
        } catch (GeneralSecurityException e) {
            // Checked security exceptions become an unchecked AssertionError that carries no
            // cause, so the original exception is not visible to the caller.
            throw new AssertionError();
        }
    }

    /**
     * Endpoint getters in this class call getHttpsApiDomainPath twice, once for the log line and
     * once for the result, so the preference is read twice per call; with pref_domain ".ru" this
     * one returns HTTPS_PROTOCOL + API_DOMAIN_RU + LGT_POINT_PHP.
     */
    public static String getLgtPointPhpPath(Context context) {
        Logger.d(Tag, "Get uplgtdata script path - "+getHttpsApiDomainPath(context)+LGT_POINT_PHP, false);
        return getHttpsApiDomainPath(context)+LGT_POINT_PHP;
    }

    /**
     * The returned URL uses the main host from getHttpsDomainPath rather than the API host, e.g.
     * HTTPS_PROTOCOL + MAIN_DOMAIN_COM + UP_LGT_DATA_PHP for the default ".com".
     */
    public static String getUpLgtDataPhpPath(Context context) {
        Logger.d(Tag, "Get uplgtdata script path - "+getHttpsApiDomainPath(context)+UP_LGT_DATA_PHP, false);
        return getHttpsDomainPath(context)+UP_LGT_DATA_PHP;
    }

    public static String getTripAppPhpPath(Context context) {
        Logger.d(Tag, "Get trip app script path - "+getHttpsApiDomainPath(context)+TRIP_APP_PHP, false);
        return getHttpsApiDomainPath(context)+TRIP_APP_PHP;
    }

    public static String getSendZipPhpPath(Context context) {
        Logger.d(Tag, "Get send zip script path - "+getHttpsApiDomainPath(context)+SEND_ZIP_PHP, false);
        return getHttpsApiDomainPath(context)+SEND_ZIP_PHP;
    }

    public static String getParkingPhpPath(Context context) {
        Logger.d(Tag, "Get parking script path - "+getHttpsApiDomainPath(context)+TRACKER_GET_PARKING_PHP, false);
        return getHttpsApiDomainPath(context)+TRACKER_GET_PARKING_PHP;
    }

    /**
     * With default preferences this yields HTTPS_PROTOCOL + API_DOMAIN_EN + TRACKER_GET_TRACK_PHP.
     */
    public static String getTrackPhpPath(Context context) {
        Logger.d(Tag, "Get track points script path - "+getHttpsApiDomainPath(context)+TRACKER_GET_TRACK_PHP, false);
        return getHttpsApiDomainPath(context)+TRACKER_GET_TRACK_PHP;
    }

    public static String getDeletePointsPhpPath(Context context) {
        Logger.d(Tag, "Get delete track points script path - "+getHttpsApiDomainPath(context)+TRACKER_DELETE_POINTS_PHP, false);
        return getHttpsApiDomainPath(context)+TRACKER_DELETE_POINTS_PHP;
    }

    public static String getDaysPhpPath(Context context) {
        Logger.d(Tag, "Get track days script path - "+getHttpsApiDomainPath(context)+TRACKER_GET_DAYS_PHP, false);
        return getHttpsApiDomainPath(context)+TRACKER_GET_DAYS_PHP;
    }

    public static String getSaveSettingsPhpPath(Context context) {
        Logger.d(Tag, "Get tracker alarm script path - "+getHttpsApiDomainPath(context)+TRACKER_SAVE_SETTINGS_PHP, false);
        return getHttpsApiDomainPath(context)+TRACKER_SAVE_SETTINGS_PHP;
    }

    public static String getAlarmPhpPath(Context context) {
        Logger.d(Tag, "Get tracker alarm script path - "+getHttpsApiDomainPath(context)+TRACKER_GET_ALARM_PHP, false);
        return getHttpsApiDomainPath(context)+TRACKER_GET_ALARM_PHP;
    }

    public static String getTrackerSaveZonePhpPath(Context context) {
        Logger.d(Tag, "Get tracker save zone script path - "+getHttpsApiDomainPath(context)+TRACKER_SAVE_ZONE_PHP, false);
        return getHttpsApiDomainPath(context)+TRACKER_SAVE_ZONE_PHP;
    }

    /**
     * Compares a bare host case-insensitively with both main hosts; a value carrying a scheme,
     * such as HTTPS_PROTOCOL + MAIN_DOMAIN_COM, does not match, and a null argument throws
     * NullPointerException.
     */
    public static boolean equalMainDomain(String platform) {
        if (platform.equalsIgnoreCase(MAIN_DOMAIN_COM) || platform.equalsIgnoreCase(MAIN_DOMAIN_RU)) {
            Logger.d(Tag, "Equal platform "+platform+" with servers is true", false);
            return true;
        } else {
            Logger.d(Tag, "Equal platform "+platform+" with servers is false", false);
            return false;
        }
    }

    /**
     * Builds a REST-style URL, HTTPS_PROTOCOL + API_DOMAIN_EN + STAT_OBJECTS_PHP for the default
     * domain.
     */
    public static String getStatObjectsPhpPath(Context context) {
        Logger.d(Tag, "Get stat objects script path - "+getHttpsApiDomainPath(context)+STAT_OBJECTS_PHP, false);
        return getHttpsApiDomainPath(context)+STAT_OBJECTS_PHP;
    }

    public static String getHideTrackerPhpPath(Context context) {
        Logger.d(Tag, "Get hide tracker script path - "+getHttpsApiDomainPath(context)+HIDE_TRACKER_PHP, false);
        return getHttpsApiDomainPath(context)+HIDE_TRACKER_PHP;
    }

    public static String getViewDevicePositionPhpPath(Context context) {
        Logger.d(Tag, "Get device position script path - "+getHttpsApiDomainPath(context)+VIEW_DEVICE_POSITION_PHP, false);
        return getHttpsApiDomainPath(context)+VIEW_DEVICE_POSITION_PHP;
    }

    public static String getLogPhpPath(Context context) {
        Logger.d(Tag, "Get log script path - "+getHttpsApiDomainPath(context)+GET_LOG_PHP, false);
        return getHttpsApiDomainPath(context)+GET_LOG_PHP;
    }

    public static String getConfigPhpPath(Context context) {
        Logger.d(Tag, "Get config script path - "+getHttpsApiDomainPath(context)+GET_CONFIG_PHP, false);
        return getHttpsApiDomainPath(context)+GET_CONFIG_PHP;
    }

    /**
     * The context is not used; the address is always SUPPORT_MAIL + MAIL_DIVIDER +
     * SUPPORT_MAIL_DOMAIN.
     */
    public static String getSupportMail(Context context) {
        Logger.d(Tag, "Get support mail - " + SUPPORT_MAIL + MAIL_DIVIDER + SUPPORT_MAIL_DOMAIN, false);
        return SUPPORT_MAIL + MAIL_DIVIDER + SUPPORT_MAIL_DOMAIN;
    }

    /**
     * Builds SUPPORT_MAIL + MAIL_DIVIDER + the given host, e.g. passing MAIN_DOMAIN_RU gives the
     * RU support address; an empty argument yields null, so callers must handle a null address,
     * and a null argument throws NullPointerException at equals.
     */
    public static String getSupportMail(String domainLocale) {
        String mail;
        if (!domainLocale.equals("")) {
            mail = SUPPORT_MAIL + MAIL_DIVIDER + domainLocale;
            Logger.d(Tag, "Get support mail - " + mail, false);
        } else {
            mail = null;
            Logger.d(Tag, "Get support mail - " + "domainLocale is empty, mail is " + mail, false);
        }
        return mail;
    }

    public static String getZonePhpPath(Context context) {
        Logger.d(Tag, "Get rtt zone script path - "+getHttpsApiDomainPath(context)+SET_ZONE_PHP, false);
        return getHttpsApiDomainPath(context)+SET_ZONE_PHP;
    }

    public static String getPlatformPhpPath(Context context) {
        Logger.d(Tag, "Get rtt platform script path - "+getHttpsApiDomainPath(context)+GET_PLATFORM_PHP, false);
        return getHttpsApiDomainPath(context)+GET_PLATFORM_PHP;
    }

    public static String getRttInfoPhpPath(Context context) {
        Logger.d(Tag, "Get rtt info script path - "+getHttpsApiDomainPath(context)+RTT_INFO_PHP, false);
        return getHttpsApiDomainPath(context)+RTT_INFO_PHP;
    }

    public static String getLinkPhpPath(Context context) {
        Logger.d(Tag, "Get rtt link script path - "+getHttpsApiDomainPath(context)+RTT_LINK_PHP, false);
        return getHttpsApiDomainPath(context)+RTT_LINK_PHP;
    }

    public static String getCheckUserPhpPath(Context context) {
        Logger.d(Tag, "Get check user script path - "+getHttpsApiDomainPath(context)+REG_CHECK_USER_PHP, false);
        return getHttpsApiDomainPath(context)+REG_CHECK_USER_PHP;
    }

    public static String getCheckServerPhpPath(Context context) {
        Logger.d(Tag, "Get check server script path - "+getHttpsApiDomainPath(context)+REG_CHECK_SERVER_PHP, false);
        return getHttpsApiDomainPath(context)+REG_CHECK_SERVER_PHP;
    }

    public static String getRegDevicePhpPath(Context context) {
        Logger.d(Tag, "Get reg device script path - "+getHttpsApiDomainPath(context)+REG_DEVICE_PHP, false);
        return getHttpsApiDomainPath(context)+REG_DEVICE_PHP;
    }

    /**
     * Reads "pref_country", defaulting to "ru" when the key is absent, and lower-cases it so a
     * stored "RU" is returned as "ru".
     */
    public static String getCountryPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String country = prefs.getString("pref_country", "ru").toLowerCase();
        Logger.d(Tag, "Current country return - " + country, false);
        return country;
    }

    /**
     * Convenience form that always reads the default shared preferences.
     */
    public static String getDomainPreference(Context context) {
        return getDomainPreference(context, null);
    }

    public static String getDomainPreference(Context context, SharedPreferences prefs) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to ".com" when the key is missing; lower-casing lets a stored ".RU" match the
        // RU branch of the callers.
        String domain = prefs.getString("pref_domain", COM).toLowerCase();
        Logger.d(Tag, "Current domain return - " + domain, false);
        return domain;
    }

    public static String getDomain(Context context) {
        return getDomain(context, null);
    }

    /**
     * Maps the domain preference to a bare main host; passing prefs lets callers use a specific
     * SharedPreferences instead of the default one.
     */
    public static String getDomain(Context context, SharedPreferences prefs) {
        String domain = getDomainPreference(context, prefs);
        // Only an exact ".ru" after lower-casing selects the RU host; ".com", ".net" or any
        // unexpected value fall to the international host.
        if (domain.equals(RU)) {
            Logger.d(Tag, "Get main domain - " + MAIN_DOMAIN_RU, false);
            return MAIN_DOMAIN_RU;
        } else {
            Logger.d(Tag, "Get main domain - " + MAIN_DOMAIN_COM, false);
            return MAIN_DOMAIN_COM;
        }
    }

    /**
     * Returns the main host with HTTPS_PROTOCOL, e.g. HTTPS_PROTOCOL + MAIN_DOMAIN_RU for ".ru";
     * it always reads the default preferences because it takes no prefs argument.
     */
    public static String getHttpsDomainPath(Context context) {
        String domain = getDomainPreference(context);
        if (domain.equals(RU)) {
            Logger.d(Tag, "Get main domain path - " + HTTPS_PROTOCOL + MAIN_DOMAIN_RU, false);
            return HTTPS_PROTOCOL + MAIN_DOMAIN_RU;
        } else {
            Logger.d(Tag, "Get main domain path - " + HTTPS_PROTOCOL + MAIN_DOMAIN_COM, false);
            return HTTPS_PROTOCOL + MAIN_DOMAIN_COM;
        }
    }

    /**
     * Base for most endpoint URLs: ".ru" gives HTTPS_PROTOCOL + API_DOMAIN_RU and every other
     * value HTTPS_PROTOCOL + API_DOMAIN_EN, with no trailing slash.
     */
    public static String getHttpsApiDomainPath(Context context) {
        String domain = getDomainPreference(context);
        if (domain.equals(RU)) {
            Logger.d(Tag, "Get api domain path - " + HTTPS_PROTOCOL + API_DOMAIN_RU, false);
            return HTTPS_PROTOCOL + API_DOMAIN_RU;
        } else {
            Logger.d(Tag, "Get api domain path - " + HTTPS_PROTOCOL + API_DOMAIN_EN, false);
            return HTTPS_PROTOCOL + API_DOMAIN_EN;
        }
    }

    public static String getHttpApiDomainPath(Context context) {
        String domain = getDomainPreference(context);
        if (domain.equals(RU)) {
            Logger.d(Tag, "Get api domain path - " + HTTP_PROTOCOL + API_DOMAIN_RU, false);
            return HTTP_PROTOCOL + API_DOMAIN_RU;
        } else {
            Logger.d(Tag, "Get api domain path - " + HTTP_PROTOCOL + API_DOMAIN_EN, false);
            return HTTP_PROTOCOL + API_DOMAIN_EN;
        }
    }

    public static String getHttpDomainPath(Context context) {
        String domain = getDomainPreference(context);
        if (domain.equals(RU)) {
            Logger.d(Tag, "Get main domain path - " + HTTP_PROTOCOL + MAIN_DOMAIN_RU, false);
            return HTTP_PROTOCOL+ MAIN_DOMAIN_RU;
        } else {
            Logger.d(Tag, "Get main domain path - " + HTTP_PROTOCOL+ MAIN_DOMAIN_COM, false);
            return HTTP_PROTOCOL+ MAIN_DOMAIN_COM;
        }
    }

    /**
     * Returns the stored monitoring host or, when the key is absent, the main host for the current
     * domain; getDomain is evaluated first in every case because it is the default argument.
     */
    public static String getMonitoringPlatform(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored empty string is returned as is here, unlike getHttpsMonitoringPlatform, which
        // replaces it with the main host.
        String login = pref.getString(MONITORING_PLATFORM, getDomain(context));
        Logger.d(Tag, "Get monitoring platform. Current value is " + login, false);
        return login;
    }

    /**
     * Display name chosen by the same ".ru" test as the domain getters.
     */
    public static String getMonitoringPlatformName(Context context) {
        String domain = getDomainPreference(context);
        if (domain.equals(RU)) {
            Logger.d(Tag, "Get monitoring platform name - " + MONITORING_PLATFORM_NAME_RU, false);
            return MONITORING_PLATFORM_NAME_RU;
        } else {
            Logger.d(Tag, "Get monitoring platform name - " + MONITORING_PLATFORM_NAME_COM, false);
            return MONITORING_PLATFORM_NAME_COM;
        }
    }

    public static String getMonitoringPlatform(Context context, String name) {
        return getMonitoringPlatform(context, name, null);
    }

    /**
     * Falls back to the caller-supplied name only when the key is absent; a null prefs argument
     * means the default shared preferences.
     */
    public static String getMonitoringPlatform(Context context, String name, SharedPreferences prefs) {
        SharedPreferences pref;
        if (prefs == null)
            pref = PreferenceManager.getDefaultSharedPreferences(context);
        else
            pref = prefs;
        String login = pref.getString(MONITORING_PLATFORM, name);
        Logger.d(Tag, "Get monitoring platform. Current value is " + login, false);
        return login;
    }

    public static String getHttpsMonitoringPlatform(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String platform = pref.getString(MONITORING_PLATFORM, getDomain(context));
        if (platform.isEmpty())
            platform = getDomain(context);
        Logger.d(Tag, "Get monitoring platform path - " + HTTPS_PROTOCOL + platform, false);
        return HTTPS_PROTOCOL + platform;
    }

    /**
     * Reads the logo name from a string resource of the app; preferences play no part.
     */
    public static String getLogoName(Context context) {
        String login = context.getString(R.string.logo_name);
        Logger.d(Tag, "Get monitoring platform. Current value is " + login, false);
        return login;
    }

    public static String getHttpMonitoringPlatform(Context context) {
        return getHttpMonitoringPlatform(context, null);
    }

    /**
     * Uses the given prefs both for the stored value and for the getDomain default, so one
     * SharedPreferences instance decides the result; the returned string is prefixed with
     * HTTPS_PROTOCOL.
     */
    public static String getHttpMonitoringPlatform(Context context, SharedPreferences prefs) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String monitoringPlatform = prefs.getString(MONITORING_PLATFORM, getDomain(context, prefs));
        Logger.d(Tag, "Get monitoring platform path - " + HTTP_PROTOCOL + monitoringPlatform, false);
        return HTTPS_PROTOCOL + monitoringPlatform;
    }

    /**
     * Maps the numeric "pref_language" string to a locale code: "1" gives "en", "2" gives "ru",
     * any other number gives an empty code, and a non-numeric value keeps the initial 1 and gives
     * "en".
     */
    public static String getCurrentLocale(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int lang = 1;
        try {
            // Integer.valueOf throws NumberFormatException on text such as "en"; it is swallowed
            // so lang keeps its default of 1.
            lang = Integer.valueOf(prefs.getString(PREF_LANG, "1"));
        } catch (NumberFormatException ignored) {}
        String locale;
        switch (lang) {
            case 1:
                locale = "en";
                break;
            case 2:
                locale = "ru";
                break;
            default:
                locale = "";
                break;
        }
        Logger.d(Tag, "Get current locale - " + locale, false);
        return locale;
    }

    /**
     * Builds the offer document URL on the main host; only locale "en" takes the EN branch, while
     * "ru" and the empty code for unknown languages take the RU branch.
     */
    public static String getOfertaPath(Context context) {
        String oferta;
        if (getCurrentLocale(context).equals("en")) {
            oferta = "https://" + getDomain(context) + OFERTA_EN;
            Logger.d(Tag, "Get oferta path - " + oferta, false);
        } else {
            oferta =  "https://" + getDomain(context) + OFERTA_RU;
            Logger.d(Tag, "Get oferta path - " + oferta, false);
        }
        return oferta;
    }

    /**
     * Terms page on the main host, HTTPS_PROTOCOL + MAIN_DOMAIN_COM + TERMS_OF_USE for the default
     * domain.
     */
    public static String getTermsPath(Context context) {
        String oferta = "https://" + getDomain(context) + TERMS_OF_USE;
        Logger.d(Tag, "Get oferta path - " + oferta, false);
        return oferta;
    }

    /**
     * Appends ref as a URL fragment after "#" without encoding, e.g. ref "payment" ends the URL
     * with TERMS_OF_USE + "#payment"; the log line omits the fragment.
     */
    public static String getTermsPath(Context context, String ref) {
        String oferta = "https://" + getDomain(context) + TERMS_OF_USE;
        Logger.d(Tag, "Get oferta path - " + oferta, false);
        return oferta+"#"+ref;
    }

    /**
     * Uses the https main-host base, e.g. HTTPS_PROTOCOL + MAIN_DOMAIN_RU + the privacy-policy
     * path when pref_domain is ".ru".
     */
    public static String getPrivacyPolicyPath(Context context) {
        String policy;
        policy = getHttpsDomainPath(context)+"/docs/privacy-policy.html";
        Logger.d(Tag, "Get policy path - " + policy, false);
        return policy;
    }

    /**
     * Registration endpoints below share the API base, so they follow pref_domain like the other
     * script getters.
     */
    public static String getRegConfirmPhpPath(Context context) {
        Logger.d(Tag, "Get registration confirm script path - "+getHttpsApiDomainPath(context)+REG_CONFIRM_PHP, false);
        return getHttpsApiDomainPath(context)+REG_CONFIRM_PHP;
    }

    public static String getRegAccountPhpPath(Context context) {
        Logger.d(Tag, "Get registration account script path - "+getHttpsApiDomainPath(context)+REG_ACCOUNT_PHP, false);
        return getHttpsApiDomainPath(context)+REG_ACCOUNT_PHP;
    }

    public static String getRegAccountEndPhpPath(Context context) {
        Logger.d(Tag, "Get end registration account script path - "+getHttpsApiDomainPath(context)+REG_ACCOUNT_END_PHP, false);
        return getHttpsApiDomainPath(context)+REG_ACCOUNT_END_PHP;
    }

    public static String getResendCodePhpPath(Context context) {
        Logger.d(Tag, "Get send new code script path - "+getHttpsApiDomainPath(context)+REG_SEND_NEW_CODE_PHP, false);
        return getHttpsApiDomainPath(context)+REG_SEND_NEW_CODE_PHP;
    }

    public static String getParamPhpPath(Context context) {
        Logger.d(Tag, "Get tparam script path - "+getHttpsApiDomainPath(context)+TPARAM_PHP, false);
        return getHttpsApiDomainPath(context)+TPARAM_PHP;
    }

    /**
     * The name is appended as the app query value without URL encoding, e.g. "tracker" gives the
     * API base + "/ver.php?app=tracker".
     */
    public static String getVersionAppPhpPath(Context context, String name) {
        Logger.d(Tag, "Get version script path - "+getHttpsApiDomainPath(context)+TPARAM_PHP, false);
        return getHttpsApiDomainPath(context)+"/ver.php?app="+name;
    }

    public static String getViewDevicePhpPath(Context context) {
        Logger.d(Tag, "Get view device script path - "+getHttpsApiDomainPath(context)+VIEW_DEVICE_PHP, false);
        return getHttpsApiDomainPath(context)+VIEW_DEVICE_PHP;
    }

    /**
     * Chooses between the _RU and _EN link for a type code; any locale other than "ru", including
     * "en" and the empty code, selects the _EN link, and an unknown type returns an empty string.
     */
    public static String getSocialUrl(Context context, int type) {
        String locale = getCurrentLocale(context);
        boolean ru = (locale.equals("ru"));
        switch (type) {
            case VK:
                return ru?VK_RU:VK_EN;
            case FACEBOOK:
                return ru?FACEBOOK_RU:FACEBOOK_EN;
            case INSTAGRAM:
                return ru?INSTAGRAM_RU:INSTAGRAM_EN;
            case TWITTER:
                return ru?TWITTER_RU:TWITTER_EN;
            case TELEGRAM:
                return ru?TELEGRAM_RU:TELEGRAM_EN;
            case YOUTUBE:
                return ru?YOUTUBE_RU:YOUTUBE_EN;
            case OK:
                return ru?OK_RU:OK_EN;
        }
        return "";
    }

    /**
     * Versioned REST-style URL, HTTPS_PROTOCOL + API_DOMAIN_EN + MD_OPERATORS_PHP by default.
     */
    public static String getOperatorsPhp(Context context) {
        Logger.d(Tag, "Get operators script path - "+getHttpsApiDomainPath(context)+MD_OPERATORS_PHP, false);
        return getHttpsApiDomainPath(context)+MD_OPERATORS_PHP;
    }

    /**
     * Translates the locale code "et" to "ee" for the server and passes every other code through
     * unchanged; a null argument throws NullPointerException.
     */
    public static String setLocaleForServer(String locale) {
        if (locale.equals("et"))
            return "ee";
        return locale;

    }
}
