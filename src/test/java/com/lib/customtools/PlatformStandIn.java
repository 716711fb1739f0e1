package com.lib.customtools;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test side of the platform stand-in (stubs/server/PlatformServer.java), which Maven starts before the tests
 * and which the surefire JVM reaches through its proxy settings: waiting for it, reading the mails it prints
 * to its log, and an account made through the requests the registration screen sends.
 */
public class PlatformStandIn {

    /** waits until the stand-in's proxy takes connections */
    public static void awaitUp() throws Exception {
        // Waits at most 30 seconds, retrying every 200 ms, then rethrows the last connection
        // error.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // https.proxyPort must be set; without it Integer.getInteger gives null and unboxing
            // throws NullPointerException.
            try (Socket ignored = new Socket("127.0.0.1", Integer.getInteger("https.proxyPort"))) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    /** runs the main looper until the condition holds (the app's tasks answer on the main thread) */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the platform stand-in's answer");
            // The sleep lets the request's thread answer; idle then runs what it posted to the
            // main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** the code of the last mail about the login, e.g. "registration code" */
    public static String mailedCode(String what, String login) throws IOException {
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("platform.stub.log"))), StandardCharsets.UTF_8);
        // login is quoted, but what is used as a regex, so it must hold no special characters.
        Matcher m = Pattern.compile(what + " for " + Pattern.quote(login) + " is (\\d+)").matcher(log);
        String code = null;
        // The last match wins, so a code sent again replaces an older one.
        while (m.find())
            code = m.group(1);
        if (code == null)
            throw new AssertionError("no " + what + " for " + login + " in the stand-in's log");
        return code;
    }

    /** a registered and confirmed account, made with the requests Activity_Registration sends */
    public static void confirmedAccount(Context context, String login, String password) throws IOException {
        Map<String, String> reg = new HashMap<>();
        reg.put("username", login);
        reg.put("passwd", password);
        reg.put("email", login + "@mail.example");
        reg.put("cc", "ee");
        // "1000" is the platform's success answer to both requests.
        if (!HttpTools.get_https_post_response(context, WebApi.getRegAccountPhpPath(context), reg).equals("1000"))
            throw new AssertionError("registration refused");
        Map<String, String> end = new HashMap<>();
        end.put("username", login);
        // The code is read from the log, so the registration above has to be accepted first.
        end.put("n", mailedCode("registration code", login));
        if (!HttpTools.get_https_post_response(context, WebApi.getRegAccountEndPhpPath(context), end).equals("1000"))
            throw new AssertionError("confirmation refused");
    }
}
