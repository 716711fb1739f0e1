/*
 * Static helpers that send HTTP and HTTPS GET and POST requests and return the reply either as one
 * string or as a raw stream, plus a connectivity probe. The POST helpers turn a parameter map into
 * a form-encoded body via buildPostParameters. They open and write the connection through
 * makeRequest or makeHttpsRequest, then read the reply line by line. The HTTPS paths install an
 * SSL socket factory from a TLS context built on get_trust_manager. Failures are logged and yield
 * an empty string or null instead of an exception, and two POST helpers also record failure in the
 * shared static requstResult, which getRequestResult reads and resets.
 */
package com.lib.customtools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.lib.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpTools {
    private static final String Tag = "HttpTools";
    public static final int RESULT_OK = 0;
    public static final int TIMOUT_EXCEPTION = 1;

    /**
     * Shared by all threads and calls. It is set to TIMOUT_EXCEPTION by get_https_post_response
     * and getOkHttpsPostRequest on a caught failure, is never set back by a later successful call,
     * and is cleared only by getRequestResult.
     */
    public static int requstResult = RESULT_OK;

    /**
     * Sends postdata as a form-encoded POST over plain HTTP and returns the body with line breaks
     * removed. On any failure it logs and returns an empty string, and unlike the HTTPS variant it
     * leaves requstResult untouched; the con argument is not read.
     */
    public static String get_http_post_response(Context con, String url, Map<String, String> postdata) {
        // buildPostParameters empties postdata as it encodes it, so the caller's map is empty
        // afterwards.
        String postparams = buildPostParameters(postdata);
        String res = "";
        HttpURLConnection conn = null;
        try
        {
            // makeRequest has already written the body and connected, so what follows only reads
            // the reply.
            conn = (HttpURLConnection) makeRequest("POST",url,null,"application/x-www-form-urlencoded",postparams);
            // Read the response
            StringBuilder sb = new StringBuilder();
            try {
                InputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String inputLine = "";
                // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
                is.close();
                res = sb.toString();
            } catch (IOException e) {
                Logger.e(Tag, "",e, true);
            }
        } catch (Exception e) {
            Logger.e(Tag, "",e, true);
        } finally {
            // Disconnect runs on success and failure alike, so the socket is released even when
            // reading threw.
            if (conn != null)
                conn.disconnect();
        }
        return res;
    }

    /*
    * Construct send data in POST method
    * */
    public static String buildPostParameters(Object content) {
        // Stays null for any other type, including null content, so callers get null rather than
        // an empty string.
        String output = null;
        if ((content instanceof String) ||
                (content instanceof JSONObject) ||
                (content instanceof JSONArray) ) {
            output = content.toString();
        } else if (content instanceof Map<?, ?>) {
            // Uri.Builder percent-encodes each key and value, in the map's iteration order. For
            // example, {a=1, b=x y} gives a=1&b=x%20y.
            Uri.Builder builder = new Uri.Builder();
            Map<?, ?> hashmap = (Map<?, ?>) content;
            if (hashmap != null) {
                Iterator<?> it = hashmap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>)it.next();
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                    // entries are removed from the passed map as they are consumed
                    it.remove();
                }
                output = builder.build().getEncodedQuery();
            }
        }
        return output;
    }

    /*
    * In this method used authorization token
    * */
    public static URLConnection makeRequest( String method, String serverUrl, String token, String type, String body)
            throws IOException {
        // The cast requires an http or https URL; any other scheme throws ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(!method.equals("GET"));
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer "+ token);
        connection.setRequestProperty("Content-Type", type);
        // Opening the output stream implicitly connects and sends the headers, so every request
        // property must be set before this line.
        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(out, StandardCharsets.UTF_8));
        // The body is encoded as UTF-8. A null body throws here, and get_http_post_response
        // catches that when buildPostParameters returned null.
        writer.write(body);
        writer.flush();
        // Closing the writer finishes sending the body; the caller reads the reply later from the
        // returned connection.
        writer.close();
        out.close();
        // This call has no further effect, because getOutputStream above already connected.
        connection.connect();
        return connection;
    }


    /**
     * HTTPS counterpart of get_http_post_response, with 10-second timeouts. Any exception from
     * connecting, writing or reading is logged as a warning and sets requstResult to
     * TIMOUT_EXCEPTION, and an empty string is returned; con is not read.
     */
    public static String get_https_post_response(Context con, String url, Map<String, String> postdata) {
        Logger.d(Tag, "Start url connection in thread: "+Thread.currentThread().getName()+" script: "+url+" Number of threads: "+Thread.activeCount(), false);
        String postparams = buildPostParameters(postdata);
        String res = "";
        HttpsURLConnection conn = null;
        try
        {
            conn = (HttpsURLConnection) makeHttpsRequest("POST",url,null,"application/x-www-form-urlencoded",postparams);
            // Read the response
            StringBuilder sb = new StringBuilder();
            try {
                InputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String inputLine = "";
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
                is.close();
                res = sb.toString();
            } catch (IOException e) {
                Logger.w(Tag, "",e, true);
                requstResult = TIMOUT_EXCEPTION;
            }
        } catch (Exception e) {
            Logger.w(Tag, "",e, true);
            requstResult = TIMOUT_EXCEPTION;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        // The full reply, possibly empty, goes to the debug log.
        Logger.d(Tag, "Server amswer: "+res, false);
        return res;
    }


    /**
     * Returns a connection whose body has already been sent; the caller reads the reply with
     * getInputStream. No Authorization header is set, so the token argument is not read, and a
     * non-https URL fails the cast with ClassCastException.
     */
    public static URLConnection makeHttpsRequest(String method, String serverUrl, String token, String type, String body)
            throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(serverUrl).openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(!method.equals("GET"));
        connection.setRequestMethod(method);
        // If the TLS context cannot be built, the error is only logged and the connection keeps
        // its default socket factory.
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; the trust managers come
            // from get_trust_manager.
            context.init(null,  get_trust_manager(), new SecureRandom());
            connection.setSSLSocketFactory(context.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            Logger.e(Tag,"",e,false);
        }  catch (KeyManagementException e) {
            Logger.e(Tag,"",e,false);
        }
        // Both timeouts are 10 000 ms and must be set before getOutputStream below, which starts
        // the connection.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", type);
        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(out, StandardCharsets.UTF_8));
        writer.write(body);
        writer.flush();
        writer.close();
        out.close();

        return connection;
    }


    /**
     * Plain GET that returns the body as one string without line breaks. It returns an empty
     * string on any error, including a 4xx or 5xx status, where getInputStream throws.
     */
    public static String HttpGetRequest(String link) {
        String result = "";
        BufferedReader bufferedReader = null;

        try {
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            StringBuffer stringBuffer = new StringBuffer();
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            while( ( line = bufferedReader.readLine()) != null )
                stringBuffer.append(line);

            bufferedReader.close();
            result = stringBuffer.toString();

        } catch(Exception ex) {
            Logger.e(Tag, "",ex, false);
        } finally {
            // The reader is closed again here so it is also released on the error path; closing a
            // BufferedReader twice has no further effect.
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    Logger.e(Tag, "",ex, false);
                }
            }
        }
        return result;
    }

    /**
     * Returns the live response stream instead of reading it, so the caller must close it. Null
     * means the request failed with an IOException, and the connection is not disconnected here.
     */
    public static InputStream HttpGetRequest2(String link) {
        InputStream _is = null;
        try {
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            _is = connection.getInputStream();
        } catch (IOException e) {
            Logger.e("HTTPGet", "IOException",e, true);
        }
        return _is;
    }

    /**
     * Same flow as HttpGetRequest but over HTTPS, with the TLS socket factory from
     * get_trust_manager installed before connecting.
     */
    public static String HttpsGetRequest(String link) {
        String result = "";
        BufferedReader bufferedReader = null;
        HttpsURLConnection connection = null;

        try {
            URL url = new URL(link);
            connection = (HttpsURLConnection)url.openConnection();
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null,  get_trust_manager(), new SecureRandom());
                connection.setSSLSocketFactory(context.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                Logger.e(Tag, "",e, false);
            }  catch (KeyManagementException e) {
                Logger.e(Tag, "",e, false);
            }
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            StringBuffer stringBuffer = new StringBuffer();
            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            while( ( line = bufferedReader.readLine()) != null )
                stringBuffer.append(line);

            bufferedReader.close();
            result = stringBuffer.toString();

        } catch(Exception ex) {
            Logger.e(Tag, "",ex, false);
        } finally {
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    Logger.e(Tag, "",ex, false);
                }
            }
        }
        return result;
    }

    /**
     * Stream-returning HTTPS GET: as with HttpGetRequest2, the caller owns the stream and gets
     * null on an IOException. A non-https link fails the cast with ClassCastException, which this
     * catch does not handle, so it propagates.
     */
    public static InputStream HttpsGetRequest2(String link) {
        InputStream _is = null;
        try {
            URL url = new URL(link);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null,  get_trust_manager(), new SecureRandom());
                connection.setSSLSocketFactory(context.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                Logger.e(Tag, "",e, false);
            }  catch (KeyManagementException e) {
                Logger.e(Tag, "",e, false);
            }
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            _is = connection.getInputStream();
        } catch (IOException e) {
            Logger.e(Tag, "IOException",e, true);
        }
        return _is;
    }


    /**
     * Builds the platform's default trust managers, because a null KeyStore makes the factory load
     * the system trust store. It returns null if the factory cannot be created, and
     * SSLContext.init given null then searches the installed providers for trust managers.
     */
    public static TrustManager[] get_trust_manager() {
        TrustManager[] x509TrustManagers = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            x509TrustManagers = factory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return x509TrustManagers;
    }

    /**
     * First asks ConnectivityManager whether a network is active and connected, and returns false
     * without any I/O if not. Otherwise it opens a plain HTTP connection to a fixed public host
     * and returns true only for status 200. Any IOException, including the 10-second connect
     * timeout, yields false. Because it does network I/O, it must not run on Android's main
     * thread.
     */
    public static boolean isURLReachable( Context context ){
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            return false;
        }
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://google.com").openConnection());
            urlc.setConnectTimeout(10 * 1000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                Logger.i(Tag, "ping success",true);
                return true;
            }
            Logger.i(Tag, "ping failed",true);
            return false;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * POSTs postdata as a form body through OkHttp with 15-second timeouts and returns the body
     * text even for a non-2xx status. Only an IOException sets requstResult and yields an empty
     * string. postdata must be non-null and, unlike with buildPostParameters, is left unchanged.
     */
    public static String getOkHttpsPostRequest(String url, Map<String, String> postdata) {
        Logger.d(Tag, "OkHTTPs. Start connection in thread: "+Thread.currentThread().getName()+" script: "+url, false);
        String res = "";
        OkHttpClient client = null;
        // The Duration overloads need java.time, available from API 26, so older devices use the
        // TimeUnit overloads with the same 15-second values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            client = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
                    .connectTimeout(Duration.ofSeconds(15))
                    .readTimeout(Duration.ofSeconds(15))
                    .build();
        } else {
            client = new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS))
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }

        RequestBody requestBody = null;
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> postel : postdata.entrySet()) {
            formBodyBuilder.add( postel.getKey(), postel.getValue());
        }
        requestBody = formBodyBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // try-with-resources closes the response and its body after string() has read it.
        try (Response response = client.newCall(request).execute()) {
            // An unsuccessful status is only logged at verbose level; execution continues and the
            // error body becomes the result.
            if (!response.isSuccessful()) {
                Logger.v(Tag,"OkHTTPs. Request to server was failure.", false);

            }
            res = response.body().string();
        } catch (IOException e) {
            Logger.w(Tag,"OkHTTPs. Request error: "+e.getMessage(), true );
            e.printStackTrace();
            requstResult = TIMOUT_EXCEPTION;
        }
        Logger.d(Tag, "OkHTTPs. Server answer: "+res, false);

        return (res != null ?  res : "");
    }

    /**
     * Метод, возвращающий информацию о результате посыла запроса на сервер
     * и сбрасывающий эту информацию
     * @return - 0 - если успешно, 1 - если временная истечение времени ожидания
     */

    public static int getRequestResult() {
        // Read-then-reset: after a failed HTTPS POST, the first call returns 1 and clears the
        // flag, so an immediate second call returns 0.
        int result = requstResult;
        requstResult = RESULT_OK;
        return result;
    }
}
