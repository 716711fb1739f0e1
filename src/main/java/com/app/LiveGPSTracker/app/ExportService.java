/*
 * Exports one stored trip from TravelManager into a file in one of four formats, chosen by an
 * integer type: GPX, KML built as a DOM tree, KML with gx:Track timestamps, or OziExplorer PLT
 * with optional .wpt waypoint files. onStartCommand unpacks the options from the start intent's
 * extras, shows a progress notification with a cancel action and runs exportData on a daemon
 * thread. exportData collects the points of the selected days and passes them to the generator for
 * the chosen format. That generator builds the output text point by point, posting ExportProgress
 * to the application's progress holder and refreshing the notification as it goes. A later start
 * intent with the stop action sets isNeedStop, which the generator loops check before every point;
 * when the flag is set nothing is written, otherwise the file is written and
 * showFinishNotification stops the service.
 */
package com.app.LiveGPSTracker.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.google.gson.Gson;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Started service that cannot be bound and is driven only by start intents; the fields below hold
 * the options of the current export and are shared between the main thread and the export thread.
 */
public class ExportService extends Service {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String Tag = this.getClass().getName();
    private SharedPreferences preferences;
    private Thread exportThread;
    private String CHANNEL_ID = "Service_LGT";
    private String CHANNEL_NAME = "Main channel";
    /**
     * Source of the tracks and waypoints; stays null when the application instance is missing, and
     * then exportData does no work at all.
     */
    private TravelManager tripManager;
    /**
     * Output format: 0 GPX, 1 DOM KML, 2 KML with gx:Track, 3 PLT; exportData has no branch for
     * any other value, so nothing is exported.
     */
    private int exportType = 0;
    /**
     * 0 writes times in UTC with a trailing Z; any other value writes each point's local time,
     * using the offset stored in that point, with no zone suffix.
     */
    private int utcType = 0;
    /**
     * Trip id passed to every TravelManager call during the export.
     */
    private int id;
    /**
     * Day offsets counted back from the last day of the trip, as isDaySelected compares them, so 0
     * means the last day; entries are only added, never removed.
     */
    private Set<Integer> selectedDays = new HashSet<>();
    /**
     * Base name without extension; getFile joins it with dirName and adds the extension and any
     * copy suffix.
     */
    private String fileName = "";
    private String dirName = "";
    /**
     * Points gathered by the GPX, extended KML and PLT branches before they are handed to a
     * generator; points are appended to it.
     */
    private ArrayList<TravelManager.TravelPoint> list = new ArrayList<>();
    /**
     * Raised by the stop action; every generator loop and the KML path loop read it to leave early
     * and skip writing the file.
     */
    private boolean isNeedStop = false;
    private boolean exportWayPoints = false;
    /**
     * Builder shared by the start notification and the per-point progress updates;
     * showFinishNotification replaces it with the final one.
     */
    private NotificationCompat.Builder builder;
    private NotificationManagerCompat notificationManager;
    /**
     * Start, progress and finish notifications all use this id, so each replaces the previous one
     * in place and a single cancel removes it.
     */
    public static final int NOTIFY_ID = 6550;

    @Override
    public void onCreate(){
        super.onCreate();
        // Without the application instance tripManager stays null, which makes exportData skip all
        // work.
        if (App_Application.getInstance() != null) {
            tripManager = App_Application.getInstance().getTravelManager();
        }
        // Preferences are loaded here but not read by any of the methods below.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Если это команда на остановку
        if (intent != null && intent.getAction() != null && intent.getAction().equals("stop_service_action")) {
            // Stop branch: the flag is raised so the export thread leaves its loop at its next
            // point without writing a file, then the service stops, its notification is removed
            // and a stop marker is posted for observers.
            Logger.v(Tag, "Export track was terminated by \"Stop\" button", false);
            isNeedStop = true;
            // On O and later the service was put in the foreground by showStartNotification, so it
            // leaves foreground and drops that notification before stopping.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                stopForeground(true);
                stopSelf();
            } else
                stopSelf();
            // Убираем нотификацию сервиса
            if(notificationManager != null)
                notificationManager.cancel(NOTIFY_ID);
            // A progress of -1 with an empty file name marks a stopped export, apart from the 0 to
            // 100 percentages posted during work.
            App_Application.getInstance().getExportProgress().postValue(new ExportProgress(-1, "", 0));

        }
        // Если надо экспортировать трек
        else{
            // Распаковываем данные из Bundle
            Bundle bundle = intent != null ? intent.getExtras() : null;
            // Without extras, for example when the system restarts the sticky service with a null
            // intent, the option fields keep whatever values they already hold.
            if(bundle != null) {
                exportType = bundle.getInt("type", 0);
                utcType = bundle.getInt("utc_type", 0);
                id = bundle.getInt("id", 0);
                Gson gson = new Gson();
                // "selected" holds a JSON array; read into a raw Set, Gson yields its numbers as
                // Double, so each is cast back to int, e.g. "[0,2]" becomes {0, 2}.
                Set<Double> doublestrings = gson.fromJson(bundle.getString("selected"), Set.class);
                for (double d : doublestrings)
                    selectedDays.add((int)d);
                fileName = bundle.getString("file");
                dirName = bundle.getString("dir");
                // The waypoint flag is read only by generateGpx and generatePlt.
                exportWayPoints = bundle.getBoolean("waypoints");
            }
            // Показываем нотификацию
            showStartNotification();
            // Стартуем поток экспорта
            exportThread = new Thread(() -> {
                // Any exception thrown by the export ends the thread with a single log line.
                try {
                    exportData();
                }
                catch (Exception exc){
                    Logger.v(Tag, "Track export was interrupted.", true);
                }
            });
            // A daemon thread does not keep the JVM alive on its own.
            exportThread.setDaemon(true);
            exportThread.start();

        }
        // START_STICKY asks the system to recreate the service after it is killed; that redelivery
        // comes with a null intent and takes the export branch.
        return START_STICKY;
    }

    /**
     * Binding is not supported; all control goes through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Здесь происходит экспорт данных в нужный файл
     */
    private void exportData(){
        // Runs on the export thread. Each branch walks day codes 1 to N, where N is
        // getChildCodeById(id), keeps the tracks of the days isDaySelected accepts, and calls one
        // generator; exportType has one value, so at most one branch runs.
        if(tripManager != null) {

            // ФОРМАТ GPX
            if (exportType == 0) {
                // Day codes start at 1, hence i + 1 in both the selection check and the track
                // lookup.
                for (int i = 0; i < tripManager.getChildCodeById(id); i++) {
                    if (isDaySelected(i + 1)) {
                        if (tripManager != null) {
                            ArrayList<TravelManager.TravelPoint> st = tripManager.getTrackById(id, i + 1);
                            if (st != null && st.size() != 0)
                                list.addAll(st);
                        }
                    }
                }
                // With no points in the selected days, stopEmptyExport removes the notification
                // and stops without creating a file.
                if (list.size() != 0)
                    generateGpx(getFile(".gpx"), tripManager.getTravelById(id).getTravelName(), list);
                else
                    stopEmptyExport();
            }
            // ФОРМАТ KML
            if (exportType == 1) {
                // Each day's track is kept as its own list so addPath writes one Placemark per
                // day; markcount totals all points so the progress bar spans every day.
                KML kml = new KML(getApplicationContext());
                ArrayList<ArrayList<TravelManager.TravelPoint>> in = new ArrayList<>();
                int markcount = 0;
                for (int i = 0; i < tripManager.getChildCodeById(id); i++) {
                    if (isDaySelected(i + 1)) {
                        if (tripManager != null) {
                            ArrayList<TravelManager.TravelPoint> st = tripManager.getTrackById(id, i + 1);
                            if (st != null && st.size() != 0) {
                                in.add(st);
                                markcount += st.size();
                            }
                        }
                    }
                }
                // Both must be set before addPath: it divides its running point count by the node
                // count and reads the file's name on every point.
                kml.setNodeCount(markcount);
                File f = getFile(".kml");
                kml.setFile(f);

                Logger.v(Tag, "Start export track to " + f.getAbsolutePath() + ". Count of point is " + markcount, true);

                // All days share one DOM document and one running counter inside the KML object.
                for (ArrayList<TravelManager.TravelPoint> lst : in)
                    kml.addPath(lst, tripManager.getTravelById(id).getTravelName(), notificationManager, builder);

                // After a stop the DOM is dropped and no file is written; with an empty selection
                // this branch still writes a KML whose Document element has no children, and the
                // result of writeFile is not checked before the finish notification.
                if (!isNeedStop) {
                    kml.writeFile(f);
                    showFinishNotification(f);
                }
            }
            // ФОРМАТ EXTKML
            if (exportType == 2) {
                // Same day walk as the GPX branch, copying points one by one into the shared list.
                for (int i = 0; i < tripManager.getChildCodeById(id); i++) {
                    if (isDaySelected(i + 1)) {
                        if (tripManager != null) {
                            ArrayList<TravelManager.TravelPoint> st = tripManager.getTrackById(id, i + 1);
                            if (st != null && st.size() != 0)
                                for (TravelManager.TravelPoint p : st)
                                    list.add(p);
                        }
                    }
                }
                // Only a non-empty selection reaches generateExtKml, which reads the first point
                // of the list.
                if (list.size() != 0) {
                    File f = getFile(".kml");
                    generateExtKml(f, tripManager.getTravelById(id).getTravelName(), list);
                    showFinishNotification(f);
                }
                else
                    stopEmptyExport();
            }
            // ФОРМАТ PLT
            if (exportType == 3) {
                // Same day walk again, for the PLT generator.
                for (int i = 0; i < tripManager.getChildCodeById(id); i++) {
                    if (isDaySelected(i + 1)) {
                        if (tripManager != null) {
                            ArrayList<TravelManager.TravelPoint> st = tripManager.getTrackById(id, i + 1);
                            if (st != null && st.size() != 0)
                                for (TravelManager.TravelPoint p : st)
                                    list.add(p);
                        }
                    }
                }
                // With no points the export ends without a file, as in the GPX branch.
                if (list.size() != 0)
                    generatePlt(getFile(".plt"), tripManager.getTravelById(id).getTravelName(), list);
                else
                    stopEmptyExport();
            }
        }
    }
    /**
     * Replaces the progress notification with a final one that shows the output path in expanded
     * text, has no progress bar (setProgress(0,0,false)) and is not ongoing, so the user can
     * dismiss it; the title resource gets an empty string argument.
     */
    private void showFinishNotification(File f){
        builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentText(getApplicationContext().getString(R.string.notify_load_track_complete))
                    .setContentTitle(getApplicationContext().getString(R.string.export_track_process_title, ""))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getApplicationContext().getString(R.string.export_track_process_completed_hint, f.getAbsolutePath())))
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(false)
                .setProgress(0,0,false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(false);
        // Posting under the same id swaps the progress notification for this one.
        notificationManager.notify(NOTIFY_ID, builder.build());
        Logger.v(Tag, "Show finish notification.", false);
        // stopForeground(false) leaves foreground state but keeps the finish notification on
        // screen; stopSelf then ends the service.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(false);
            stopSelf();
        } else
            stopSelf();
    }
    /**
     * Ends an export that found no points: on O and later it leaves foreground and removes the
     * notification, the explicit cancel covers older versions, and the service stops without any
     * file or finish notification.
     */
    private void stopEmptyExport(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            stopForeground(true);
        if(notificationManager != null)
            notificationManager.cancel(NOTIFY_ID);
        stopSelf();
    }

    /**
     * Escapes the characters that break XML element text; & is replaced first so the ampersands of
     * entities added afterwards are not escaped again, e.g. "A&B<C" becomes "A&amp;B&lt;C". Quotes
     * are left as they are, and every caller places the result inside element content. A null
     * input returns null.
     */
    private static String escapeXml(String s){
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    /**
     * Функция для создания нотификации начала операции экспорт
     */
    private void showStartNotification(){


        // On O and later a notification needs a channel; the channel is created on every start
        // with the same id and low importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager1.createNotificationChannel(channel);
        }

        // The cancel action sends a start intent with the stop action back to this same service,
        // which onStartCommand handles in its first branch.
        Intent stopService = new Intent(this, ExportService.class);
        stopService.setAction("stop_service_action");
        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent of this kind.
        PendingIntent pendingStopService =
                PendingIntent.getService(this, 0, stopService,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing notification with a determinate bar at 0 of 100; the generators move this same
        // builder's bar forward point by point.
        builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(getApplicationContext().getString(R.string.export_track_process_title))
                    .setContentText(fileName)
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(false)
                    .setProgress(100, 0, false)
                    .setOngoing(true)
                    .addAction(R.drawable.ic_launcher, getString(R.string.cancel), pendingStopService)
                    .setPriority(NotificationCompat.PRIORITY_LOW);

        // On O and later the service enters the foreground with this notification; before O the
        // notification is only posted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            startForeground(NOTIFY_ID, builder.build());
        else
            notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * Returns a path in dirName that does not exist yet by adding _1, _2 and so on before the
     * extension: if trip.gpx and trip_1.gpx exist, the result is trip_2.gpx. Nothing is created
     * here, so the name is free only until something writes it.
     */
    private File getFile(String pReference){
        String filereference = pReference;
        File f = new File(dirName + "/" + fileName + filereference);
        int countCopy = 1;
        // Такой файл уже существует
        while (f.exists()) {
            f = new File(dirName + "/" + fileName + "_" + countCopy + filereference);
            countCopy++;
        }
        return f;
    }
    /**
     * Only logs; an export is stopped through isNeedStop, which only the stop branch of
     * onStartCommand sets.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(Tag, "Destroy service.", false);
    }


    /**
     * Builds the whole GPX in memory as strings: filtered waypoints first, then one trk with a
     * trkseg for each day and, when the trip does not join its parts, for each section start.
     * Everything is written in one pass at the end.
     */
    private void generateGpx(File file, String header, ArrayList<TravelManager.TravelPoint> pointlist) {
        // Вычисляем формат даты для конвертаци daytime->string
        SimpleDateFormat sdf;
        // In UTC mode the pattern ends with a literal Z; otherwise times carry no zone suffix
        // because each point is printed in its own offset.
        if(utcType == 0)
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        else
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // getFile already returned an unused path, so this delete only matters if the file
        // appeared after that call.
        if (file.exists()) {
            file.delete();
        }
        Logger.v(Tag, "Start export track to " + file.getAbsolutePath() + ". Count of point is " + pointlist.size(), true);


        // The trip name becomes the trk name, escaped for XML.
        String trkName = "<name>" + escapeXml(header) + "</name>\n";
        String wpts = "";

        // Если надо экспортировать фигурные точки.
        if (exportWayPoints) {
            Logger.v(Tag, "Export waypoint flag enabled.", false);
            // The waypoint list is filtered in place: for each unselected day code, entries with
            // that child code are removed, walking backwards so remove(j) does not shift entries
            // not yet visited.
            ArrayList<TravelManager.TravelPoint> exportWaypointList = tripManager.getPointsById(id);
            for (int i = 0; i < tripManager.getChildCodeById(id); i++)
                if (!isDaySelected(i + 1)) {
                    for (int j = exportWaypointList.size() - 1; j >= 0; j--) {
                        if (exportWaypointList.get(j).getChildCode() == i + 1) {
                            exportWaypointList.remove(j);
                        }
                    }
                }

            for (TravelManager.TravelPoint point : exportWaypointList) {
                // Only entries with a positive point type become wpt elements.
                if (point.getPointType() > 0) {
                    Logger.v(Tag, "Point name: " + point.getNamePoint() + ". Point type: " + point.getPointType() +
                            " ChildCode = " + point.getChildCode(), false);
                    if(utcType == 0) {
                        Logger.v(Tag, "Set time zone to UTC", false);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    else{
                        // Builds the offset suffix for the zone ID: a positive value gets an
                        // explicit plus, a negative one keeps its own minus, and zero leaves the
                        // plain GMT zone.
                        String utc = (point.getUtc() == 0 ? "" : (point.getUtc() > 0 ? "+" + point.getUtc() : "" +point.getUtc()));
                        Logger.v(Tag, "Set time zone to UTC" + utc, false);
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT" + utc));
                    }
                    // Points with a site id above 100 get a url to their page on the domain WebApi
                    // reports; all others get no url element.
                    String link = point.getSiteid() > 100 ? WebApi.getHttpsDomainPath(getApplicationContext()) + "/point_" + point.getSiteid() + ".html" : "";
                    // Unix time is in seconds; multiplying by 1000L in long arithmetic gives the
                    // milliseconds Date expects.
                    wpts = wpts + "<wpt lat=\"" + point.getLatitude() + "\" lon=\"" + point.getLongitude() + "\">\n"
                            + "<ele>" + point.getAltitude() + "</ele>\n"
                            + "<name>" + escapeXml(point.getNamePoint()) + "</name>\n"
                            + "<time>" + sdf.format(new Date(point.getUnixtime() * 1000L)) + "</time>\n"
                            + (point.getDescPoint().isEmpty() ? "" : "<desc>" + escapeXml(point.getDescPoint()) + "</desc>\n")
                            + (link.isEmpty() ? "</wpt>\n" : "<url>" + link + "</url>\n</wpt>\n");
                }
            }
        }
        else
            Logger.v(Tag, "Export waypoint flag disabled.", false);

        // Reads the first point, so the list must be non-empty, as exportData guarantees; starting
        // from that point's day keeps the first point from opening an extra segment.
        int currentChildcode = pointlist.get(0).getChildCode();
        // One progress object is changed and posted again for each point.
        ExportProgress progress = new ExportProgress(0, file.getAbsolutePath(), pointlist.size());
        String trkPoint = "<trkseg>\n";
        int currentPoint = 0;
        for (TravelManager.TravelPoint point : pointlist) {
            // Checked before each point; breaking out here also skips the file write below.
            if (isNeedStop) break;

            currentPoint++;
            // Float division keeps the fraction: point 50 of 200 gives 0.25 * 100 = 25, where
            // integer division would give 0 until the last point.
            progress.progress = (int) ((float) currentPoint / pointlist.size() * 100);
            progress.currentPoint = currentPoint;
            // Progress is posted and the notification rebuilt for every single point.
            App_Application.getInstance().getExportProgress().postValue(progress);

            builder.setProgress(100, progress.progress, false);
            builder.setContentText(file.getName()).setStyle(new NotificationCompat.BigTextStyle().bigText(getApplicationContext().getString(R.string.export_track_process_hint1, file.getAbsolutePath())));

            if(notificationManager != null)
                notificationManager.notify(NOTIFY_ID, builder.build());

            // Вычисляем часовой пояс трека
            if(utcType == 0) {
                Logger.v(Tag, "Set time zone to UTC", false);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            else{
                String utc = (point.getUtc() == 0 ? "" : (point.getUtc() > 0 ? "+" + point.getUtc() : "" +point.getUtc()));
                Logger.v(Tag, "Set time zone to UTC" + utc, false);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT" + utc));
            }
            // Точка относится к текущему дню трека
            if (currentChildcode == point.getChildCode()) {
                // Within one day, a point flagged as a section start opens a new segment unless
                // the trip joins its parts.
                if(tripManager.getTravelById(id).getJoinParts() == 0 && point.getBeginSection() == 1){
                    trkPoint = trkPoint + "</trkseg>\n<trkseg>\n";
                }
                // String.format uses the default locale, which may print a comma decimal
                // separator; the replace turns 123,500000 into 123.500000.
                trkPoint = trkPoint
                        + "<trkpt lat=\"" + point.getLatitude() + "\" lon=\"" + point.getLongitude() + "\">\n"
                        + "<time>" + sdf.format(new Date(point.getUnixtime() * 1000L)) + "</time>\n"
                        + "<sat>" + point.getSatCount() + "</sat>\n"
                        + "<ele>" + String.format("%.6f", point.getAltitude()).replace(",", ".") + "</ele>\n"
                        + "<magvar>" + point.getAzimuth() + "</magvar>\n"
                        + "<hdop>" + point.getHdop() + "</hdop>\n"
                        + "<pdop>" + point.getAccuracy() + "</pdop>\n"
                        + "</trkpt>\n";
            } else {
                // A day change closes the open segment and opens a new one; the section flag is
                // not checked because the new segment already starts at this point.
                trkPoint = trkPoint
                        + "</trkseg>\n" +
                        "<trkseg>\n";
                currentChildcode = point.getChildCode();
                trkPoint = trkPoint
                        + "<trkpt lat=\"" + point.getLatitude() + "\" lon=\"" + point.getLongitude() + "\">\n"
                        + "<time>" + sdf.format(new Date(point.getUnixtime() * 1000L)) + "</time>\n"
                        + "<sat>" + point.getSatCount() + "</sat>\n"
                        + "<ele>" + String.format("%.6f", point.getAltitude()).replace(",", ".") + "</ele>\n"
                        + "<magvar>" + point.getAzimuth() + "</magvar>\n"
                        + "<hdop>" + point.getHdop() + "</hdop>\n"
                        + "<pdop>" + point.getAccuracy() + "</pdop>\n"
                        + "</trkpt>\n";
            }
        }
        // Записываем файл, если экспорт не был остановлен кнопкой "Стоп"
        if (!isNeedStop) {
            Logger.v(Tag, "Track was created in GPX format. Write to file", true);
            try {
                FileWriter osw = new FileWriter(file, false);
                // Fixed XML header and metadata, then waypoints, then the trk; the closing
                // </trkseg> ends the segment still open after the last point.
                osw.append(
                        "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n" +
                                "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"LiveGPSTracker\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"  xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n" +
                                "<metadata>\n" +
                                "    <link href=\"http://www.garmin.com\">\n" +
                                "      <text>Garmin International</text>\n" +
                                "    </link>\n" +
                                "  </metadata>\n");
                osw.append(wpts);
                osw.append("<trk>\n");
                osw.append(trkName);
                osw.append(trkPoint);
                osw.append("</trkseg>\n" +
                        "</trk>\n" +
                        "</gpx>");
                osw.flush();
                osw.close();
                Logger.v(Tag, "File created successfully.", true);
            } catch (final IOException e) {
                // A write failure is only logged; the finish notification below is still shown.
                Logger.e("generateGpx", "Error writting path. Error message is " + e.getMessage(), true);
            }

            showFinishNotification(file);
        }

    }

    /**
     * Builds an OziExplorer track text in memory and, when waypoints are requested, writes them
     * first into one or more .wpt files next to the track.
     */
    public void generatePlt(File file, String header, ArrayList<TravelManager.TravelPoint> pointlist ) {


        if (file.exists()) {
            file.delete();
        }
        Logger.v(Tag, "Start export track to " + file.getAbsolutePath() + ". Count of point is " + pointlist.size(), true);
        String trkPoint;
        // Date and time of day are written as two separate fields, ddMMyy and HHmmss.SSS.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
        SimpleDateFormat sdftime = new SimpleDateFormat("HHmmss.SSS");

        // Если надо экспортировать waypoint-точки.
        if (exportWayPoints) {
            // The first .wpt path is picked before any waypoint file is written.
            File f1 = getFile(".wpt");
            Logger.v(Tag, "Export waypoint flag enabled.", false);
            ArrayList<TravelManager.TravelPoint> export = tripManager.getPointsById(id);

            // Удаляем точки в тех днях, в которых не надо экспортировать точки
            for (int i = 0; i < tripManager.getChildCodeById(id); i++)
                if (!isDaySelected(i + 1)) {
                    for (int j = export.size() - 1; j >= 0; j--) {
                        if (export.get(j).getChildCode() == i + 1) {
                            export.remove(j);
                        }
                    }
                }

            // countWaypoint counts every entry of the filtered list, not only those written, so
            // numbers skip where entries of type 0 or less make no line. After entry 1000 the file
            // is written and a new one begun: 2500 entries give files covering 1000, 1000 and 500
            // entries.
            int countWaypoint = 1;
            String wpts = "";

            for (TravelManager.TravelPoint point : export) {
                if (point.getPointType() > 0) {
                    if (utcType == 0) {
                        Logger.v(Tag, "Set time zone to UTC", false);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        sdftime.setTimeZone(TimeZone.getTimeZone("UTC"));
                    } else {
                        String utc = (point.getUtc() == 0 ? "" : (point.getUtc() > 0 ? "+" + point.getUtc() : "" + point.getUtc()));
                        Logger.v(Tag, "Set time zone to UTC" + utc, false);
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT" + utc));
                        sdftime.setTimeZone(TimeZone.getTimeZone("GMT" + utc));
                    }
                    Logger.v(Tag, "Point name: " + point.getNamePoint() + ". Point type: " + point.getPointType() +
                            " ChildCode = " + point.getChildCode(), false);
                    // Comma-separated line; the name is inserted as it is and the description is
                    // cut to its first 40 characters.
                    wpts = wpts + countWaypoint
                            + "," + point.getNamePoint()
                            + "," + point.getLatitude()
                            + "," + point.getLongitude()
                            + "," + sdf.format(new Date(point.getUnixtime() * 1000L))
                            + ",0,1,,,,,,"
                            + point.getDescPoint().substring(0, Math.min(40, point.getDescPoint().length()))
                            + ",,,," + point.getAltitude() + ",,0,17\n";

                }
                if (countWaypoint < 1000)
                    countWaypoint++;
                else {
                    try {
                        FileWriter osw = new FileWriter(f1, false);
                        osw.append("OziExplorer Waypoint File Version 1.1\n" +
                                "WGS 84\n" +
                                "Reserved 2\n" +
                                "garmin\n");
                        osw.append(wpts);
                        osw.flush();
                        osw.close();
                        Logger.v(Tag, "File created successfully.", true);
                    } catch (IOException e) {
                        Logger.e("generatePlt", "Error writting path. Error message " + e.getMessage(), true);
                    }
                    // The previous file now exists, so getFile returns a new suffixed name for the
                    // next chunk.
                    f1 = getFile(".wpt");
                    wpts = "";
                    countWaypoint = 1;
                }

            }
            // The last chunk is written only if it produced at least one line.
            if (!wpts.isEmpty()) {
                try {
                    FileWriter osw = new FileWriter(f1, false);

                    osw.append("OziExplorer Waypoint File Version 1.1\n" +
                            "WGS 84\n" +
                            "Reserved 2\n" +
                            "garmin\n");
                    osw.append(wpts);
                    osw.flush();
                    osw.close();
                    Logger.v(Tag, "File created successfully.", true);
                } catch (IOException e) {
                    Logger.e("generatePlt", "Error writting path. Error message " + e.getMessage(), true);
                }
            }

        } else
            Logger.v(Tag, "Export waypoint flag disabled.", false);


        // The name line has its commas turned into underscores because its fields are
        // comma-separated; the last header line is the number of points in the list.
        String fileHeader = "OziExplorer Track Point File Version 2.1\n" +
                "WGS 84\n" +
                "Altitude is in Feet\n" +
                "Reserved 3\n" +
                "0,2,255," + header.replace(",", "_") + ", 1, 0, 0, 255\n" +
                pointlist.size() +
                "\n";

        // Starting at 0 sends the first point, unless its day code is 0, to the else branch, where
        // it gets segment flag 1.
        int currentChildcode = 0;
        ExportProgress progress = new ExportProgress(0, file.getAbsolutePath(), pointlist.size());
        trkPoint = "";
        int currentPoint = 0;
        for (TravelManager.TravelPoint point : pointlist) {
            if (isNeedStop) break;

            currentPoint++;
            progress.progress = (int) ((float) currentPoint / pointlist.size() * 100);
            progress.currentPoint = currentPoint;
            App_Application.getInstance().getExportProgress().postValue(progress);

            builder.setProgress(100, progress.progress, false);
            builder.setContentText(file.getName()).setStyle(new NotificationCompat.BigTextStyle().bigText(getApplicationContext().getString(R.string.export_track_process_hint1, file.getAbsolutePath())));

            if(notificationManager != null)
                notificationManager.notify(NOTIFY_ID, builder.build());

            if (utcType == 0) {
                Logger.v(Tag, "Set time zone to UTC", false);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                sdftime.setTimeZone(TimeZone.getTimeZone("UTC"));
            } else {
                String utc = (point.getUtc() == 0 ? "" : (point.getUtc() > 0 ? "+" + point.getUtc() : "" + point.getUtc()));
                Logger.v(Tag, "Set time zone to UTC" + utc, false);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT" + utc));
                sdftime.setTimeZone(TimeZone.getTimeZone("GMT" + utc));
            }

            // Same day: the third field is the point's own section flag. Altitude divided by
            // 0.3048 gives feet, as the header states, so 100 becomes about 328.08.
            if (currentChildcode == point.getChildCode()) {
                trkPoint = trkPoint
                        + point.getLatitude()
                        + ", "
                        + point.getLongitude()
                        + ", "
                        + point.getBeginSection()
                        + ", " +
                        + point.getAltitude() / 0.3048
                        + ",, "
                        + sdf.format(new Date(point.getUnixtime() * 1000L))
                        + ", "
                        + sdftime.format(new Date(point.getUnixtime() * 1000L))
                        + "\n";

            } else {
                // Day change: the flag is forced to 1 so the track breaks between days.
                currentChildcode = point.getChildCode();
                trkPoint = trkPoint
                        + point.getLatitude()
                        + ", "
                        + point.getLongitude()
                        + ", 1, "
                        + point.getAltitude() / 0.3048
                        + ",, "
                        + sdf.format(new Date(point.getUnixtime() * 1000L))
                        + ", "
                        + sdftime.format(new Date(point.getUnixtime() * 1000L))
                        + "\n";
            }
        }
        // Записываем файл, если экспорт не был остановлен кнопкой "Стоп"

        if (!isNeedStop) {
            // Written only when not stopped; a write failure is logged and the finish notification
            // still follows.
            Logger.v(Tag, "Track was created in PLT format. Write to file", true);
            try {
                FileWriter osw = new FileWriter(file, false);
                osw.append(fileHeader);
                osw.append(trkPoint);
                osw.flush();
                osw.close();
                Logger.v(Tag, "File created successfully.", true);
            } catch (IOException e) {
                Logger.e("generatePlt", "Error writting path. Error message " + e.getMessage(), true);
            }

            showFinishNotification(file);
        }
    }

    /**
     * Builds KML that uses the gx:Track extension: one Placemark with a gx:Track for each day and,
     * unless the trip joins its parts, for each section start. Each point adds a when element and
     * a gx:coord element, with the coordinates ordered longitude, latitude, altitude and separated
     * by spaces.
     */
    public void generateExtKml(File file, String header, ArrayList<TravelManager.TravelPoint> pointlist ) {
        if (file.exists()) {
            file.delete();
        }
        Logger.v(Tag, "Start export track to " + file.getAbsolutePath() + ". Count of point is " + pointlist.size(), true);

        // The header declares the KML and gx namespaces; the trip name is escaped into the
        // Document name.
        String fileHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"" +
                            " xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\"><Document><name>" + escapeXml(header) + "</name>\n" + "\n";
        // Вычисляем формат даты для конвертаци daytime->string
        SimpleDateFormat sdf;
        // Same time pattern rule as in generateGpx.
        if(utcType == 0)
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        else
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


        // Reads the first point, so the list must be non-empty, as exportData guarantees.
        int currentChildcode = pointlist.get(0).getChildCode();
        ExportProgress progress = new ExportProgress(0, file.getAbsolutePath(), pointlist.size());
        // The first Placemark and Track are opened here and closed by the footer written after the
        // loop.
        String trkPoint = "<Placemark>\n<gx:Track>\n";
        int currentPoint = 0;
        for (TravelManager.TravelPoint point : pointlist) {
            if (isNeedStop) break;

            currentPoint++;
            progress.progress = (int) ((float) currentPoint / pointlist.size() * 100);
            progress.currentPoint = currentPoint;

            App_Application.getInstance().getExportProgress().postValue(progress);
            builder.setProgress(100, progress.progress, false);
            builder.setContentText(file.getName()).setStyle(new NotificationCompat.BigTextStyle().bigText(getApplicationContext().getString(R.string.export_track_process_hint1, file.getAbsolutePath())));

            if(notificationManager != null)
                notificationManager.notify(NOTIFY_ID, builder.build());

            // Вычисляем часовой пояс трека
            if(utcType == 0) {
                Logger.v(Tag, "Set time zone to UTC", false);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            else{
                String utc = (point.getUtc() == 0 ? "" : (point.getUtc() > 0 ? "+" + point.getUtc() : "" +point.getUtc()));
                Logger.v(Tag, "Set time zone to UTC" + utc, false);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT" + utc));
            }

            // Точка относится к текущему дню трека
            if (currentChildcode == point.getChildCode()) {
                // A section start within one day closes the current Placemark and opens a new one
                // unless the trip joins its parts.
                if(tripManager.getTravelById(id).getJoinParts() == 0 && point.getBeginSection() == 1){
                    trkPoint = trkPoint + "</gx:Track>\n" +
                            "</Placemark>\n" +
                            "<Placemark>\n" +
                            "<gx:Track>\n";
                }
                trkPoint = trkPoint
                        + "<when>" + sdf.format(new Date(point.getUnixtime() * 1000L)) + "</when>\n"
                        + "<gx:coord>" + point.getLongitude() + " " + point.getLatitude() + " " + point.getAltitude() + "</gx:coord>\n";

            } else {

                // A day change always closes the current Placemark and opens a new one.
                trkPoint += "</gx:Track>\n" +
                        "</Placemark>\n" +
                        "<Placemark>\n" +
                        "<gx:Track>\n";
                currentChildcode = point.getChildCode();
                trkPoint = trkPoint
                        + "<when>" + sdf.format(new Date(point.getUnixtime() * 1000L)) + "</when>\n"
                        + "<gx:coord>" + point.getLongitude() + " " + point.getLatitude() + " " + point.getAltitude() + "</gx:coord>\n";
            }
        }

        // Записываем файл, если экспорт не был остановлен кнопкой "Стоп"
        if (!isNeedStop){
            Logger.v(Tag, "Track was created in eKML format. Write to file", true);
            try {
                FileWriter osw = new FileWriter(file, false);
                osw.append(fileHeader);
                osw.append(trkPoint);
                // Closes the Track and Placemark left open by the last point, then the Document
                // and kml elements.
                osw.append("</gx:Track>\n" +
                            "</Placemark>\n" +
                            "</Document>\n" +
                            "</kml>");
                osw.flush();
                osw.close();
                Logger.v(Tag, "File created successfully.", true);
            } catch (IOException e) {
                Logger.e("generateExtKml", "Error writting path. Error message " + e.getMessage(), true);
            }

            showFinishNotification(file);

        }
    }

    /**
     * Функция для проверки - надо ли экспортировать точки из того дня или нет
     * @param childcode - день трека, проверяемый на необходимость
     * @return - возвращает True, если надо экспортировать точки, false - если не надо
     */
    private boolean isDaySelected(int childcode) {
        // Compares the offset from the last day against the selection: with 5 days, day 5 gives 0
        // and day 1 gives 4, so a selection of {0, 1} exports days 4 and 5.
        int daycount = tripManager.getChildCodeById(id);
        try {
            return selectedDays.contains(daycount - childcode);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * DOM-based KML writer; the calls must come in this order: setNodeCount and setFile, then
     * addPath for each track, then writeFile.
     */
    private class KML {
        private Document doc;
        private Element root;
        private Context context;
        private File file;
        /**
         * Total points over all paths, the divisor for the percentage.
         */
        private int nodeCount = 0;
        /**
         * Running count kept across addPath calls, so progress continues from one day to the next.
         */
        private float currentPoint = 0;

        /**
         * Creates the kml root in the KML 2.2 namespace with a Document child that receives every
         * Placemark; if building fails, doc and root stay null.
         */
        public KML(Context context){
            this.context = context;
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                // kml Node
                Element kml = doc.createElementNS("http://www.opengis.net/kml/2.2", "kml");
                doc.appendChild(kml);

                // Add Document Node into KML Node
                root = doc.createElement("Document");
                kml.appendChild(root);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Insert a marker node
         * @param mark point to add
         */
        public void addMark(TravelManager.TravelPoint mark) {
            // Placemark Node
            Element placemark = doc.createElement("Placemark");
            // Adds a point Placemark named by the point id, with a description giving the
            // coordinates, and a Point holding longitude, latitude and altitude.
            root.appendChild(placemark);
            // Add ID for mark
            Element id = doc.createElement("name");
            id.appendChild(doc.createTextNode(String.valueOf (mark.getId())));
            placemark.appendChild(id);

            //add time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            Element time = doc.createElement("description");
            time.appendChild(doc.createTextNode(mark.getLatitude() + ", "+ mark.getLongitude()+
                    "\nAltitude: " + mark.getAltitude() + " meters\nTime: " + sdf.format(new Date(mark.getUtc()))));
            placemark.appendChild(time);
            // Point Node
            Element point = doc.createElement("Point");
            placemark.appendChild(point);
            // altitudeMode absolute is set only for altitudes above 0; other points keep the
            // default mode.
            if(mark.getAltitude() > 0){
                Element altitudeMode = doc.createElement("altitudeMode");
                altitudeMode.appendChild(doc.createTextNode("absolute"));
                point.appendChild(altitudeMode);
            }

            Element coordinate = doc.createElement("coordinates");
            coordinate.appendChild(doc.createTextNode(mark.getLongitude() + ", " + mark.getLatitude() + ", " + mark.getAltitude()));
            point.appendChild(coordinate);
        }

        /**
         * Write the path into KML
         * @param path
         * @param name
         */
        public void addPath(List<TravelManager.TravelPoint> path, String name, NotificationManagerCompat notificationManager, NotificationCompat.Builder builder) {
            // Adds one Placemark with a LineString whose single coordinates text node lists
            // "lon,lat,alt" on separate lines.
            String coordinate = "";
            // Placemark Node
            Element placemark = doc.createElement("Placemark");
            root.appendChild(placemark);
            // Add name for path
            if (name != null) {
                Element id = doc.createElement("name");
                id.appendChild(doc.createTextNode(name));
                placemark.appendChild(id);
            }

            // LineString Node
            Element lineString = doc.createElement("LineString");
            placemark.appendChild(lineString);

            // extrude
            Element extrude = doc.createElement("extrude");
            extrude.appendChild(doc.createTextNode("1"));
            lineString.appendChild(extrude);

            // tessellate
            Element tessellate = doc.createElement("tesselate");
            // The element is created under the name tesselate, as spelled here.
            tessellate.appendChild(doc.createTextNode("1"));
            lineString.appendChild(tessellate);

            Element altitudeMode = doc.createElement("altitudeMode");
            altitudeMode.appendChild(doc.createTextNode("absolute"));
            lineString.appendChild(altitudeMode);

            // Coordinates
            Element coordinateEle = doc.createElement("coordinates");

            // Iterated by hand so the loop can also stop when isNeedStop is raised.
            ListIterator<TravelManager.TravelPoint> itr = path.listIterator();

            // The loop below calls file.getName(), so setFile must have been called before
            // addPath.
            ExportProgress progress = new ExportProgress(0, file != null ? file.getAbsolutePath() : "", nodeCount);

            while (itr.hasNext() && !isNeedStop) {
                currentPoint++;
                // With nodeCount 200 and a first day of 80 points, the first point of the second
                // day is point 81, shown as 40 percent.
                progress.progress = (int) ((float) currentPoint/nodeCount * 100);
                progress.currentPoint = (long) currentPoint;

                App_Application.getInstance().getExportProgress().postValue(progress);
                builder.setProgress(100, progress.progress, false);
                builder.setContentText(file.getName()).setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.export_track_process_hint1, file.getAbsolutePath())));

                if(notificationManager != null)
                    notificationManager.notify(NOTIFY_ID, builder.build());

                TravelManager.TravelPoint point = itr.next();
                String pCoor = point.getLongitude() + "," + point.getLatitude() + "," + point.getAltitude();
                coordinate += pCoor + "\n";
            }
            // The coordinates are attached after the loop, so a stop leaves a partial list;
            // exportData then skips writeFile.
            coordinateEle.appendChild(doc.createTextNode(coordinate));
            lineString.appendChild(coordinateEle);

            Logger.v("GenerateKML", "Track was created in KML format. Write to file", true);
        }

        /**
         * Export KML file
         * @param file
         * @return
         */
        public boolean writeFile(File file) {
            // Serializes the DOM through an identity Transformer. Returns true on success and
            // false after logging any exception.
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The indent-amount key is an output property read by Apache-derived transformers.
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // Set the indent size is 2
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

                transformer.transform(new DOMSource(doc), new StreamResult(file));

                Logger.v("GenerateKML", "File created successfully.", true);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("GenerateKML", "Error writting path. Error message " + e.getMessage(), true);
            }
            return false;
        }

        /**
         * Simple accessors for the output file and the total point count.
         */
        public File getFile(){
            return file;
        }

        public int getNodeCount(){
            return nodeCount;
        }

        public void setFile(File f){
            file = f;
        }

        public void setNodeCount(int cnt){
            nodeCount = cnt;
        }
    }

    /**
     * Progress snapshot for observers: progress is a percentage from 0 to 100, or -1 after a stop
     * with an empty file name; pointsCount is the total; currentPoint is the 1-based number of the
     * last point handled.
     */
    public static class ExportProgress{
        public int progress;
        public String fileName;
        public long pointsCount;
        public long currentPoint;

        /**
         * currentPoint starts at 0; the generators set it as they go.
         */
        public ExportProgress(int progress, String fileName, long pointsCount) {
            this.progress = progress;
            this.fileName = fileName;
            this.pointsCount = pointsCount;
            this.currentPoint = 0;
        }
    }
}
