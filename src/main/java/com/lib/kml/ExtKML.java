/*
 * Builds an extended KML track as three text pieces that a caller joins in order: the start
 * section once, one coords section per point, and the closing section once. Each coords section
 * takes its time stamp from the moment it is called.
 */
package com.lib.kml;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Google extended KML: one gx:Track with a when/gx:coord pair per point.
 * timeZone 0 writes UTC times, any other value the phone's local time (as GPX and PLT do).
 */
public class ExtKML {

    public static String get_gps_start_section() {
        String str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        str += "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n";
        str += "<Document>\n";
        str += "<name>LGT</name>\n";
        str += "<Placemark>\n";
        str += "<name>Tracklogs</name>\n";
        str += "<Style>\n";
        str += "<LineStyle>\n";
        // KML colours are aabbggrr, so FF0000FF is opaque red.
        str += "<color>FF0000FF</color>\n";
        str += "<width>2</width>\n";
        str += "</LineStyle>\n";
        str += "</Style>\n";
        str += "<gx:Track>\n";
        return str;
    }

    /**
     * gx:coord wants longitude first, then latitude and altitude.
     */
    public static String get_coords_section(String lat, String lon, String alt, int timeZone) {
        DateFormat df;
        // A zone of 0 writes UTC with a "Z" suffix.
        if (timeZone == 0) {
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            // Any other value writes the device's default zone with no suffix.
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        }
        return "<when>" + df.format(new Date()) + "</when>\n"
                + "<gx:coord>" + lon + " " + lat + " " + alt + "</gx:coord>\n";
    }

    public static String get_close_file() {
        String str = "</gx:Track>\n";
        str += "</Placemark>\n";
        str += "</Document>\n";
        str += "</kml>\n";
        return str;
    }
}
