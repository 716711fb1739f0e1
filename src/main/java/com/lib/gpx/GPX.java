/*
 * Builds GPX 1.0 track XML as text fragments that a caller concatenates. There is a fixed header
 * that opens the document, the track and its first segment, then one track point per fix stamped
 * with the current time, then closing tags for a segment and for the whole file. The methods keep
 * no state, so correct nesting depends on call order: get_gps_start_section, then the points, then
 * get_end_section. get_begin_section is used only to start a further segment, and get_close_file
 * comes last. Values are inserted as given, without escaping, and every line ends with CRLF.
 */
package com.lib.gpx;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings({"SameReturnValue", "WeakerAccess"})
public class GPX {
    // When timeZone is 0, the time is written in UTC with a trailing Z. Any other value writes the
    // default time zone without a suffix, and the number itself is not used otherwise. pAcc is
    // written as hdop, and fix is always 2d.
    public static String get_coords_section(String pLat, String pLng, String pAlt, String pSpeed, String pMag, String pSat, String pAcc, int timeZone)
    {
        DateFormat df;
        if (timeZone == 0)
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        else
            df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        if (timeZone == 0)
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<trkpt lat=\"" + pLat + "\" lon=\"" + pLng + "\">\r\n" +
                "<time>" + df.format(new Date()) + "</time>\r\n" +
                "<ele>" + pAlt + "</ele>\r\n" +
                "<speed>" + pSpeed + "</speed>\r\n" +
                "<magvar>" + pMag + "</magvar>\r\n" +
                "<sat>" + pSat + "</sat>\r\n" +
                "<hdop>" + pAcc + "</hdop>\r\n" +
                "<fix>2d</fix>\r\n" +
                "</trkpt>\r\n" +
                "\r\n";
    }

    // Opens a further segment only, because the start section already opens the first one.
    public static String get_begin_section()
    {
        return "<trkseg>" + "\r\n"
                + "\r\n";
    }

    public static String get_end_section()
    {
        return "</trkseg>" + "\r\n";
    }

    // Closes the track and the document. It must follow get_end_section so that the open segment
    // is closed first.
    public static String get_close_file()
    {
        return "</trk>\r\n" +
                "</gpx>";
    }

    // Besides the XML declaration and gpx root, this opens the track with an empty name and a
    // display-color extension, and it opens the first segment.
    public static String get_gps_start_section()
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<gpx xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"1.0\"\r\n" +
                "xmlns=\"http://www.topografix.com/GPX/1/0\" creator=\"Polar WebSync 2.3 - www.polar.fi\"\r\n" +
                "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">\r\n" +
                "\r\n" +
                "<metadata>\r\n" +
                "<link href=\"http://www.garmin.com\">\r\n" +
                "<text>Garmin International</text>\r\n" +
                "</link>\r\n" +
                "</metadata>\r\n" +
                "\r\n" +
                "<trk>\r\n" +
                "<name></name>\r\n" +
                "<extensions>\r\n" +
                "<gpxx:TrackExtension xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\">\r\n" +
                "<gpxx:DisplayColor>White</gpxx:DisplayColor>\r\n" +
                "</gpxx:TrackExtension>\r\n" +
                "</extensions>\r\n" +
                "\r\n" +
                "<trkseg>" + "\r\n" +
                "\r\n";
    }
}
