import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's sign-in and tracking platform (api-platform.example, platform.example,
 * ru-platform.example), so that the app's own code runs whole against it, unchanged.
 *
 * It answers the requests the app makes (login, registration and its confirmation, password restore,
 * account info with the platform's monitoring servers, country list, update check, travels, tracks and points,
 * the legacy zip upload, the manual's forum topics, the update's download) in the formats their callers parse, and
 * keeps everything in memory; the forum topics and the downloads are files beside this one (viewtopic-T.html for
 * topic T, download-NAME for /download/NAME: a placeholder, as no APK of the app is built here). The app reaches it
 * through the JVM's standard proxy settings: a CONNECT proxy on a loopback port passes the TLS stream on to the HTTPS
 * server, whose self-signed certificate (names above) sits in a copy of cacerts used as trust store.
 * What the platform would send by e-mail (registration and restore codes) is printed to its output,
 * which it also appends to DIR/server.log.
 * Accounts are unpaid: no tariff, no balance; device, tariff and payment requests are refused.
 *
 * Usage (single-file program, JDK only):
 *   java stubs/server/PlatformServer.java keys DIR
 *       makes DIR/server.p12 (the server's key), DIR/platform.crt (its certificate) and DIR/truststore.p12
 *       (cacerts + that certificate) with keytool, unless they are there
 *   java stubs/server/PlatformServer.java serve DIR PROXY_PORT VERSION_NAME VERSION_CODE
 *       serves (making the keys first if they are missing); ver.php answers VERSION_NAME and VERSION_CODE.
 * The client JVM then needs: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PROXY_PORT
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PROXY_PORT
 *   -Djavax.net.ssl.trustStore=DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 */
public class PlatformServer {
    static final String[] HOSTS = {"api-platform.example", "platform.example", "ru-platform.example"};
    static final String STORE_PASS = "changeit";

    static String versionName, versionCode;
    static Path logFile;
    /** the folder of this file, which holds the forum topics and the downloads */
    static Path topics;
    static final SecureRandom random = new SecureRandom();

    /** accounts by login */
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** password restore requests by request code */
    static final Map<String, Restore> restores = new HashMap<>();
    /** travels by site id */
    static final Map<Integer, Travel> travels = new LinkedHashMap<>();
    static int lastSiteId = 1000, lastPointId = 0;

    static class Account {
        String login, passmd, email, cc, code;
        boolean confirmed;
        /** the tracks sent as a legacy zip */
        final List<Upload> uploads = new ArrayList<>();
    }

    record Upload(String trackName, int coordinates) {
    }

    static class Restore {
        String login, answer;
    }

    static class Travel {
        int id;
        String owner, name, chatcode, bbox = "";
        int premode, premodeswitch, sendtype, interval, pvt, pvtcomm, sendcomm, view, finished;
        /** track points as sent (JSON objects) */
        final List<String> track = new ArrayList<>();
        /** points (time, text, photo) by their site id, fields as sent */
        final Map<Integer, Map<String, String>> points = new LinkedHashMap<>();
        final Map<Integer, byte[]> photos = new HashMap<>();
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[1]);
        if (!Files.exists(dir.resolve("server.p12")) || !Files.exists(dir.resolve("truststore.p12")))
            makeKeys(dir);
        if (args[0].equals("keys"))
            return;
        logFile = dir.resolve("server.log");
        topics = Paths.get(PlatformServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        Files.deleteIfExists(logFile);
        int proxyPort = Integer.parseInt(args[2]);
        versionName = args[3];
        versionCode = args[4];

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keyStore.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", PlatformServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        int httpsPort = https.getAddress().getPort();

        ServerSocket proxy = new ServerSocket(proxyPort, 50, loopback);
        log("Platform stand-in ready: proxy 127.0.0.1:" + proxyPort + ", https port " + httpsPort
                + ", version " + versionName + " (" + versionCode + ")");
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, loopback, httpsPort)).start();
        }
    }

    static void makeKeys(Path dir) throws Exception {
        Files.createDirectories(dir);
        for (String f : new String[]{"server.p12", "platform.crt", "truststore.p12"})
            Files.deleteIfExists(dir.resolve(f));
        String san = "SAN=dns:" + String.join(",dns:", HOSTS);
        keytool("-genkeypair", "-alias", "platform", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS[0], "-ext", san, "-storetype", "PKCS12",
                "-keystore", dir.resolve("server.p12").toString(), "-storepass", STORE_PASS);
        keytool("-exportcert", "-rfc", "-alias", "platform", "-keystore", dir.resolve("server.p12").toString(),
                "-storepass", STORE_PASS, "-file", dir.resolve("platform.crt").toString());
        keytool("-importkeystore", "-noprompt",
                "-srckeystore", Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toString(),
                "-srcstorepass", "changeit", "-destkeystore", dir.resolve("truststore.p12").toString(),
                "-deststoretype", "PKCS12", "-deststorepass", STORE_PASS);
        keytool("-importcert", "-noprompt", "-alias", "platform-stand-in", "-file", dir.resolve("platform.crt").toString(),
                "-keystore", dir.resolve("truststore.p12").toString(), "-storepass", STORE_PASS);
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
            throw new IllegalStateException("keytool " + args[0] + " failed: " + out);
    }

    /** The CONNECT proxy: a tunnel to the HTTPS server for the platform's host names, nothing else. */
    static void tunnel(Socket client, InetAddress loopback, int httpsPort) {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String head = readHead(in);
            String[] line = head.split("\r\n", 2)[0].split(" ");
            String host = line.length > 1 ? line[1].replaceAll(":\\d+$", "") : "";
            if (!line[0].equals("CONNECT") || !List.of(HOSTS).contains(host)) {
                if (!head.isEmpty())
                    log("proxy: refused " + head.split("\r\n", 2)[0]);
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(loopback, httpsPort)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread up = new Thread(() -> pipe(in, server));
                up.start();
                pipe(server.getInputStream(), client);
                up.join();
            }
        } catch (Exception e) {
            log("proxy: " + e);
        }
    }

    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, matched = 0;
        while (matched < 4 && (b = in.read()) != -1) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/photos/")) {
                sendPhoto(ex, path);
                return;
            }
            if (path.startsWith("/download/")) {
                sendDownload(ex, path);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = type != null && type.startsWith("multipart/form-data")
                    ? multipart(body, type) : form(new String(body, StandardCharsets.UTF_8));
            if (ex.getRequestURI().getRawQuery() != null)
                p.putAll(form(ex.getRequestURI().getRawQuery()));
            answer = answer(host, path, p);
            log(ex.getRequestMethod() + " " + host + path + " " + shown(p) + " -> " + answer);
        } catch (Exception e) {
            log("error: " + e);
            answer = null;
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    static synchronized String answer(String host, String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/rttcheckuser.php":
                return checkUser(host, p);
            case "/regaccchecenabled.php":
                return regConfirmed(p);
            case "/rttinfo.php":
                return accountInfo(p);
            case "/regacc.php":
                return register(p);
            case "/regaccend.php":
                return confirm(p);
            case "/regaccresend.php":
                return resendCode(p);
            case "/phpb/tparam.php":
                return tparam(p);
            case "/regacccheckserver.php":
                return List.of(HOSTS).contains(p.getOrDefault("hostname", "")) ? "1000" : "1001";
            case "/viewer_devices.php":
                return "{\"result\":\"001\"}";
            case "/regdevice.php":
                return "[{\"result\":1018}]";
            case "/ver.php":
                return versionName + "|https://" + HOSTS[0] + "/download/" + p.getOrDefault("app", "lgta") + ".apk|0|" + versionCode;
            case "/upkmlwpt_api.php":
                return zipUpload(p);
            case "/trip_app_list.php":
                return trip(p);
            case "/uplgtdata.php":
                return track(p);
            case "/phpb/lgtpoint.php":
                return point(host, p);
            case "/phpb/viewtopic.php":
                return topic(p);
            default:
                return null;
        }
    }

    /** rttcheckuser.php: 1000|platform; 1004 unknown login, 1002 wrong password, 1003 not confirmed */
    static String checkUser(String host, Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("login", ""));
        if (a == null)
            return "1004";
        if (!a.passmd.equals(p.get("passmd")))
            return "1002";
        if (!a.confirmed)
            return "1003";
        return "1000|" + (host.equals("ru-platform.example") ? "ru-platform.example" : "platform.example");
    }

    /** regaccchecenabled.php: 1000 registered but not confirmed yet, 1001 confirmed, 1002 wrong password, 1003 unknown */
    static String regConfirmed(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("username", ""));
        if (a == null)
            return "1003";
        if (!a.passmd.equals(p.get("passmd")))
            return "1002";
        return a.confirmed ? "1001" : "1000";
    }

    /** rttinfo.php: Connection.Account as JSON; an unpaid account: no tariff, no balance, no app password;
     *  "servers": the monitoring servers a tracker can be added on, [id, name, host, country] */
    static String accountInfo(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("login", ""));
        if (a == null)
            return "{\"result\":1004}";
        if (!a.passmd.equals(p.get("passmd")))
            return "{\"result\":1002}";
        if (!a.confirmed)
            return "{\"result\":1003}";
        return "{\"result\":1000,\"tarfree\":0,\"tarid\":0,\"tarname\":\"\",\"tarcost\":0,\"tarpay\":0,\"balance\":0,"
                + "\"vlt\":\"\",\"cc\":\"" + a.cc + "\",\"rst\":\"\",\"cdev\":0,\"checkimei\":0,\"apppass\":\"0\","
                + "\"servers\":[[1,\"Example Platform\",\"" + HOSTS[1] + "\",\"en\"],[2,\"Example Platform RU\",\"" + HOSTS[2] + "\",\"ru\"]]}";
    }

    /** phpb/viewtopic.php?t=T&type=text: the bare text of forum topic T, from the file viewtopic-T.html beside this one */
    static String topic(Map<String, String> p) throws IOException {
        String t = p.getOrDefault("t", "");
        Path page = topics.resolve("viewtopic-" + t + ".html");
        return t.matches("\\d+") && p.getOrDefault("type", "").equals("text") && Files.exists(page) ? Files.readString(page) : null;
    }

    /** regacc.php: 1000 registered, code sent; 1001 login taken, 1002 e-mail taken, 1003 no login, 1004 no password, 1005 bad e-mail */
    static String register(Map<String, String> p) {
        String login = p.getOrDefault("username", ""), passwd = p.getOrDefault("passwd", ""), email = p.getOrDefault("email", "");
        if (login.isEmpty())
            return "1003";
        if (passwd.isEmpty())
            return "1004";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return "1005";
        if (accounts.containsKey(login))
            return "1001";
        for (Account other : accounts.values())
            if (other.email.equalsIgnoreCase(email))
                return "1002";
        Account a = new Account();
        a.login = login;
        a.passmd = md5(passwd);
        a.email = email;
        a.cc = p.getOrDefault("cc", "ru");
        accounts.put(login, a);
        sendCode(a);
        return "1000";
    }

    static void sendCode(Account a) {
        a.code = String.valueOf(100000 + random.nextInt(900000));
        log("mail to " + a.email + ": registration code for " + a.login + " is " + a.code);
    }

    /** regaccend.php: 1000 confirmed, 1001 wrong code, 1003 unknown login */
    static String confirm(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("username", ""));
        if (a == null)
            return "1003";
        if (!a.confirmed && !p.getOrDefault("n", "").trim().equals(a.code))
            return "1001";
        a.confirmed = true;
        return "1000";
    }

    /** regaccresend.php: 1000 new code sent, 1001 wrong login or password, 1002 already confirmed */
    static String resendCode(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("username", ""));
        if (a == null || !a.passmd.equals(p.get("passmd")))
            return "1001";
        if (a.confirmed)
            return "1002";
        sendCode(a);
        return "1000";
    }

    static Account signedIn(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("username", ""));
        return a != null && a.confirmed && a.passmd.equals(p.get("passmd")) ? a : null;
    }

    /** phpb/tparam.php: answers are JSON arrays whose first object holds "result" */
    static String tparam(Map<String, String> p) {
        switch (p.getOrDefault("act", "")) {
            case "getpass":
                return p.containsKey("tpassd") ? setPassword(p) : restoreCode(p);
            case "get_countries": {
                Account a = signedIn(p);
                String cc = a != null ? a.cc : Map.of("ru", "ru", "es", "es", "et", "ee").getOrDefault(p.getOrDefault("lang", ""), "en");
                return "[{\"result\":1000,\"cc\":\"" + cc + "\"},"
                        + country("ru", "Russia", "RUB") + "," + country("by", "Belarus", "BYN") + ","
                        + country("ee", "Estonia", "EUR") + "," + country("es", "Spain", "EUR") + ","
                        + country("en", "United Kingdom", "GBP") + "," + country("us", "United States", "USD") + "]";
            }
            default:
                // settoken (payment), tracker_add (tariff or trial device), tracker_enable (paid): not offered here
                return signedIn(p) == null ? "[{\"result\":1001}]" : "[{\"result\":1018}]";
        }
    }

    static String country(String code, String name, String currency) {
        return "{\"code\":\"" + code + "\",\"country\":\"" + name + "\",\"defvlt\":\"" + currency + "\",\"vlt\":[\"" + currency + "\"]}";
    }

    /** getpass, first step: the login or e-mail; the answer code goes by "e-mail", the request code back to the app */
    static String restoreCode(Map<String, String> p) {
        String name = p.getOrDefault("getusername", "").trim();
        for (Account a : accounts.values()) {
            if (a.login.equals(name) || a.email.equalsIgnoreCase(name)) {
                Restore r = new Restore();
                r.login = a.login;
                r.answer = String.valueOf(100000 + random.nextInt(900000));
                String requestCode = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                restores.put(requestCode, r);
                log("mail to " + a.email + ": password restore code for " + a.login + " is " + r.answer);
                return "[{\"result\":1000,\"username\":\"" + a.login + "\",\"code\":\"" + requestCode + "\"}]";
            }
        }
        return "[{\"result\":1016}]";
    }

    /** getpass, second step: request code, the answer code from the e-mail and the new password */
    static String setPassword(Map<String, String> p) {
        Restore r = restores.get(p.getOrDefault("tpassd", ""));
        if (r == null)
            return "[{\"result\":1012}]";
        if (!r.answer.equals(p.getOrDefault("p", "").trim()))
            return "[{\"result\":1033}]";
        restores.remove(p.get("tpassd"));
        accounts.get(r.login).passmd = md5(p.getOrDefault("passwd", ""));
        return "[{\"result\":1000,\"username\":\"" + r.login + "\"}]";
    }

    /** upkmlwpt_api.php (legacy zip of a track, the file part "filename"): 1000 taken, 1001 wrong login or password,
     *  1002 no file received, 1003 the file is not a zip holding a .kml */
    static String zipUpload(Map<String, String> p) {
        Account a = signedIn(p);
        if (a == null)
            return "1001";
        if (!p.containsKey("filename.bytes"))
            return "1002";
        String kml = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(p.get("filename.bytes").getBytes(StandardCharsets.ISO_8859_1)))) {
            for (ZipEntry entry; kml == null && (entry = zip.getNextEntry()) != null; )
                if (entry.getName().toLowerCase().endsWith(".kml"))
                    kml = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            kml = null;
        }
        if (kml == null)
            return "1003";
        int coordinates = 0;
        Matcher m = Pattern.compile("<coordinates>([^<]*)</coordinates>").matcher(kml);
        while (m.find())
            coordinates += m.group(1).isBlank() ? 0 : m.group(1).trim().split("\\s+").length;
        Upload upload = new Upload(p.getOrDefault("track_name", ""), coordinates);
        a.uploads.add(upload);
        log("zip upload of " + a.login + ": track " + quote(upload.trackName()) + " with " + coordinates + " coordinates");
        return "1000";
    }

    /** trip_app_list.php: the account's travels; a JSON array of travels or points, a bare code, or [{"result":"100x"}] */
    static String trip(Map<String, String> p) {
        Account a = signedIn(p);
        if (a == null)
            return "[{\"result\":\"1001\"}]";
        String act = p.getOrDefault("act", "");
        if (act.equals("list")) {
            List<String> list = new ArrayList<>();
            for (Travel t : travels.values())
                if (t.owner.equals(a.login))
                    list.add(travelJson(t));
            return "[" + String.join(",", list) + "]";
        }
        if (act.equals("add")) {
            for (Travel t : travels.values())
                if (t.owner.equals(a.login) && t.name.equals(p.getOrDefault("name", "")))
                    return "2";
            Travel t = new Travel();
            t.id = ++lastSiteId;
            t.owner = a.login;
            setTravel(t, p);
            travels.put(t.id, t);
            return String.valueOf(t.id);
        }
        Travel t = travels.get(intOf(p.get("id")));
        switch (act) {
            case "get":
            case "track":
                if (t == null)
                    return "[{\"result\":\"1007\"}]";
                if (!t.owner.equals(a.login))
                    return "[{\"result\":\"1006\"}]";
                if (act.equals("get"))
                    return "[" + travelJson(t) + "]";
                List<String> all = new ArrayList<>(t.track);
                for (Map.Entry<Integer, Map<String, String>> point : t.points.entrySet())
                    all.add(pointJson(point.getKey(), point.getValue(), null));
                return "[" + String.join(",", all) + "]";
            case "update":
            case "finish":
            case "bbox":
                if (t == null)
                    return "5";
                if (!t.owner.equals(a.login))
                    return "6";
                if (act.equals("update"))
                    setTravel(t, p);
                else if (act.equals("finish"))
                    t.finished = intOf(p.get("finished"));
                else
                    t.bbox = p.getOrDefault("bbox", "");
                return "0";
            default:
                return null;
        }
    }

    static void setTravel(Travel t, Map<String, String> p) {
        t.name = p.getOrDefault("name", "");
        t.premode = intOf(p.get("premode"));
        t.premodeswitch = intOf(p.get("premodeswitch"));
        t.sendtype = intOf(p.get("sendtype"));
        t.interval = intOf(p.get("interval"));
        t.pvt = intOf(p.get("pvt"));
        t.pvtcomm = intOf(p.get("pvtcomm"));
        t.sendcomm = intOf(p.get("sendcomm"));
        // the app asks for a chat (1) or none (0); the platform answers with the chat's code or ""
        t.chatcode = intOf(p.get("chatcode")) == 0 ? "" : t.chatcode != null && !t.chatcode.isEmpty() ? t.chatcode : "chat" + t.id;
        t.view = intOf(p.get("view"));
        t.finished = intOf(p.get("finished"));
    }

    /** one entry of the travel list, as TravelManager.LoadTravel */
    static String travelJson(Travel t) {
        return "{\"id\":" + t.id + ",\"name\":" + quote(t.name) + ",\"premode\":" + t.premode + ",\"premodeswitch\":" + t.premodeswitch
                + ",\"sendtype\":" + t.sendtype + ",\"interval\":" + t.interval + ",\"pvt\":" + t.pvt + ",\"pvtcomm\":" + t.pvtcomm
                + ",\"sendcomm\":" + t.sendcomm + ",\"chatcode\":" + quote(t.chatcode) + ",\"view\":" + t.view
                + ",\"finished\":" + t.finished + ",\"bbox\":" + quote(t.bbox) + "}";
    }

    /** uplgtdata.php: track points of a travel, appended or replacing a day (0: all); 1000 taken, 1007 no such travel */
    static String track(Map<String, String> p) {
        Account a = signedIn(p);
        if (a == null)
            return "1001";
        Travel t = travels.get(intOf(p.get("id")));
        if (t == null)
            return "1007";
        if (!t.owner.equals(a.login))
            return "1006";
        int day = intOf(p.get("day"));
        if (p.getOrDefault("mode", "").equals("replace"))
            t.track.removeIf(point -> day == 0 || intOf(field(point, "day")) == day);
        t.track.addAll(objects(p.getOrDefault("data", "[]")));
        return "1000";
    }

    /** phpb/lgtpoint.php: setpoint (new when id is 0), getpoint, delpoint of a travel's point */
    static String point(String host, Map<String, String> p) {
        Account a = signedIn(p);
        if (a == null)
            return "[{\"result\":\"1001\"}]";
        Travel t = travels.get(intOf(p.get("travel")));
        if (t == null)
            return "[{\"result\":\"1007\"}]";
        if (!t.owner.equals(a.login))
            return "[{\"result\":\"1006\"}]";
        int id = intOf(p.get("id"));
        switch (p.getOrDefault("act", "")) {
            case "setpoint": {
                if (!t.points.containsKey(id))
                    id = ++lastPointId;
                Map<String, String> fields = new LinkedHashMap<>(p);
                for (String key : new String[]{"username", "passmd", "act", "travel", "id", "photo", "photo.size", "photo.bytes"})
                    fields.remove(key);
                t.points.put(id, fields);
                if (p.containsKey("photo.bytes"))
                    t.photos.put(id, p.get("photo.bytes").getBytes(StandardCharsets.ISO_8859_1));
                return "[" + pointJson(id, fields, photoUrl(host, t, id)) + "]";
            }
            case "getpoint":
                if (!t.points.containsKey(id))
                    return "[{\"result\":\"1007\"}]";
                return "[" + pointJson(id, t.points.get(id), photoUrl(host, t, id)) + "]";
            case "delpoint":
                if (t.points.remove(id) == null)
                    return "[{\"result\":\"1007\"}]";
                t.photos.remove(id);
                return "[{\"result\":\"1000\"}]";
            default:
                return null;
        }
    }

    static String photoUrl(String host, Travel t, int id) {
        return t.photos.containsKey(id) ? "https://" + host + "/photos/" + t.id + "/" + id + ".jpg" : "";
    }

    /** a point as stored; with a "result" and its "photo" when answering a point request */
    static String pointJson(int id, Map<String, String> fields, String photo) {
        StringBuilder sb = new StringBuilder("{");
        if (photo != null)
            sb.append("\"result\":\"1000\",");
        sb.append("\"id\":\"").append(id).append('"');
        for (Map.Entry<String, String> f : fields.entrySet())
            sb.append(',').append(quote(f.getKey())).append(':').append(quote(f.getValue()));
        if (photo != null)
            sb.append(",\"photo\":").append(quote(photo));
        return sb.append('}').toString();
    }

    static synchronized void sendPhoto(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        Travel t = parts.length == 4 ? travels.get(intOf(parts[2])) : null;
        sendFile(ex, path, t == null ? null : t.photos.get(intOf(parts[3].replace(".jpg", ""))), "image/jpeg");
    }

    /** /download/NAME: the file download-NAME beside this one, 404 for other names */
    static void sendDownload(HttpExchange ex, String path) throws IOException {
        String name = path.substring("/download/".length());
        Path file = topics.resolve("download-" + name);
        sendFile(ex, path, name.matches("[\\w.-]+") && Files.exists(file) ? Files.readAllBytes(file) : null,
                "application/vnd.android.package-archive");
    }

    static void sendFile(HttpExchange ex, String path, byte[] bytes, String type) throws IOException {
        log("GET " + path + " -> " + (bytes == null ? "404" : bytes.length + " bytes"));
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    static int intOf(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /** the objects of a JSON array of flat objects, as their text */
    static List<String> objects(String array) {
        List<String> list = new ArrayList<>();
        int depth = 0, start = -1;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\')
                    i++;
                else if (c == '"')
                    inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                list.add(array.substring(start, i + 1));
            }
        }
        return list;
    }

    /** a number field of a flat JSON object */
    static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?(-?[0-9.]+)").matcher(object);
        return m.find() ? m.group(1) : null;
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.append('"').toString();
    }

    static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** multipart/form-data: text fields by name; a file part as "name" = file name, "name.size", and its bytes (ISO-8859-1) as "name.bytes" */
    static Map<String, String> multipart(byte[] body, String type) {
        Map<String, String> p = new LinkedHashMap<>();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                p.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                p.put(name + ".size", String.valueOf(value.length()));
                p.put(name + ".bytes", value);
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** the request for the log, with passwords left out */
    static String shown(Map<String, String> p) {
        Map<String, String> s = new LinkedHashMap<>(p);
        for (String secret : new String[]{"passwd", "passmd"})
            s.computeIfPresent(secret, (k, v) -> "***");
        s.keySet().removeIf(k -> k.endsWith(".bytes"));
        return s.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
        try {
            Files.writeString(logFile, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("log: " + e);
        }
    }
}
