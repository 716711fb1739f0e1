/*
 * Builds OziExplorer track point text: a fixed six-line header whose last line holds the point
 * count, and one CRLF-terminated line per fix with a day-count timestamp and a formatted date and
 * time. reculc_points_count rereads a track file, counts its point lines and rewrites the count
 * line in place. The header and reculc_points_count rely on the same layout: the count sits on
 * line six and every line ends in \r\n.
 */
package com.lib.plt;

import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PLT
{
    private static final String Tag = "PLT";

    public static String get_gps_start_section()
    {
        String s = "OziExplorer Track Point File Version 2.1\r\n";
               s+= "WGS 84\r\n";
               s+= "Altitude is in Feet\r\n";
               s+= "Reserved 3\r\n";
               s+= "0,2,255,LiveGPStracks.com,1,0,0,255\r\n";
               // Placeholder count of 0 on line six; reculc_points_count later replaces this line.
               s+= "0\r\n";

        return s;
    }

    /**
     * UsePhoneTimeZone 0 formats the date and time in UTC; any other value uses the device default
     * zone.
     */
    public static String get_coords_section(String LatStr, String LongStr, String AltStr, String CodeStr, int UsePhoneTimeZone)
    {
        DateFormat	DF_d = new SimpleDateFormat("ddMMyy");
        DateFormat	DF_t = new SimpleDateFormat("HHmmss.SSS");

        if (UsePhoneTimeZone == 0)
        {
            Logger.v(Tag, "Set time zone to UTC", false);

            DF_d.setTimeZone(TimeZone.getTimeZone("UTC"));
            DF_t.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        else
        {
            Logger.v(Tag, "Set time zone to UTC" + TimeZone.getDefault(), false);

            DF_d.setTimeZone(TimeZone.getDefault());
            DF_t.setTimeZone(TimeZone.getDefault());
        }

        Date    D_now       = new Date();
        long    time        = System.currentTimeMillis();
        // Whole-hour offset in seconds, because integer division drops the minutes. For example,
        // +5:30 gives 19800000 ms, which becomes 5 h and then 18000 s.
        int     hours_diff  = DF_d.getTimeZone().getOffset(time) / 1000 / 60 / 60 * 60*60;
        // Epoch seconds plus the offset plus 2209161600 s (exactly 25569 days), divided by 86400,
        // gives fractional days. At epoch second 0 in UTC the result is 25569.0.
        double  excel_diff  = ((double) (D_now.getTime() / 1000 + hours_diff + 2209161600L) / 86400.0);
        Date    D_format    = new Date();

        // Field order is latitude, longitude, code, altitude, day count, ddMMyy date, HHmmss.SSS
        // time.
        return  LatStr + "," + LongStr + "," + CodeStr + "," + AltStr + "," + excel_diff + "," + DF_d.format(D_format) + "," + DF_t.format(D_format) + "\r\n";
    }

    /**
     * Counts \r\n pairs only; a lone \n is not counted as a line end.
     */
    private static int strings_count(String str)
    {
        Pattern p = Pattern.compile("\r\n");
        Matcher m = p.matcher(str);

        int count = 0;
        while (m.find()) count++;

        return count;
    }

    //----------------------------------------------------------------------------------------------
    // Recalculation points in header
    //----------------------------------------------------------------------------------------------
    public static void reculc_points_count(File file_name)
    {
        String  data        = "";

        try {
            data = TrackTools.read_file_as_string(file_name.getPath());
        }
        catch (IOException e)
        {
            Logger.e("reculc_points_count", "", e, false);
        }


        int     point_count = strings_count(data);

        // Every line ends in \r\n, so removing the six header lines leaves the point lines. For
        // example, 9 pairs give 3 points, and a short file clamps to 0.
        point_count = point_count - 6; /*6 - lines in the file header */
        if (point_count < 0)
            point_count = 0;

        int filePosStart = 0;
        // Five passes move filePosStart to the \r\n ending line five. Each search starts two
        // characters past the last hit so the same pair is not found again, and a miss keeps the
        // old position.
        for(int i=0; i<=4; i++)
        {
            int index = data.indexOf("\r\n", filePosStart+2);
            if (index > 0)
                filePosStart = index;
        }

        // Position of the \r\n ending line six, the old count line.
        int filePosEnd = data.indexOf("\r\n", filePosStart+2);
        String str_start = "";
        String str_end   = "";

        try
        {
            str_start = data.substring(0, filePosStart);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            Logger.e("reculc_points_count", "", e, true);
        }
        catch (NullPointerException e)
        {
            Logger.e("reculc_points_count", "", e, true);
        }

        try
        {
            str_end   = data.substring(filePosEnd+2); /*2 - length of \r\n */
        }
        catch (StringIndexOutOfBoundsException e)
        {
            Logger.e("reculc_points_count", "", e, true);
        }
        catch (NullPointerException e)
        {
            Logger.e("reculc_points_count", "", e, true);
        }

        // If the read failed, data is empty: str_start is empty and the str_end substring throws
        // and is logged, so the file is left untouched.
        if (str_start.equals("") || str_end.equals(""))
        {
            Logger.i("reculc_points_count", "new content fail", true);
        }
        else
        {
            // Lines one to five, then the new count as line six, then every point line unchanged.
            String new_file_content = str_start + "\r\n" + point_count + "\r\n" + str_end;
            TrackTools.replace_file(new_file_content, file_name.getAbsolutePath());
        }
    }
}
